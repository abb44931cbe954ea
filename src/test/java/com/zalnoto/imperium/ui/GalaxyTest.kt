package com.zalnoto.imperium.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.lifecycle.ViewModelProvider
import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.data.PlanetDetail
import com.zalnoto.imperium.data.PlanetSummary
import com.zalnoto.imperium.data.PlanetsData
import com.zalnoto.imperium.stubs.GameServer
import com.zalnoto.imperium.vm.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Galaxy page (issue 7): ann's home sector 2 holds her Heimatwelt C:2:2, Außenposten D:2:4, Draknor's Heimatwelt A:2:3, debris on A:2:1. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class GalaxyTest {
    private lateinit var app: AppDriver

    @Before fun login() {
        GameServer.start().reset()
        GameServer.world.createPlayer("ann", "geheim1")
        app = AppDriver().waitFor("Benutzername", 30000).type("Benutzername", "ann").type("Passwort", "geheim1").click("Login")
        app.waitFor("Command Center", 30000)
    }

    // Under Robolectric nothing draws, so Compose measures (and fills BoxWithConstraints) only when asked.
    private fun <T> find(v: View, type: Class<T>): T? {
        if (type.isInstance(v)) return type.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), type)?.let { return it }
        return null
    }
    @OptIn(ExperimentalComposeUiApi::class)
    private fun lay() { find(app.activity.window.decorView, RootForTest::class.java)?.measureAndLayoutForTest(); app.idle() }
    private fun see(text: String): GalaxyTest {
        repeat(100) { lay(); if (app.has(text)) return this }
        app.waitFor(text, 0)
        return this
    }
    private fun click(label: String) = apply { see(label); app.click(label); lay() }
    private fun type(label: String, value: String) = apply { see(label); app.type(label, value); lay() }
    private fun grid() = click("Galaxie").click("Raster").see("C:2:2").see("A:2:1")

    @Test fun sectorsByButtonsAndTypedNumber() {
        grid().see("Sektor 2")
        click("›").see("Sektor 3").see("A:3:1")
        click("‹").see("Sektor 2").see("Außenposten")
        type("‹", "57").click("LOS").see("Sektor 57").see("E:57:5")
        click("⌂").see("Sektor 2").see("Draknor")
    }

    @Test fun cellLaunchesFleet() {
        grid().click("Außenposten").see("Einer deiner Planeten.")
        click("Stationieren").see("Stationieren: Außenposten")
        type("Sturmkreuzer", "3").click("Flotte starten").see("Flotte gestartet (Stationieren).")
        val m = GameServer.world.missions.single { it.typ == "station" }
        assertEquals(mapOf("storm_cruiser" to 3), m.ships)
        assertEquals(1, GameServer.world.player("ann")!!.home.ships["storm_cruiser"])
    }

    @Test fun spyProbe() {
        grid().click("Draknor").see("Fremder Planet.")
        click("Spionage").see("Spionage: Heimatwelt").click("Sonde starten").see("Spionage gestartet.")
        assertEquals("A:2:3", GameServer.world.missions.single { it.typ == "spy" }.let { "A:${it.x}:${it.z}" })
    }

    @Test fun recycleDebris() {
        grid().click("A:2:1").see("Freier Orbit A:2:1").click("Trümmer bergen")
        see("Trümmerfeld A:2:1 bergen").see("12.000 M · 7.000 K").click("Collector starten").see("Recycle-Mission gestartet.")
        assertEquals(2, GameServer.world.missions.single { it.typ == "recycle" }.ships["recycle_collector"])
    }

    @Test fun colonizeFreeCell() {
        grid().click("B:2:1").see("Hier kann eine Colony-Vanguard").click("Kolonisieren")
        see("Kolonie gründen auf B:2:1").click("Kolonisieren").see("Kolonisierung gestartet.")
        GameServer.world.advance(100_000)
        click("⌂"); click("›"); click("‹").see("Kolonie 2")
    }

    @Test fun refusedActionShowsServerMessage() {
        // ann has one colony ship: the second colonization is refused on launch, the dialog stays with the message.
        grid().click("B:2:1").click("Kolonisieren").see("Kolonie gründen auf B:2:1").click("Kolonisieren").see("Kolonisierung gestartet.")
        click("B:2:2").click("Kolonisieren").see("Kolonie gründen auf B:2:2").click("Kolonisieren")
        see("Nicht genügend Schiffe: Kolonieschiff.")
        assertTrue(app.has("Kolonie gründen auf B:2:2"))
        // A refused preview (the slot got a colony ship meanwhile) shows the message on the page.
        click("Abbrechen").click("B:2:1").click("Kolonisieren").see("Zu dieser Position ist bereits ein Kolonieschiff unterwegs.")
    }

    @Test fun bridgeOf3dViewReachesVm() {
        click("Galaxie").click("3D").see("Ziehen dreht")
        lay()
        val web = find(app.activity.window.decorView, WebView::class.java)!!
        val bridge = shadowOf(web).getJavascriptInterface("SiApp")!!
        fun call(name: String, arg: Any) {
            bridge.javaClass.methods.single { it.name == name }.invoke(bridge, arg)
            lay()
        }
        call("select", 2) // A:2:3, Draknor's planet
        see("Fremder Planet.").see("Draknor")
        click("Angriff").see("Angriff: Heimatwelt").click("Abbrechen")
        call("sector", "next")
        see("Sektor 3")
        call("sector", "prev")
        see("Sektor 2")
        call("fail", "no webgl")
        see("C:2:2")
        assertFalse(app.has("Raster"))
    }

    @Test fun homeSectorRule() {
        val vm = ViewModelProvider(app.activity)[AppViewModel::class.java]
        fun detail(id: Int, g: Int) = PlanetDetail(id, "P$id", g, 1, 1, 0.0, 0.0, 0.0)
        fun summary(id: Int, g: Int) = PlanetSummary(id, "P$id", g, 1, 1, 0, 0.0, 0.0, 0.0, false, false)
        val planets = PlanetsData(5, 4, detail(4, 9), listOf(summary(4, 9), summary(5, 42)))
        assertEquals(42, vm.computeGalaxyHomeSector(5, planets))
        // A listed sector outside 1..100 falls through to current_planet; without data the home is 1.
        assertEquals(9, vm.computeGalaxyHomeSector(5, planets.copy(planets = listOf(summary(5, 150)))))
        assertEquals(9, vm.computeGalaxyHomeSector(0, planets))
        assertEquals(1, vm.computeGalaxyHomeSector(5, null))
        // The page's home button goes there: ann's Heimatwelt lies in sector 2.
        grid().type("‹", "40").click("LOS").see("Sektor 40")
        click("⌂").see("Sektor 2").see("Heimat 2")
    }
}
