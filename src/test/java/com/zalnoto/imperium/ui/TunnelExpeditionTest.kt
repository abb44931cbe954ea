package com.zalnoto.imperium.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.lifecycle.ViewModelProvider
import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.data.ExpeditionArchiveEntry
import com.zalnoto.imperium.stubs.GameServer
import com.zalnoto.imperium.stubs.World
import com.zalnoto.imperium.stubs.expeditions
import com.zalnoto.imperium.stubs.warp
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.WarptunnelMath
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 18-19: warp tunnels and expeditions. */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class TunnelExpeditionTest {
    private lateinit var app: AppDriver
    private val world: World get() = GameServer.world

    @Before fun login() {
        GameServer.start().reset()
        world.createPlayer("ann", "pw")
        app = AppDriver()
        type("Benutzername", "ann"); type("Passwort", "pw"); click("Login")
        see("Command Center")
    }

    // Compose's static main dispatcher keeps a pending frame flag that Robolectric's looper reset
    // strands; ending the activity lets its last frames run so the next test recomposes.
    @After fun close() {
        app.controller.pause().stop().destroy()
        app.idle(300)
    }

    // Robolectric never draws the window, so Compose never measures: content composed while
    // measuring (TileGrid's BoxWithConstraints) only appears after a forced layout pass.
    private fun root(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun layout() = root(app.activity.window.decorView)?.measureAndLayoutForTest()

    private fun click(label: String, index: Int = 0) { see(label); app.click(label, index); layout() }
    private fun type(label: String, value: String) { see(label); app.type(label, value); layout() }

    private fun see(text: String, timeoutMs: Long = 8000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            layout()
            if (app.has(text)) return
            if (System.currentTimeMillis() > end) throw AssertionError("'$text' not on screen: ${app.texts()}")
            app.idle(40)
        }
    }

    private fun settle(ms: Long = 300) { app.idle(ms); layout() }

    private fun <T> server(change: World.() -> T): T = synchronized(world) { world.change() }

    private fun tunnelPage() { click("Tunnel"); see("Außenposten") }
    private fun expeditionPage() { click("Expedition"); see("Seite ") }
    private val home get() = world.player("ann")!!.home

    @Test fun tunnelListShowsCategoriesAndMarksForeignKnown() {
        tunnelPage()
        see("D:2:4 · ann"); see("A:2:3 · Draknor"); see("Fremder Tunnel – Gegner können ihn nutzen.")
        click("Als bekannt markieren")
        see("Nicht mehr bekannt")
        assertTrue(server { warp.known.isNotEmpty() })
    }

    @Test fun checkPreviewBuildAndCancelBuild() {
        tunnelPage()
        // Target B:1:5 from C:2:2: the preview comes from WarptunnelMath (one row + 3 column steps).
        see("10.860"); see("3h 01m")
        click("Prüfen")
        see("Scan B:1:5:")
        click("Bauen")
        see("Tunnel bauen?")
        click("Bauen", 1)
        see("Tunnelbau gestartet.")
        see("Bau & Abbau")
        assertEquals(1, server { warp.jobs.size })
        click("Abbrechen")
        see("Bau abgebrochen.")
        assertTrue(server { warp.jobs.isEmpty() })
    }

    @Test fun dismantleAndCancelIt() {
        tunnelPage()
        click("Abbauen")
        see("Tunnel abbauen?")
        click("Abbauen", 1)
        see("Tunnelabbau gestartet.")
        see("Bau & Abbau")
        assertEquals(1, server { warp.jobs.count { it.tunnel != null } })
        click("Abbrechen")
        see("Abbau abgebrochen.")
        assertTrue(server { warp.jobs.isEmpty() })
    }

    @Test fun tunnelActionsOpenTheirDialogsAndAgentsPanel() {
        tunnelPage()
        // Own target: station and transport; the bot's planet: attack and spy.
        for ((action, title) in listOf("Stationieren" to "Stationieren: Außenposten", "Transport" to "Transport: Außenposten",
            "Angriff" to "Angriff: Heimatwelt", "Spionage" to "Spionage: Heimatwelt")) {
            click(action)
            see(title)
            click("Abbrechen")
            settle()
            assertFalse(title, app.has(title))
        }
        click("Agenten")
        see("Agenten: Heimatwelt ⇄ Außenposten")
        see("Benötigte Agenten")
    }

    @Test fun stationAgentsOnTunnel() {
        server { home.ships["cipher_infiltrator"] = 3 }
        tunnelPage()
        click("Agenten")
        see("Agenten: Heimatwelt ⇄ Außenposten")
        click("Stationieren")
        see("Agenten stationiert.")
        see("1 von 1")
        assertEquals(2, server { home.ships["cipher_infiltrator"] })
    }

    @Test fun startExpeditionAndItsLandingIsArchived() {
        server { home.ships["cloud_skimmer"] = 3 }
        expeditionPage()
        click("Starten")
        see("Expedition starten?")
        click("Starten", 1)
        see("1 Expedition(en) gestartet.")
        see("Gasnebel [A:3:1] · Hinflug")
        see("2 / 5")
        assertEquals(2, server { home.ships["cloud_skimmer"] })
        server { advance(40_000) }
        click("↻")
        see("von Heimatwelt · 1 Skimmer")
        assertFalse(app.has("Gasnebel [A:3:1] · "))
    }

    // The VM sends empty or non-numeric start fields as 1.
    @Test fun expeditionStartTreatsEmptyAndNonNumericFieldsAsOne() {
        server { home.ships["cloud_skimmer"] = 3 }
        expeditionPage()
        val vm = ViewModelProvider(app.activity)[AppViewModel::class.java]
        vm.setExStartShips("x"); vm.setExStartCount(""); vm.setExStartStay("")
        click("Starten")
        see("1 Mission(en) mit je 1 Cloud-Skimmer")
        click("Starten", 1)
        see("1 Expedition(en) gestartet.")
        val exp = server { expeditions.exps.values.single() }
        assertEquals(1, exp.ships)
        assertEquals(3600L, exp.stay)
    }

    @Test fun cancelExpedition() {
        expeditionPage()
        click("Abbrechen")
        see("Expedition abgebrochen.")
        see("Rückflug")
    }

    @Test fun archivePagesAndDeleteOneAndAll() {
        server {
            expeditions.archive.getValue(player("ann")!!.id).addAll(0, (1..5).map {
                ExpeditionArchiveEntry(nextId(), "Nebel $it [B:9:$it]", "Heimatwelt", 1, 0, 100, 50, 10, "")
            })
        }
        expeditionPage()
        see("Seite 1/2")
        assertFalse(app.has("Gasnebel [C:3:3]"))
        click("›")
        see("Seite 2/2"); see("Gasnebel [C:3:3]")
        click("‹")
        see("Seite 1/2"); see("Nebel 1 [B:9:1]")
        click("✖")
        see("Seite 1/1")
        assertFalse(app.has("Nebel 1 [B:9:1]"))
        click("Alle löschen")
        see("Archiv leeren?")
        click("Alle löschen", 1)
        see("Missions-Archiv geleert.")
        see("Noch keine abgeschlossenen Expeditionen.")
        assertTrue(server { expeditions.archive[player("ann")!!.id].isNullOrEmpty() })
    }

    @Test fun warptunnelMathRules() {
        assertEquals(Triple(12, 2, 3), WarptunnelMath.targetCoords("b", 12, 3))
        assertNull(WarptunnelMath.targetCoords("", 1, 1))
        assertNull(WarptunnelMath.targetCoords("F", 1, 1))
        assertNull(WarptunnelMath.targetCoords("A", 101, 1))
        assertNull(WarptunnelMath.targetCoords("A", 1, 6))
        // 10800 per row, 30 per column step along the sectors, never below 30.
        assertEquals(10_860, WarptunnelMath.calculateTravelDistanceUnits(2, 3, 2, 1, 2, 5))
        assertEquals(210, WarptunnelMath.calculateTravelDistanceUnits(1, 1, 1, 2, 1, 3))
        assertEquals(30, WarptunnelMath.calculateTravelDistanceUnits(4, 2, 2, 4, 2, 2))
        // Rounded up, floor 300, builders below 1 count as 1.
        assertEquals(2172, WarptunnelMath.buildSecondsForDistanceAndBuilders(10_860, 5))
        assertEquals(334, WarptunnelMath.buildSecondsForDistanceAndBuilders(1000, 3))
        assertEquals(300, WarptunnelMath.buildSecondsForDistanceAndBuilders(1000, 5))
        assertEquals(1000, WarptunnelMath.buildSecondsForDistanceAndBuilders(1000, 0))
    }
}
