/*
 * Exercises the warp tunnel and expedition pages of a logged-in app against GameServer, plus the
 * pure rules of WarptunnelMath. Before each test the server is reset, ann is created and a fresh
 * AppDriver logs her in. Tests then click through pages and confirmation dialogs and check the
 * server's state afterwards. Server state is read and changed only through server, which holds the
 * world's lock so requests from the UI do not change it at the same moment. Tunnels, jobs,
 * expeditions and archive entries that a test does not add itself come from the world as reset
 * leaves it.
 */
package com.zalnoto.imperium.ui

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

/** Warp tunnels and expeditions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class TunnelExpeditionTest {
    private lateinit var app: AppDriver
    /**
     * A getter, so each access reads whatever world GameServer holds at that moment.
     */
    private val world: World get() = GameServer.world

    @Before fun login() {
        GameServer.start().reset()
        world.createPlayer("ann", "pw")
        app = AppDriver().login("ann", "pw")
    }

    @After fun close() = app.close()

    /**
     * Runs change on the world while holding its monitor and returns its result. This only
     * excludes server code that synchronizes on the same world object.
     */
    private fun <T> server(change: World.() -> T): T = synchronized(world) { world.change() }

    /**
     * Waiting for Außenposten makes sure the tunnel list has loaded before the test goes on.
     */
    private fun tunnelPage() { app.click("Tunnel").waitFor("Außenposten") }
    /**
     * The trailing space in Seite matches the archive pager text, such as Seite 1/2.
     */
    private fun expeditionPage() { app.click("Expedition").waitFor("Seite ") }
    /**
     * ann's home planet, looked up live in the world. The !! holds because login created ann.
     */
    private val home get() = world.player("ann")!!.home

    @Test fun tunnelListShowsCategoriesAndMarksForeignKnown() {
        tunnelPage()
        app.waitFor("D:2:4 · ann"); app.waitFor("A:2:3 · Draknor"); app.waitFor("Fremder Tunnel – Gegner können ihn nutzen.")
        app.click("Als bekannt markieren")
        app.waitFor("Nicht mehr bekannt")
        // Marking a tunnel as known is stored by the server in warp.known, not only in the UI.
        assertTrue(server { warp.known.isNotEmpty() })
    }

    @Test fun checkPreviewBuildAndCancelBuild() {
        tunnelPage()
        // Target B:1:5 from C:2:2: the preview comes from WarptunnelMath (one row + 3 column steps).
        app.waitFor("10.860"); app.waitFor("3h 01m")
        app.click("Prüfen")
        app.waitFor("Scan B:1:5:")
        app.click("Bauen")
        app.waitFor("Tunnel bauen?")
        // Index 1 picks the second control labelled Bauen, the one in the confirmation dialog,
        // since the page's own button matches first.
        app.click("Bauen", 1)
        app.waitFor("Tunnelbau gestartet.")
        app.waitFor("Bau & Abbau")
        assertEquals(1, server { warp.jobs.size })
        app.click("Abbrechen")
        app.waitFor("Bau abgebrochen.")
        assertTrue(server { warp.jobs.isEmpty() })
    }

    @Test fun dismantleAndCancelIt() {
        tunnelPage()
        app.click("Abbauen")
        app.waitFor("Tunnel abbauen?")
        app.click("Abbauen", 1)
        app.waitFor("Tunnelabbau gestartet.")
        app.waitFor("Bau & Abbau")
        // Only jobs that carry a tunnel are counted, which is how the dismantle job is told apart
        // here.
        assertEquals(1, server { warp.jobs.count { it.tunnel != null } })
        app.click("Abbrechen")
        app.waitFor("Abbau abgebrochen.")
        assertTrue(server { warp.jobs.isEmpty() })
    }

    @Test fun tunnelActionsOpenTheirDialogsAndAgentsPanel() {
        tunnelPage()
        // Own target: station and transport; the bot's planet: attack and spy.
        for ((action, title) in listOf("Stationieren" to "Stationieren: Außenposten", "Transport" to "Transport: Außenposten",
            "Angriff" to "Angriff: Heimatwelt", "Spionage" to "Spionage: Heimatwelt")) {
            // Each action's dialog must close again on Abbrechen. idle gives the UI time to remove
            // it before has is checked, and the title serves as the assertion message.
            app.click(action)
            app.waitFor(title)
            app.click("Abbrechen")
            app.idle(300)
            assertFalse(title, app.has(title))
        }
        app.click("Agenten")
        app.waitFor("Agenten: Heimatwelt ⇄ Außenposten")
        app.waitFor("Benötigte Agenten")
    }

    @Test fun stationAgentsOnTunnel() {
        // Three infiltrators at home. Stationing for the one agent needed takes one, leaving the 2
        // checked below.
        server { home.ships["cipher_infiltrator"] = 3 }
        tunnelPage()
        app.click("Agenten")
        app.waitFor("Agenten: Heimatwelt ⇄ Außenposten")
        app.click("Stationieren")
        app.waitFor("Agenten stationiert.")
        app.waitFor("1 von 1")
        assertEquals(2, server { home.ships["cipher_infiltrator"] })
    }

    @Test fun startExpeditionAndItsLandingIsArchived() {
        // Three skimmers at home. The start sends one, so 2 remain on the server.
        server { home.ships["cloud_skimmer"] = 3 }
        expeditionPage()
        app.click("Starten")
        app.waitFor("Expedition starten?")
        app.click("Starten", 1)
        app.waitFor("1 Expedition(en) gestartet.")
        app.waitFor("Gasnebel [A:3:1] · Hinflug")
        app.waitFor("2 / 5")
        assertEquals(2, server { home.ships["cloud_skimmer"] })
        // Moves the server's clock on far enough for the expedition to land. ↻ reloads the page so
        // it shows the archive entry instead of the flight.
        server { advance(40_000) }
        app.click("↻")
        app.waitFor("von Heimatwelt · 1 Skimmer")
        assertFalse(app.has("Gasnebel [A:3:1] · "))
    }

    // The VM sends empty or non-numeric start fields as 1.
    @Test fun expeditionStartTreatsEmptyAndNonNumericFieldsAsOne() {
        server { home.ships["cloud_skimmer"] = 3 }
        expeditionPage()
        // Fetches the same AppViewModel the activity uses, so setting its fields acts as if the
        // user had typed them.
        val vm = ViewModelProvider(app.activity)[AppViewModel::class.java]
        // x is not a number, and count and stay are empty. All three must fall back to 1.
        vm.setExStartShips("x"); vm.setExStartCount(""); vm.setExStartStay("")
        app.click("Starten")
        app.waitFor("1 Mission(en) mit je 1 Cloud-Skimmer")
        app.click("Starten", 1)
        app.waitFor("1 Expedition(en) gestartet.")
        val exp = server { expeditions.exps.values.single() }
        assertEquals(1, exp.ships)
        // A stay of 1 is stored by the server as 3600.
        assertEquals(3600L, exp.stay)
    }

    @Test fun cancelExpedition() {
        expeditionPage()
        // Cancels an expedition the reset world already has under way. It turns to Rückflug rather
        // than disappearing.
        app.click("Abbrechen")
        app.waitFor("Expedition abgebrochen.")
        app.waitFor("Rückflug")
    }

    @Test fun archivePagesAndDeleteOneAndAll() {
        server {
            // Inserts five entries at the front of ann's archive, which pushes the existing
            // Gasnebel [C:3:3] onto page 2.
            expeditions.archive.getValue(player("ann")!!.id).addAll(0, (1..5).map {
                ExpeditionArchiveEntry(nextId(), "Nebel $it [B:9:$it]", "Heimatwelt", 1, 0, 100, 50, 10, "")
            })
        }
        expeditionPage()
        app.waitFor("Seite 1/2")
        assertFalse(app.has("Gasnebel [C:3:3]"))
        app.click("›")
        app.waitFor("Seite 2/2"); app.waitFor("Gasnebel [C:3:3]")
        app.click("‹")
        app.waitFor("Seite 1/2"); app.waitFor("Nebel 1 [B:9:1]")
        // Deletes the first entry, Nebel 1. The rest then fits on one page.
        app.click("✖")
        app.waitFor("Seite 1/1")
        assertFalse(app.has("Nebel 1 [B:9:1]"))
        app.click("Alle löschen")
        app.waitFor("Archiv leeren?")
        app.click("Alle löschen", 1)
        app.waitFor("Missions-Archiv geleert.")
        app.waitFor("Noch keine abgeschlossenen Expeditionen.")
        // isNullOrEmpty accepts either the server dropping ann's list or leaving it empty.
        assertTrue(server { expeditions.archive[player("ann")!!.id].isNullOrEmpty() })
    }

    @Test fun warptunnelMathRules() {
        // The letter is case-insensitive and becomes the middle value: b is 2, so ("b", 12, 3)
        // gives Triple(12, 2, 3). F, an empty letter, 101 as the first number and 6 as the last
        // are refused with null.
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
