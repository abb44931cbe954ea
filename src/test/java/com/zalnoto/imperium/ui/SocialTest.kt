/*
 * Drives chat, mail, alliance and invite-link flows through one or more AppDrivers against
 * GameServer, with ann and bob created in setUp. Results are checked both on screen and in
 * GameServer.world. Changes the test makes to the world while an app is running are wrapped in
 * synchronized(world). start records every driver so tearDown closes them all, including ones
 * started with a deep link. tapLink sends real touch events at the link's drawn position.
 */
package com.zalnoto.imperium.ui

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.stubs.report
import com.zalnoto.imperium.stubs.ChatLine
import com.zalnoto.imperium.stubs.GameServer
import com.zalnoto.imperium.stubs.inviteToken
import com.zalnoto.imperium.stubs.mailsOf
import com.zalnoto.imperium.stubs.social
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Public chat, mail, alliance and the invite link, driven through the UI against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: a link is tapped where it is drawn
class SocialTest {
    /**
     * A getter, so each access reads GameServer.world afresh.
     */
    private val world get() = GameServer.world

    @Before fun setUp() {
        GameServer.start().reset()
        world.createPlayer("ann", "geheim123")
        world.createPlayer("bob", "geheim123")
    }

    /**
     * Every driver made through start, so tearDown can close each one.
     */
    private val apps = mutableListOf<AppDriver>()
    private fun start(link: String? = null) = AppDriver(link).also { apps += it }

    @After fun tearDown() = apps.forEach { it.close() }

    /**
     * Defaults to a new driver and ann; the invite tests pass in a driver they already started
     * with a link.
     */
    private fun login(app: AppDriver = start(), name: String = "ann") = app.login(name, "geheim123", "Funk")

    /**
     * Counts the recorded GET requests whose path contains /chat/public, which measures how often
     * the chat has polled so far.
     */
    private fun chatPolls() = GameServer.requests.count { it.method == "GET" && it.path!!.contains("/chat/public") }

    /** A real tap on the link text [label] (ClickableText reads pointer input, not a semantics click). */
    private fun AppDriver.tapLink(label: String): AppDriver {
        // Waiting first ensures the label is on screen before its node is searched.
        waitFor(label)
        // The last text holding the label is the opened mail's body (the list's preview comes first).
        val n = nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(label) } }
        // GetTextLayoutResult fills the list it is given with the node's current layout; the first
        // entry is used below.
        val layout = mutableListOf<TextLayoutResult>().also { n.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(it) }.first()
        // Takes the box of the character two past the label's start, so the tap falls inside the
        // label's text; for "Die Galaxie erkunden" that is the "e" of "Die".
        val box = layout.getBoundingBox(layout.layoutInput.text.text.indexOf(label) + 2)
        // The box is relative to the text node, so the node's window position is added to get
        // window coordinates.
        val x = n.positionInWindow.x + box.center.x
        val y = n.positionInWindow.y + box.center.y
        val t = SystemClock.uptimeMillis()
        // DOWN then UP at the same point, with the same down time, form one tap; idling after each
        // event lets the app process it.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share down time t and event time t + 30 ms.
            val e = MotionEvent.obtain(t, t + 30, action, x, y, 0)
            activity.window.decorView.dispatchTouchEvent(e)
            // obtain takes events from a pool, so each one is recycled once it has been
            // dispatched.
            e.recycle()
            idle()
        }
        return this
    }

    @Test fun publicChatShowsLinesAndSends() {
        val app = login().click("Funk").waitFor("Willkommen im Sektor")
        app.type("Nachricht", "Hallo Sektor").click("Senden").waitFor("Hallo Sektor")
        // The world's last chat line must be the sent text, so the message reached the server and
        // not only the screen.
        assertEquals("Hallo Sektor", world.social.chat.last().text)
    }

    /**
     * After switching to Mails and settling for 500 ms, the count of chat polls must stay the same
     * over the next 7 s.
     */
    @Test fun chatPollsOnlyWhileTheChatIsOpen() {
        val app = login().click("Funk").waitFor("Willkommen im Sektor")
        // A line from another player arrives through the poll.
        synchronized(world) { world.social.chat += ChatLine(world.nextId(), world.player("bob")!!, "Neu von Bob", world.now()) }
        // The long wait leaves room for a poll to pick up the new line.
        app.waitFor("Neu von Bob", 8000)
        app.click("Mails").waitFor("Neue Nachricht")
        app.idle(500)
        val after = chatPolls()
        app.idle(7000)
        assertEquals(after, chatPolls())
    }

    @Test fun mailOpensAndItsLinkOpensThePage() {
        val app = login().click("Mails").click("System (1)").click("Willkommen, ann!")
        app.waitFor("ERSTE SCHRITTE").tapLink("Die Galaxie erkunden")
        app.waitFor("GALAXIE-KARTE")
        assertFalse(app.has("ERSTE SCHRITTE"))
        // Opening the mail must also mark it read on the server.
        assertTrue(world.mailsOf("ann", "system").first().read)
    }

    @Test fun mailComposedReachesTheOtherPlayer() {
        val app = login().click("Mails").waitFor("Neue Nachricht")
        app.type("Empfänger", "bob").type("Betreff", "Handel").type("Nachricht", "Metall gegen Kristall?")
        app.click("Senden").waitFor("Nachricht gesendet.").waitFor("an bob")
        val got = world.mailsOf("bob", "player").single()
        assertEquals("Handel" to "Metall gegen Kristall?", got.subject to got.body)
        // A newly sent mail arrives unread for bob.
        assertFalse(got.read)
    }

    @Test fun mailDeleteAndMarkAllRead() {
        val app = login().click("Mails").click("System (1)")
        // The folder label loses its unread count once all mails are read, so its disappearance
        // shows the change reached the page.
        app.click("Alle gelesen").waitGone("System (1)")
        assertTrue(world.mailsOf("ann", "system").all { it.read })
        app.click("Willkommen, ann!").waitFor("ERSTE SCHRITTE").click("Löschen").waitFor("Keine Nachrichten.")
        assertTrue(world.mailsOf("ann", "system").isEmpty())
    }

    @Test fun allianceCreateAboutAndChat() {
        val app = login().click("Allianz").waitFor("Allianz gründen")
        // Typed as "stb", the tag must show, and be stored, as STB.
        app.type("Name", "Sternenbund").type("Tag (3 Zeichen)", "stb").click("Gründen").waitFor("[STB] Sternenbund")
        app.type("Über die Allianz", "Wir handeln fair.").click("Speichern").waitFor("Profil gespeichert.")
        app.type("Nachricht", "Willkommen im Bund").click("Senden").waitFor("Willkommen im Bund")
        val a = world.social.alliances.single { it.tag == "STB" }
        assertEquals("Wir handeln fair.", a.about)
        assertEquals(listOf("Willkommen im Bund"), a.chat.map { it.text })
    }

    @Test fun allianceInviteAndKick() {
        val app = login().click("Allianz").waitFor("Allianz gründen")
        app.type("Name", "Sternenbund").type("Tag (3 Zeichen)", "STB").click("Gründen").waitFor("[STB] Sternenbund")
        app.type("Spielername", "bob").click("Einladen").waitFor("Einladung gesendet.")
        // Reads the token the server issued for bob; his newest system mail must contain it.
        val token = world.inviteToken("bob")!!
        assertTrue(world.mailsOf("bob", "system").first().body.contains(token))
        // bob takes the invite (server side); ann's page shows him after a reload, and ann kicks him.
        synchronized(world) { world.social.alliances.single { it.tag == "STB" }.members += world.player("bob")!! }
        // Switching to Mails and back to Allianz reloads the alliance page, which must then list
        // bob.
        app.click("Mails").click("Allianz").waitFor("bob")
        // After the kick, the member count shows one.
        app.click("Entfernen").waitFor("Mitglied entfernt.").waitFor("Mitglieder (1)")
        assertEquals(listOf("ann"), world.social.alliances.single { it.tag == "STB" }.members.map { it.name })
    }

    @Test fun allianceJoinWithTokenAndLeave() {
        val vex = world.social.alliances.single { it.tag == "VEX" }
        // A 64-character token registered straight into the world as an invite to VEX for ann, so
        // it can be typed in without any invite mail.
        val token = "ab".repeat(32)
        world.social.invites[token] = vex to world.player("ann")!!
        val app = login().click("Allianz").waitFor("Allianz beitreten")
        app.type("Einladungs-Token", token).click("Beitreten").waitFor("[VEX] Vex-Syndikat")
        assertTrue(world.player("ann")!! in vex.members)
        // Leaving brings back the create form.
        app.click("Allianz verlassen").waitFor("Allianz gründen")
        assertFalse(world.player("ann")!! in vex.members)
    }

    @Test fun inviteMailLinkOpensTheAllianceReadyToJoin() {
        val vex = world.social.alliances.single { it.tag == "VEX" }
        val token = "cd".repeat(32)
        world.social.invites[token] = vex to world.player("bob")!!
        // The mail body is HTML whose link separates its query parameters with &amp;. Tapping the
        // link must open the alliance page showing the token, which can then be used to join.
        world.report(world.player("bob")!!, "system", "[VEX] Vex-Syndikat", "Einladung in die Allianz [VEX]",
            """<a href="?page=alliance&amp;invite_token=$token">Einladung annehmen</a>""")
        // Waiting for Löschen confirms the mail is open before its link is tapped.
        val app = login(name = "bob").click("Mails").click("System (2)").click("Einladung in die Allianz [VEX]").waitFor("Löschen")
        app.tapLink("Einladung annehmen").waitFor(token).click("Beitreten").waitFor("[VEX] Vex-Syndikat")
    }

    @Test fun inviteLinkBeforeLoginIsKeptUntilLoginAndOpensTheAlliance() {
        val token = "ef".repeat(32)
        world.social.invites[token] = world.social.alliances.single { it.tag == "VEX" } to world.player("ann")!!
        // Started with the invite URI before any login, the app shows the login form first; the
        // token must still open the join view once ann logs in.
        val app = start("zalnoto://invite?token=$token")
        app.waitFor("Benutzername").idle(300)
        login(app).waitFor("Allianz beitreten").waitFor(token).click("Beitreten").waitFor("[VEX] Vex-Syndikat")
    }

    @Test fun inviteLinkAfterLoginOpensTheAlliance() {
        val token = "0a".repeat(32)
        // The first driver stays open until tearDown, which closes it along with the second one.
        login()
        // The session is stored; the link starts the app again, straight into the game.
        start("zalnoto://invite?token=$token").waitFor("Allianz beitreten").waitFor(token)
    }
}
