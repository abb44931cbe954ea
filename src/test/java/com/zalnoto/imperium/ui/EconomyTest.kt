package com.zalnoto.imperium.ui

import android.view.View
import android.view.ViewGroup
import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.stubs.GameServer
import com.zalnoto.imperium.stubs.Planet
import com.zalnoto.imperium.stubs.Threat
import com.zalnoto.imperium.stubs.World
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 9-16: top bar, planet drawer, com, mining, buildings, research, shipyard, defence. */
@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class EconomyTest {
    private lateinit var app: AppDriver
    private val world: World get() = GameServer.world
    private val home: Planet get() = world.player("ann")!!.home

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

    // Robolectric never draws the window, so Compose never measures: content that is composed
    // while measuring (TileGrid's BoxWithConstraints) only appears after a forced layout pass.
    private fun root(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun layout() = root(app.activity.window.decorView)?.measureAndLayoutForTest()

    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { layout(); app.idle(40) }
        layout()
    }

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

    private fun open(rail: String, text: String) { click(rail); see(text) }
    private fun <T> server(change: World.() -> T): T = synchronized(world) { world.change() }

    @Test fun topBarShowsSnapshotAndRefreshReloadsPageAndBadges() {
        see("5.00")
        open("Gebäude", "Drohnenhangar")
        server {
            home.metall = 50_000.0
            home.buildings["drohnenhangar"] = 4
            threats += Threat(nextId(), home, player("Draknor")!!, "attack", mapOf("nova_fighter" to 3), now() + 600)
        }
        click("↻")
        // The page itself is not polled: only the refresh reloads it.
        see("Stufe 4", 2000)
        see("50k")
        see("2 Angriffe")
    }

    @Test fun planetDrawerSwitchesAndReorders() {
        server { player("ann")!!.planets[1].buildings["drohnenhangar"] = 7 }
        click("Heimatwelt")
        see("DEINE PLANETEN")
        click("Außenposten")
        // The pages now show the other planet.
        open("Gebäude", "Stufe 7")
        click("Außenposten")
        see("DEINE PLANETEN")
        // The first row's "down" arrow.
        clickAfter("DEINE PLANETEN", "▾")
        settle(500)
        val t = app.texts().dropWhile { it != "DEINE PLANETEN" }
        assertTrue(t.toString(), t.indexOf("Außenposten") < t.indexOf("Heimatwelt"))
    }

    @Test fun comCancelsMissionAndExpeditionAndEventCardOpensPage() {
        see("Rückruf")
        click("Rückruf")
        see("transport · Rückflug")
        click("Abbrechen")
        see("Expedition · rueckflug")
        assertFalse(app.has("Rückruf"))
        see("Gebäudebau")
        click("Gebäudebau")
        see("Planetare Infrastruktur")
    }

    @Test fun miningUpgradesMineAndMovesWorkers() {
        open("Mining", "Metallmine")
        see("10 / 30")
        // Each card: stepper (−, +), then the remove and add buttons.
        click("+", 1)
        see("20 / 30")
        click("−", 1)
        see("10 / 30")
        click("Ausbauen")
        see("Ausbau auf die nächste Stufe")
    }

    @Test fun buildingStartShowsQueueWithRemainingTime() {
        open("Gebäude", "Drohnenhangar")
        click("Ausbauen")
        see("Ausbau auf Stufe 3")
        // queueRemaining: f_unix − now (Roboterfabrik 2 → 3 takes 67 s).
        assertTrue(app.texts().toString(), app.texts().any { it == "1m 07s" || it == "1m 06s" || it == "1m 05s" })
        assertTrue(app.has("Es läuft schon ein Gebäudeausbau"))
    }

    @Test fun startWithoutEnoughResourcesShowsServerError() {
        open("Gebäude", "Drohnenhangar")
        // The page still thinks the planet is rich; the server knows better.
        server { home.metall = 0.0 }
        click("Ausbauen")
        see("Nicht genügend Rohstoffe.", 2500)
    }

    @Test fun researchStartsAndCancels() {
        open("Forschung", "Biochemische Waffen")
        click("Forschen")
        see("Forschung läuft")
        click("Abbrechen")
        settle(500)
        assertFalse(app.has("Forschung läuft"))
    }

    private fun buildUnits(rail: String, typ: String, n: Int) {
        open(rail, typ)
        type(typ, "$n")
        see("Gesamt: ")
        clickAfter(typ, "Bauen")
        see("$typ bauen?")
        clickAfter("$typ bauen?", "Bauen")
        see("$n × $typ")
    }

    /** Clicks the first clickable with [label] that comes after the text [anchor]. */
    private fun clickAfter(anchor: String, label: String) {
        fun SemanticsNode.says(t: String) = config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == t }
        val ns = app.nodes()
        val hit = ns.drop(ns.indexOfFirst { it.says(anchor) }).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.children.any { it.says(label) }
        }
        hit.config[SemanticsActions.OnClick].action!!.invoke()
        settle(50)
    }

    @Test fun shipyardBuildsShipsWithAmount() = buildUnits("Werft", "cipher_infiltrator", 3)

    @Test fun defenceBuildsUnitsWithAmount() = buildUnits("Abwehr", "turm_flak", 2)

    @Test fun snapshotPollReloadsPageWhenQueueFinishes() {
        // The server's clock runs an hour behind the app's, so its queue ends look past to the app.
        server { advance(-3600) }
        open("Gebäude", "Drohnenhangar")
        click("Ausbauen")
        see("Ausbau auf Stufe 3")
        // queueRemaining clamps an end in the past to 0.
        see("0s")
        server { advance(3600 + 120) }
        val end = System.currentTimeMillis() + 8000
        while (app.has("IM BAU") && System.currentTimeMillis() < end) settle(100)
        assertFalse(app.has("IM BAU"))
        assertTrue(app.texts().contains("Stufe 3"))
    }
}
