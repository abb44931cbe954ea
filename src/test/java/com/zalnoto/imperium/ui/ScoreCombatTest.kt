package com.zalnoto.imperium.ui

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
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

/** Jobs 23-24: scoreboard switches, combat simulator (both sides, simulate, result, reset). */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class ScoreCombatTest {
    private lateinit var app: AppDriver

    @Before fun login() {
        GameServer.start().reset()
        GameServer.world.createPlayer("ann", "pw")
        app = AppDriver().type("Benutzername", "ann").type("Passwort", "pw").click("Login")
        see("Command Center")
    }

    // Compose's static UI dispatcher waits for a frame message Robolectric drops between tests:
    // the activity must end, and its last frames run, or the next test never recomposes.
    @After fun close() {
        app.controller.pause().stop().destroy()
        app.idle(300)
    }

    // Robolectric never draws the window, so content composed while measuring (TileGrid's
    // BoxWithConstraints) only appears after a forced layout pass.
    private fun root(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun see(text: String, timeoutMs: Long = 8000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            root(app.activity.window.decorView)?.measureAndLayoutForTest()
            if (app.has(text)) return
            app.idle(40)
        }
        throw AssertionError("'$text' not on screen: ${app.texts()}")
    }

    private fun gone(text: String) {
        val end = System.currentTimeMillis() + 8000
        while (app.has(text) && System.currentTimeMillis() < end) app.idle(40)
        assertFalse("'$text' still on screen", app.has(text))
    }

    private fun shows(exact: String) = app.texts().contains(exact)

    /** The value a level or count row shows: its label, "−", the value. */
    private fun valueOf(label: String, index: Int = 0) =
        app.texts().let { t -> t[t.indices.filter { t[it] == label }[index] + 2] }

    @Test fun scoreboardSwitchesViewDimensionAndAudience() {
        app.click("Rang")
        see("ann (du)")
        assertTrue(shows("Gesamtpunkte") && shows("#1"))
        app.click("Militär")
        gone("Gesamtpunkte")
        app.click("Bots")
        gone("ann (du)")
        see("Draknor")
        assertFalse(app.has("Dein Rang"))
        app.click("Allianzen")
        see("2 Mitgl.")
        // Alliances are ranked by their own dimension, and the audience filter is hidden.
        assertTrue(shows("Allianzen · Gesamtpunkte") && shows("VEX"))
        assertFalse(app.has("Menschen") || app.has("Draknor"))
    }

    @Test fun combatSimulatorSimulatesWithBothSidesAndResets() {
        app.click("Simulator")
        see("Titan-Schlachtschiff")
        // The player's own fleet faces its own fleet and defence: the defender holds.
        app.click("Kampf simulieren")
        see("Verteidiger gewinnt")
        app.type("Titan-Schlachtschiff", "500")
        app.click("+")
        see("529")
        assertTrue(valueOf("Biochem. Waffen") == "2" && valueOf("Biochem. Waffen", 1) == "1")
        app.click("Kampf simulieren")
        see("Angreifer gewinnt")
        app.type("Plasmaturm", "300", 1)
        see("342")
        app.click("Kampf simulieren")
        see("Verteidiger gewinnt")
        app.click("Zurücksetzen")
        gone("Ergebnis")
        assertFalse(app.has("gewinnt"))
        assertTrue(shows("529") && shows("342"))
    }

    @Test fun aCountThatIsNotANumberKeepsTheLastCount() {
        app.click("Simulator")
        see("Titan-Schlachtschiff")
        app.type("Titan-Schlachtschiff", "500")
        see("529")
        app.type("Titan-Schlachtschiff", "viele")
        app.idle(200)
        assertTrue(shows("529") && valueOf("Titan-Schlachtschiff") == "")
        // The kept count is what is simulated.
        app.click("Kampf simulieren")
        see("Angreifer gewinnt")
        // Digits in a mixed entry are kept, the rest is dropped.
        app.type("Titan-Schlachtschiff", "3x")
        see("32")
        assertTrue(shows("32") && valueOf("Titan-Schlachtschiff") == "3")
    }
}
