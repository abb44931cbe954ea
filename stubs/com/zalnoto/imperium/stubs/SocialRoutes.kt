// Stand-in for the game server (not the real one): public chat, mail (boxes, send, delete, the
// game's HTML reports with links), alliances (create, join by invite token, leave, invite, kick, about, chat).
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.AllianceAboutRequest
import com.zalnoto.imperium.data.AllianceChatMessage
import com.zalnoto.imperium.data.AllianceChatRequest
import com.zalnoto.imperium.data.AllianceCreateRequest
import com.zalnoto.imperium.data.AllianceInfo
import com.zalnoto.imperium.data.AllianceInviteRequest
import com.zalnoto.imperium.data.AllianceJoinRequest
import com.zalnoto.imperium.data.AllianceKickRequest
import com.zalnoto.imperium.data.AllianceMember
import com.zalnoto.imperium.data.AlliancePermissions
import com.zalnoto.imperium.data.AllianceState
import com.zalnoto.imperium.data.ChatMessage
import com.zalnoto.imperium.data.ChatSendRequest
import com.zalnoto.imperium.data.ChatState
import com.zalnoto.imperium.data.MailDeleteRequest
import com.zalnoto.imperium.data.MailListItem
import com.zalnoto.imperium.data.MailMarkReadRequest
import com.zalnoto.imperium.data.MailRecipient
import com.zalnoto.imperium.data.MailRecipientsData
import com.zalnoto.imperium.data.MailSendRequest
import com.zalnoto.imperium.data.MailState
import com.zalnoto.imperium.data.MailUnread
import java.time.Instant
import java.util.UUID

private val BOXES = listOf("player", "system", "spy", "combat", "outbox")
private const val CHAT_KEEP = 50

internal class ChatLine(val id: Int, val from: Player, val text: String, val at: Long)

/** One mail in one player's box; a sent mail is two: the receiver's copy and the sender's outbox copy. */
internal class Mail(
    val id: Int, val owner: Player, val box: String, val peer: String, val subject: String, val body: String,
    val html: Boolean, val at: Long, var read: Boolean, val from: Player? = null,
)

internal class Alliance(val id: Int, val name: String, val tag: String, var founder: Player) {
    var about = ""
    val members = mutableListOf(founder)
    val chat = mutableListOf<ChatLine>()
}

internal class SocialStore {
    val chat = mutableListOf<ChatLine>()
    /** The last chat line id each player has loaded. */
    val chatSeen = mutableMapOf<Int, Int>()
    val mails = mutableListOf<Mail>()
    val alliances = mutableListOf<Alliance>()
    /** Invite token (64 hex characters) → alliance and invited player. */
    val invites = mutableMapOf<String, Pair<Alliance, Player>>()
    val seeded = mutableSetOf<Int>()
}

/** The store: the bots' alliances and two chat lines at the start, a welcome mail for every human player (once). */
internal val World.social: SocialStore
    get() = state("social") {
        SocialStore().apply {
            players.filter { it.allyTag != null }.groupBy { it.allyTag!! }.forEach { (tag, ms) ->
                alliances += Alliance(nextId(), if (tag == "VEX") "Vex-Syndikat" else "Allianz $tag", tag, ms.first()).apply { members += ms.drop(1) }
            }
            val bots = players.filter { it.bot }
            chat += ChatLine(nextId(), bots[1], "Willkommen im Sektor, Kommandanten! Handel gern per Mail.", now() - 900)
            chat += ChatLine(nextId(), bots[0], "Wer in unseren Sektoren Trümmer einsammelt, bekommt Besuch.", now() - 600)
        }
    }.also { s ->
        for (p in players) if (!p.bot && s.seeded.add(p.id)) {
            s.mails += Mail(nextId(), p, "system", "Flottenkommando", "Willkommen, ${p.name}!", welcome(p), true, now(), false)
        }
    }

/** A mail of the game (HTML with links of the forms ?page=… and ?page=alliance&invite_token=…) into [to]'s [box]. */
internal fun World.report(to: Player, box: String, peer: String, subject: String, html: String) {
    social.mails += Mail(nextId(), to, box, peer, subject, html, true, now(), false)
}

/** For tests: the newest open invite token for [username], and a player's mails (newest first). */
internal fun World.inviteToken(username: String) = social.invites.entries.lastOrNull { it.value.second.name.equals(username, true) }?.key
internal fun World.mailsOf(username: String, box: String? = null) =
    social.mails.filter { it.owner.name.equals(username, true) && (box == null || it.box == box) }.sortedByDescending { it.id }

internal fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
internal fun unitLines(units: Map<String, Int>) = units.filterValues { it > 0 }.entries
    .joinToString("") { (k, n) -> """<span class="sm-li">$n× ${Catalog.unit(k)?.name ?: k}</span><br>""" }
    .ifEmpty { """<span class="sm-li sm-muted">keine</span><br>""" }

private fun welcome(p: Player) =
    """<span class="sm-title sm-ok">Willkommen, ${esc(p.name)}!</span><br>""" +
        """<span class="sm-lead">Deine <b>${esc(p.home.name)}</b> liegt bei <b>[${p.home.label}]</b>.</span><br>""" +
        """<span class="sm-h">Erste Schritte</span><br>""" +
        """<span class="sm-li"><a href="?page=myspace">Minen ausbauen und Drohnen einteilen</a></span><br>""" +
        """<span class="sm-li"><a href="?page=galaxy">Die Galaxie erkunden – in deinem Sektor treibt ein Trümmerfeld</a></span><br>""" +
        """<span class="sm-li"><a href="?page=expedition">Cloud-Skimmer auf Expedition schicken</a></span><br>""" +
        """<span class="sm-li"><a href="?page=alliance">Eine Allianz gründen oder beitreten</a></span><br>""" +
        """<span class="sm-note">Viel Erfolg, Kommandant.</span>"""

internal fun GameServer.socialRoutes() {
    get("chat/public") { chat(query("since_id")?.toIntOrNull()) }
    post("chat/public") {
        world.social.chat += ChatLine(world.nextId(), me, text(body<ChatSendRequest>().message, 500), world.now())
        chat(null)
    }

    get("mail") { mail(box(query("box")), query("mail_id")?.toIntOrNull()) }
    get("mail/recipients") {
        val q = query("q").orEmpty().trim()
        MailRecipientsData(world.players.filter { it !== me && it.name.contains(q, true) }.take(10).map { MailRecipient(it.id, it.name, it.allyTag.orEmpty()) })
    }
    post("mail/send") {
        val b = body<MailSendRequest>()
        val to = world.players.find { it.id == b.receiver_id } ?: world.player(b.receiver_name.orEmpty().trim())
            ?: fail("NOT_FOUND", "Empfänger nicht gefunden.")
        if (to === me) fail("VALIDATION", "Du kannst dir nicht selbst schreiben.")
        val body = text(b.body, 5000)
        val subject = b.subject.orEmpty().trim().take(100).ifEmpty { "(kein Betreff)" }
        val s = world.social
        s.mails += Mail(world.nextId(), to, "player", me.name, subject, body, false, world.now(), false, me)
        s.mails += Mail(world.nextId(), me, "outbox", to.name, subject, body, false, world.now(), true, me)
        mail("outbox", null)
    }
    post("mail/{id}/delete") {
        val id = intParam()
        if (!world.social.mails.removeIf { it.id == id && it.owner === me }) fail("NOT_FOUND", "Nachricht nicht gefunden.")
        mail(box(body<MailDeleteRequest>().box), null)
    }
    post("mail/mark-all-read") {
        val box = box(body<MailMarkReadRequest>().box)
        world.social.mails.filter { it.owner === me && it.box == box }.forEach { it.read = true }
        mail(box, null)
    }

    get("alliance") { alliance() }
    post("alliance/create") {
        val b = body<AllianceCreateRequest>()
        val name = b.name.orEmpty().trim()
        val tag = b.tag.orEmpty().trim().uppercase()
        if (allianceOf(me) != null) fail("VALIDATION", "Du bist bereits in einer Allianz.")
        if (name.length !in 3..30) fail("VALIDATION", "Der Name muss 3 bis 30 Zeichen lang sein.")
        if (tag.length !in 2..3 || !tag.all { it.isLetterOrDigit() }) fail("VALIDATION", "Das Kürzel muss aus 2 bis 3 Buchstaben oder Ziffern bestehen.")
        val s = world.social
        if (s.alliances.any { it.tag == tag }) fail("TAG_TAKEN", "Dieses Kürzel ist bereits vergeben.")
        if (s.alliances.any { it.name.equals(name, true) }) fail("NAME_TAKEN", "Dieser Name ist bereits vergeben.")
        s.alliances += Alliance(world.nextId(), name, tag, me)
        me.allyTag = tag
        alliance()
    }
    post("alliance/join") {
        val s = world.social
        val token = body<AllianceJoinRequest>().invite_token.orEmpty().trim()
        val (a, who) = s.invites[token]?.takeIf { it.first in s.alliances } ?: fail("INVALID_TOKEN", "Die Einladung ist ungültig oder abgelaufen.")
        if (who !== me) fail("INVALID_TOKEN", "Diese Einladung gilt für einen anderen Spieler.")
        if (allianceOf(me) != null) fail("VALIDATION", "Du bist bereits in einer Allianz.")
        s.invites -= token
        a.members += me
        me.allyTag = a.tag
        alliance()
    }
    post("alliance/leave") {
        val a = mine()
        a.members -= me
        me.allyTag = null
        if (a.members.isEmpty()) world.social.alliances -= a else if (a.founder === me) a.founder = a.members.first()
        alliance()
    }
    post("alliance/invite") {
        val a = mine()
        val who = world.player(body<AllianceInviteRequest>().username.orEmpty().trim()) ?: fail("NOT_FOUND", "Spieler nicht gefunden.")
        if (who in a.members) fail("VALIDATION", "${who.name} ist bereits Mitglied.")
        if (who.allyTag != null) fail("VALIDATION", "${who.name} ist bereits in einer Allianz.")
        val token = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "")
        world.social.invites[token] = a to who
        val ally = "[${a.tag}] ${esc(a.name)}"
        world.report(who, "system", "[${a.tag}] ${a.name}", "Einladung in die Allianz [${a.tag}]",
            """<span class="sm-title sm-info">Einladung: $ally</span><br>""" +
                """<span class="sm-lead"><b>${esc(me.name)}</b> lädt dich in die Allianz <b>$ally</b> ein.</span><br>""" +
                """<a href="?page=alliance&amp;invite_token=$token">Einladung annehmen</a><br>""" +
                """<span class="sm-note">Token $token · zalnoto://invite?token=$token</span>""")
        alliance()
    }
    post("alliance/kick") {
        val a = mine()
        if (a.founder !== me) fail("FORBIDDEN", "Nur der Gründer kann Mitglieder entfernen.")
        val id = body<AllianceKickRequest>().member_id
        val who = a.members.find { it.id == id } ?: fail("NOT_FOUND", "Mitglied nicht gefunden.")
        if (who === me) fail("VALIDATION", "Du kannst dich nicht selbst entfernen.")
        a.members -= who
        who.allyTag = null
        world.report(who, "system", "[${a.tag}] ${a.name}", "Aus der Allianz [${a.tag}] entfernt",
            """<span class="sm-title sm-warn">Aus der Allianz entfernt</span><br>""" +
                """<span class="sm-lead"><b>${esc(me.name)}</b> hat dich aus <b>[${a.tag}] ${esc(a.name)}</b> entfernt.</span><br>""" +
                """<a href="?page=alliance">Zur Allianz-Seite</a>""")
        alliance()
    }
    post("alliance/about") {
        val a = mine()
        if (a.founder !== me) fail("FORBIDDEN", "Nur der Gründer kann die Beschreibung ändern.")
        val about = body<AllianceAboutRequest>().about_text.orEmpty().trim()
        if (about.length > 2000) fail("VALIDATION", "Die Beschreibung ist zu lang (höchstens 2000 Zeichen).")
        a.about = about
        alliance()
    }
    post("alliance/chat") {
        val a = mine()
        a.chat += ChatLine(world.nextId(), me, text(body<AllianceChatRequest>().message, 500), world.now())
        alliance()
    }

    badgeHooks += { p, d ->
        val s = world.social
        d.copy(chat = s.chat.count { it.from !== p && it.id > (s.chatSeen[p.id] ?: 0) },
            mail = s.mails.count { it.owner === p && !it.read && it.box != "outbox" })
    }
}

private fun text(s: String?, max: Int): String {
    val t = s.orEmpty().trim()
    if (t.isEmpty()) fail("VALIDATION", "Bitte einen Text eingeben.")
    if (t.length > max) fail("VALIDATION", "Der Text ist zu lang (höchstens $max Zeichen).")
    return t
}

private fun stamp(at: Long) = STAMP.format(Instant.ofEpochSecond(at))

private fun Call.chat(since: Int?): ChatState {
    val s = world.social
    val latest = s.chat.lastOrNull()?.id ?: 0
    s.chatSeen[me.id] = latest
    val lines = if (since != null) s.chat.filter { it.id > since } else s.chat.takeLast(CHAT_KEEP)
    return ChatState(lines.map { l ->
        ChatMessage(l.id, l.from.name, l.from.name + (l.from.allyTag?.let { " [$it]" } ?: ""), l.text, stamp(l.at), l.from === me)
    }, latest)
}

private fun box(b: String?) = (b ?: "player").takeIf { it in BOXES } ?: fail("VALIDATION", "Unbekannter Ordner.")

private fun Call.mail(box: String, id: Int?): MailState {
    val mine = world.social.mails.filter { it.owner === me }
    val detail = id?.let { i -> mine.find { it.id == i } ?: fail("NOT_FOUND", "Nachricht nicht gefunden.") }
    detail?.read = true
    fun unread(b: String) = mine.count { it.box == b && !it.read }
    return MailState(box, MailUnread(unread("player"), unread("system"), unread("spy"), unread("combat"), unread("outbox")),
        mine.filter { it.box == box }.sortedByDescending { it.id }.map { it.item(false) }, detail?.item(true))
}

private fun Mail.item(full: Boolean): MailListItem {
    val plain = if (!html) body else body.replace(Regex("<[^>]+>"), " ").replace("&amp;", "&").replace("&lt;", "<")
        .replace("&gt;", ">").replace(Regex("\\s+"), " ").trim()
    return MailListItem(
        id, subject, plain.take(80), if (box == "outbox") "an $peer" else peer, stamp(at), read, from == null,
        plain.takeIf { full }, body.takeIf { full && html }, html, box == "combat", box.takeIf { it == "spy" || it == "combat" },
        from != null && box == "player", from?.id ?: 0,
    )
}

private fun Call.allianceOf(p: Player) = world.social.alliances.find { p in it.members }
private fun Call.mine() = allianceOf(me) ?: fail("NOT_FOUND", "Du bist in keiner Allianz.")

private fun Call.alliance(): AllianceState {
    val a = allianceOf(me) ?: return AllianceState(permissions = AlliancePermissions(can_create = true))
    val boss = a.founder === me
    val online = world.tokens.values.toSet()
    return AllianceState(
        true, AllianceInfo(a.id, a.name, a.tag, a.about, a.founder.id),
        a.members.map { AllianceMember(it.id, it.name, if (it === a.founder) "Gründer" else "Mitglied", it.bot || it in online) },
        a.chat.takeLast(CHAT_KEEP).map { AllianceChatMessage(it.id, it.from.name, it.text, stamp(it.at), it.from === me) },
        AlliancePermissions(can_create = false, can_edit_about = boss, can_invite = true, can_kick = boss, can_leave = true),
    )
}
