package com.zalnoto.imperium.ui

import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.stubs.GameServer
import com.zalnoto.imperium.stubs.Planet
import com.zalnoto.imperium.stubs.Threat
import com.zalnoto.imperium.stubs.World
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Top bar, planet drawer, com, mining, buildings, research, shipyard, defence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class EconomyTest {
    private lateinit var app: AppDriver
    private val world: World get() = GameServer.world
    private val home: Planet get() = world.player("ann")!!.home

    @Before fun login() {
        GameServer.start().reset()
        world.createPlayer("ann", "pw")
        app = AppDriver().login("ann", "pw")
    }

    @After fun close() = app.close()

    private fun open(rail: String, text: String) { app.click(rail).waitFor(text) }
    private fun <T> server(change: World.() -> T): T = synchronized(world) { world.change() }

    @Test fun topBarShowsSnapshotAndRefreshReloadsPageAndBadges() {
        app.waitFor("5.00")
        open("Gebäude", "Drohnenhangar")
        server {
            home.metall = 50_000.0
            home.buildings["drohnenhangar"] = 4
            threats += Threat(nextId(), home, player("Draknor")!!, "attack", mapOf("nova_fighter" to 3), now() + 600)
        }
        app.click("↻")
        // The page itself is not polled: only the refresh reloads it.
        app.waitFor("Stufe 4", 2000)
        app.waitFor("50k")
        app.waitFor("2 Angriffe")
    }

    @Test fun planetDrawerSwitchesAndReorders() {
        server { player("ann")!!.planets[1].buildings["drohnenhangar"] = 7 }
        app.click("Heimatwelt")
        app.waitFor("DEINE PLANETEN")
        app.click("Außenposten").back()
        // The switch has landed once neither the top bar nor the com page names the old planet.
        val end = System.currentTimeMillis() + 8000
        while ("Heimatwelt" in app.texts() && System.currentTimeMillis() < end) app.idle(40)
        // The pages now show the other planet.
        open("Gebäude", "Stufe 7")
        app.click("Außenposten")
        app.waitFor("DEINE PLANETEN")
        // The first row's "down" arrow.
        clickAfter("DEINE PLANETEN", "▾")
        app.idle(500)
        val t = app.texts().dropWhile { it != "DEINE PLANETEN" }
        assertTrue(t.toString(), t.indexOf("Außenposten") < t.indexOf("Heimatwelt"))
    }

    @Test fun comCancelsMissionAndExpeditionAndEventCardOpensPage() {
        app.waitFor("Rückruf")
        app.click("Rückruf")
        app.waitFor("transport · Rückflug")
        // The expedition row's cancel button leaves the row's text its width.
        val line = app.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith("Expedition · ") } }
        assertTrue(line.size.width > 0)
        app.click("Abbrechen")
        app.waitFor("Expedition · rueckflug")
        assertFalse(app.has("Rückruf"))
        app.waitFor("Gebäudebau")
        app.click("Gebäudebau")
        app.waitFor("Planetare Infrastruktur")
    }

    @Test fun miningUpgradesMineAndMovesWorkers() {
        open("Mining", "Metallmine")
        app.waitFor("10 / 30")
        // Each card: stepper (−, +), then the remove and add buttons.
        app.click("+", 1)
        app.waitFor("20 / 30")
        app.click("−", 1)
        app.waitFor("10 / 30")
        app.click("Ausbauen")
        app.waitFor("Ausbau auf die nächste Stufe")
    }

    @Test fun buildingStartShowsQueueWithRemainingTime() {
        open("Gebäude", "Drohnenhangar")
        app.click("Ausbauen")
        app.waitFor("Ausbau auf Stufe 3")
        // queueRemaining: f_unix − now (Roboterfabrik 2 → 3 takes 67 s).
        assertTrue(app.texts().toString(), app.texts().any { it == "1m 07s" || it == "1m 06s" || it == "1m 05s" })
        assertTrue(app.has("Es läuft schon ein Gebäudeausbau"))
    }

    @Test fun startWithoutEnoughResourcesShowsServerError() {
        open("Gebäude", "Drohnenhangar")
        // The page still thinks the planet is rich; the server knows better.
        server { home.metall = 0.0 }
        app.click("Ausbauen")
        app.waitFor("Nicht genügend Rohstoffe.", 2500)
    }

    @Test fun researchStartsAndCancels() {
        open("Forschung", "Biochemische Waffen")
        app.click("Forschen")
        app.waitFor("Forschung läuft")
        app.click("Abbrechen")
        app.idle(500)
        assertFalse(app.has("Forschung läuft"))
    }

    /** Types [typed] as the amount of [typ]; the field, the dialog and the order show [n]. */
    private fun buildUnits(rail: String, typ: String, n: Int, typed: Int = n) {
        open(rail, typ)
        app.type(typ, "$typed")
        if (n > 1) app.waitFor("Gesamt: ")
        assertEquals("$n", app.field(typ).config[SemanticsProperties.EditableText].text)
        clickAfter(typ, "Bauen")
        app.waitFor("$typ bauen?").waitFor("$n × $typ in Auftrag geben")
        clickAfter("$typ bauen?", "Bauen")
        app.waitFor("$n × $typ")
    }

    /** Clicks the first clickable with [label] that comes after the text [anchor]. */
    private fun clickAfter(anchor: String, label: String) {
        fun SemanticsNode.says(t: String) = config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == t }
        val ns = app.nodes()
        val hit = ns.drop(ns.indexOfFirst { it.says(anchor) }).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null && n.children.any { it.says(label) }
        }
        hit.config[SemanticsActions.OnClick].action!!.invoke()
        app.idle(50)
    }

    @Test fun shipyardBuildsShipsWithAmount() = buildUnits("Werft", "cipher_infiltrator", 3)

    @Test fun defenceBuildsUnitsWithAmount() = buildUnits("Abwehr", "turm_flak", 2)

    // 5,000 metal pays for one Nova-Jäger (3,000 each): a typed 3 is capped to 1, in the field and in the order.
    @Test fun typedAmountAboveWhatThePlanetPaysIsCapped() = buildUnits("Werft", "nova_fighter", 1, typed = 3)

    @Test fun snapshotPollReloadsPageWhenQueueFinishes() {
        // The server's clock runs an hour behind the app's, so its queue ends look past to the app.
        server { advance(-3600) }
        open("Gebäude", "Drohnenhangar")
        app.click("Ausbauen")
        app.waitFor("Ausbau auf Stufe 3")
        // queueRemaining clamps an end in the past to 0.
        app.waitFor("0s")
        server { advance(3600 + 120) }
        val end = System.currentTimeMillis() + 8000
        while (app.has("IM BAU") && System.currentTimeMillis() < end) app.idle(100)
        assertFalse(app.has("IM BAU"))
        assertTrue(app.texts().contains("Stufe 3"))
    }
}
