package com.zalnoto.imperium.ui

import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.stubs.GameServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Scoreboard switches, combat simulator (both sides, simulate, result, reset). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class ScoreCombatTest {
    private lateinit var app: AppDriver

    @Before fun login() {
        GameServer.start().reset()
        GameServer.world.createPlayer("ann", "pw")
        app = AppDriver().login("ann", "pw")
    }

    @After fun close() = app.close()

    private fun shows(exact: String) = app.texts().contains(exact)

    /** The value a level or count row shows: its label, "−", the value. */
    private fun valueOf(label: String, index: Int = 0) =
        app.texts().let { t -> t[t.indices.filter { t[it] == label }[index] + 2] }

    @Test fun scoreboardSwitchesViewDimensionAndAudience() {
        app.click("Rang")
        app.waitFor("ann (du)")
        assertTrue(shows("Gesamtpunkte") && shows("#1"))
        app.click("Militär")
        app.waitGone("Gesamtpunkte")
        app.click("Bots")
        app.waitGone("ann (du)")
        app.waitFor("Draknor")
        assertFalse(app.has("Dein Rang"))
        app.click("Allianzen")
        app.waitFor("2 Mitgl.")
        // Alliances are ranked by their own dimension, and the audience filter is hidden.
        assertTrue(shows("Allianzen · Gesamtpunkte") && shows("VEX"))
        assertFalse(app.has("Menschen") || app.has("Draknor"))
    }

    @Test fun combatSimulatorSimulatesWithBothSidesAndResets() {
        app.click("Simulator")
        app.waitFor("Titan-Schlachtschiff")
        // The player's own fleet faces its own fleet and defence: the defender holds.
        app.click("Kampf simulieren")
        app.waitFor("Verteidiger gewinnt")
        app.type("Titan-Schlachtschiff", "500")
        app.click("+")
        app.waitFor("529")
        assertTrue(valueOf("Biochem. Waffen") == "2" && valueOf("Biochem. Waffen", 1) == "1")
        app.click("Kampf simulieren")
        app.waitFor("Angreifer gewinnt")
        app.type("Plasmaturm", "300", 1)
        app.waitFor("342")
        app.click("Kampf simulieren")
        app.waitFor("Verteidiger gewinnt")
        app.click("Zurücksetzen")
        app.waitGone("Ergebnis")
        assertFalse(app.has("gewinnt"))
        assertTrue(shows("529") && shows("342"))
    }

    @Test fun aCountThatIsNotANumberKeepsTheLastCount() {
        app.click("Simulator")
        app.waitFor("Titan-Schlachtschiff")
        app.type("Titan-Schlachtschiff", "500")
        app.waitFor("529")
        app.type("Titan-Schlachtschiff", "viele")
        app.idle(200)
        assertTrue(shows("529") && valueOf("Titan-Schlachtschiff") == "")
        // The kept count is what is simulated.
        app.click("Kampf simulieren")
        app.waitFor("Angreifer gewinnt")
        // Digits in a mixed entry are kept, the rest is dropped.
        app.type("Titan-Schlachtschiff", "3x")
        app.waitFor("32")
        assertTrue(shows("32") && valueOf("Titan-Schlachtschiff") == "3")
    }
}
