/*
 * Drives the galaxy page through AppDriver against GameServer, logging ann in afresh for each
 * test. It covers sector paging, cell dialogs that launch station, spy, recycle and colonize
 * missions, and a refused launch. It also covers the 3D view's JavaScript bridge and
 * AppViewModel's home-sector rule. Screen effects are checked through the driver, and mission
 * effects are checked by reading GameServer.world directly. grid() is the shared entry point: it
 * opens Galaxie, picks Raster and waits for two cells of the home sector.
 */
package com.zalnoto.imperium.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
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
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Galaxy page: ann's home sector 2 holds her Heimatwelt C:2:2, Außenposten D:2:4, Draknor's Heimatwelt A:2:3, debris on A:2:1. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class GalaxyTest {
    /**
     * Created in login for each test and closed in close; click, type and waitFor return the
     * driver, so steps chain.
     */
    private lateinit var app: AppDriver

    @Before fun login() {
        GameServer.start().reset()
        GameServer.world.createPlayer("ann", "geheim1")
        app = AppDriver().login("ann", "geheim1")
    }

    @After fun close() = app.close()

    /**
     * Depth-first search for the first WebView. A WebView is returned as is, a ViewGroup's
     * children are tried in order, and any other view yields null.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
    /**
     * Waiting for both cells means the grid has loaded before a test clicks in it.
     */
    private fun grid() = app.click("Galaxie").click("Raster").waitFor("C:2:2").waitFor("A:2:1")

    /**
     * Each step waits for a cell of the sector it should reach: › and ‹ move by one, LOS jumps to
     * the typed sector 57, and ⌂ returns to sector 2.
     */
    @Test fun sectorsByButtonsAndTypedNumber() {
        grid().waitFor("Sektor 2")
        app.click("›").waitFor("Sektor 3").waitFor("A:3:1")
        app.click("‹").waitFor("Sektor 2").waitFor("Außenposten")
        app.type("‹", "57").click("LOS").waitFor("Sektor 57").waitFor("E:57:5")
        app.click("⌂").waitFor("Sektor 2").waitFor("Draknor")
    }

    /**
     * Stations 3 storm cruisers at Außenposten. The server's mission must carry exactly those
     * ships, and ann's home planet must be left with 1.
     */
    @Test fun cellLaunchesFleet() {
        grid().click("Außenposten").waitFor("Einer deiner Planeten.")
        app.click("Stationieren").waitFor("Stationieren: Außenposten")
        app.type("Sturmkreuzer", "3").click("Flotte starten").waitFor("Flotte gestartet (Stationieren).")
        val m = GameServer.world.missions.single { it.typ == "station" }
        assertEquals(mapOf("storm_cruiser" to 3), m.ships)
        assertEquals(1, GameServer.world.player("ann")!!.home.ships["storm_cruiser"])
    }

    @Test fun spyProbe() {
        grid().click("Draknor").waitFor("Fremder Planet.")
        app.click("Spionage").waitFor("Spionage: Heimatwelt").click("Sonde starten").waitFor("Spionage gestartet.")
        // The mission's x and z are put into the cell-label form so they can be compared with
        // Draknor's A:2:3.
        assertEquals("A:2:3", GameServer.world.missions.single { it.typ == "spy" }.let { "A:${it.x}:${it.z}" })
    }

    @Test fun recycleDebris() {
        grid().click("A:2:1").waitFor("Freier Orbit A:2:1").click("Trümmer bergen")
        // The amounts show German thousands separators. The launched recycle mission must carry 2
        // collectors.
        app.waitFor("Trümmerfeld A:2:1 bergen").waitFor("12.000 M · 7.000 K").click("Collector starten").waitFor("Recycle-Mission gestartet.")
        assertEquals(2, GameServer.world.missions.single { it.typ == "recycle" }.ships["recycle_collector"])
    }

    @Test fun colonizeFreeCell() {
        grid().click("B:2:1").waitFor("Hier kann eine Colony-Vanguard").click("Kolonisieren")
        app.waitFor("Kolonie gründen auf B:2:1").click("Kolonisieren").waitFor("Kolonisierung gestartet.")
        // Advancing the server clock 100,000 s lets the colony ship arrive. Going home and paging
        // away and back makes the page load sector 2 again, which must now list Kolonie 2.
        GameServer.world.advance(100_000)
        app.click("⌂"); app.click("›"); app.click("‹").waitFor("Kolonie 2")
    }

    @Test fun refusedActionShowsServerMessage() {
        // ann has one colony ship: the second colonization is refused on launch, the dialog stays with the message.
        grid().click("B:2:1").click("Kolonisieren").waitFor("Kolonie gründen auf B:2:1").click("Kolonisieren").waitFor("Kolonisierung gestartet.")
        app.click("B:2:2").click("Kolonisieren").waitFor("Kolonie gründen auf B:2:2").click("Kolonisieren")
        app.waitFor("Nicht genügend Schiffe: Kolonieschiff.")
        assertTrue(app.has("Kolonie gründen auf B:2:2"))
        // A refused preview (the slot got a colony ship meanwhile) shows the message on the page.
        app.click("Abbrechen").click("B:2:1").click("Kolonisieren").waitFor("Zu dieser Position ist bereits ein Kolonieschiff unterwegs.")
    }

    /**
     * The 3D view's WebView exposes a JavaScript interface named SiApp. Its methods are called
     * here by reflection, as page script would call them, with an idle after each so the view
     * model's change reaches the screen.
     */
    @Test fun bridgeOf3dViewReachesVm() {
        app.click("Galaxie").click("3D").waitFor("Ziehen dreht")
        app.idle()
        val web = webView(app.activity.window.decorView)!!
        val bridge = shadowOf(web).getJavascriptInterface("SiApp")!!
        fun call(name: String, arg: Any) {
            // single requires exactly one method with that name on the bridge, so an overload
            // would make this throw.
            bridge.javaClass.methods.single { it.name == name }.invoke(bridge, arg)
            app.idle()
        }
        call("select", 2) // A:2:3, Draknor's planet
        app.waitFor("Fremder Planet.").waitFor("Draknor")
        app.click("Angriff").waitFor("Angriff: Heimatwelt").click("Abbrechen")
        call("sector", "next")
        app.waitFor("Sektor 3")
        call("sector", "prev")
        app.waitFor("Sektor 2")
        // After fail, the page must fall back to the grid, shown by C:2:2, and the Raster switch
        // must no longer be offered.
        call("fail", "no webgl")
        app.waitFor("C:2:2")
        assertFalse(app.has("Raster"))
    }

    @Test fun homeSectorRule() {
        // computeGalaxyHomeSector is called directly on the activity's AppViewModel, with
        // hand-built PlanetsData.
        val vm = ViewModelProvider(app.activity)[AppViewModel::class.java]
        fun detail(id: Int, g: Int) = PlanetDetail(id, "P$id", g, 1, 1, 0.0, 0.0, 0.0)
        fun summary(id: Int, g: Int) = PlanetSummary(id, "P$id", g, 1, 1, 0, 0.0, 0.0, 0.0, false, false)
        val planets = PlanetsData(5, 4, detail(4, 9), listOf(summary(4, 9), summary(5, 42)))
        // Trace: id 5 matches summary(5, 42), giving 42. In the next two cases the result is the
        // detail's sector 9: once when that summary lists 150, and once when id 0 matches nothing.
        assertEquals(42, vm.computeGalaxyHomeSector(5, planets))
        // A listed sector outside 1..100 falls through to current_planet; without data the home is 1.
        assertEquals(9, vm.computeGalaxyHomeSector(5, planets.copy(planets = listOf(summary(5, 150)))))
        assertEquals(9, vm.computeGalaxyHomeSector(0, planets))
        assertEquals(1, vm.computeGalaxyHomeSector(5, null))
        // The page's home button goes there: ann's Heimatwelt lies in sector 2.
        grid().type("‹", "40").click("LOS").waitFor("Sektor 40")
        app.click("⌂").waitFor("Sektor 2").waitFor("Heimat 2")
    }
}
