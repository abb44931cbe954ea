// Stand-in for the game server (not the real one): account endpoints — register, verify, login,
// Google sign-in, logout, profile, planet list and switch, nav badges, resource snapshot.
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.GoogleLoginData
import com.zalnoto.imperium.data.GoogleLoginRequest
import com.zalnoto.imperium.data.LoginData
import com.zalnoto.imperium.data.LoginRequest
import com.zalnoto.imperium.data.MeData
import com.zalnoto.imperium.data.NavBadgesData
import com.zalnoto.imperium.data.PlanetDetail
import com.zalnoto.imperium.data.PlanetIdRequest
import com.zalnoto.imperium.data.PlanetReorderRequest
import com.zalnoto.imperium.data.PlanetSummary
import com.zalnoto.imperium.data.PlanetsData
import com.zalnoto.imperium.data.RegisterData
import com.zalnoto.imperium.data.RegisterRequest
import com.zalnoto.imperium.data.VerifyData
import com.zalnoto.imperium.data.VerifyRequest
import java.time.Instant
import java.util.UUID

/**
 * The ID token the sign-in stand-in hands out: "stand-in-google:<email>". An email no account
 * knows asks for a commander name ("new", or a link to an account by name and password); an
 * email of an account registered with it asks for that account's password ("confirm_password");
 * once linked, the token logs in ("done").
 */
const val GOOGLE_TOKEN_PREFIX = "stand-in-google:"

private const val SESSION_SEC = 30L * 24 * 3600

internal fun GameServer.accountRoutes() {
    post("auth/register", public = true) {
        val b = body<RegisterRequest>()
        val name = b.username?.trim().orEmpty()
        val email = b.email?.trim().orEmpty()
        if (name.isEmpty() || email.isEmpty() || b.password.isNullOrEmpty()) fail("VALIDATION", "Bitte alle Felder ausfüllen.")
        if (b.password != b.password_confirm) fail("PASSWORD_MISMATCH", "Die Passwörter stimmen nicht überein.")
        if (world.player(name) != null) fail("USERNAME_TAKEN", "Dieser Name ist bereits vergeben.")
        if (world.players.any { it.email.equals(email, true) }) fail("EMAIL_TAKEN", "Diese E-Mail-Adresse wird bereits verwendet.")
        val p = world.newPlayer(name, email, b.password, verified = false, bot = false)
        // No e-mail is sent here, even though the answer reports email_sent = true: the activation
        // token only lands in world.verificationTokens under the player's name, so a test that
        // wants to verify must read it from there and pass it to auth/verify.
        world.verificationTokens[p.name] = UUID.randomUUID().toString()
        RegisterData("Registrierung erfolgreich. Wir haben dir eine E-Mail mit dem Aktivierungslink geschickt.",
            p.home.coords, email_sent = true, requires_verification = true)
    }
    post("auth/verify", public = true) {
        val token = body<VerifyRequest>().token
        val name = world.verificationTokens.entries.find { it.value == token }?.key
            ?: fail("INVALID_TOKEN", "Der Aktivierungslink ist ungültig oder abgelaufen.")
        val p = world.player(name)!!
        p.verified = true
        world.verificationTokens -= name
        VerifyData("Dein Konto ist aktiviert. Du kannst dich jetzt anmelden.", p.id)
    }
    post("auth/login", public = true) {
        val b = body<LoginRequest>()
        val p = world.player(b.username.orEmpty().trim())?.takeIf { !it.bot && it.password != null && it.password == b.password }
            ?: fail("INVALID_CREDENTIALS", "Benutzername oder Passwort ist falsch.")
        if (!p.verified) fail("NOT_VERIFIED", "Bitte bestätige zuerst deine E-Mail-Adresse.")
        LoginData(world.issueToken(p), Instant.ofEpochSecond(world.now() + SESSION_SEC).toString(), p.id, p.name, p.currentPlanetId)
    }
    post("auth/google", public = true) { google(body()) }
    post("auth/logout") {
        world.tokens -= request.getHeader("Authorization").orEmpty().removePrefix("Bearer ").trim()
        mapOf("message" to "Abgemeldet.")
    }
    get("me") {
        MeData(me.id, me.name, me.currentPlanetId, me.allyTag, user_online = world.tokens.values.toSet().size,
            expire_timestamp = world.now() + SESSION_SEC, logout_in_seconds = SESSION_SEC.toInt())
    }
    get("planets") { planetsData(me) }
    put("planets/current") {
        val id = body<PlanetIdRequest>().planet_id
        if (me.planets.none { it.id == id }) fail("NOT_FOUND", "Planet nicht gefunden.")
        me.currentPlanetId = id
        planetsData(me)
    }
    put("planets/reorder") {
        val b = body<PlanetReorderRequest>()
        val list = me.planets.sortedBy { it.sortOrder }
        val i = list.indexOfFirst { it.id == b.planet_id }.takeIf { it >= 0 } ?: fail("NOT_FOUND", "Planet nicht gefunden.")
        val j = if (b.direction == "up") i - 1 else i + 1
        if (j in list.indices) list[i].sortOrder = list[j].sortOrder.also { list[j].sortOrder = list[i].sortOrder }
        planetsData(me)
    }
    get("nav/badges") {
        val mine = world.threats.filter { it.target.owner === me }
        val base = NavBadgesData(
            planet_count = me.planets.size,
            com_incoming_attack_count = mine.count { it.typ == "attack" },
            com_incoming_fwarn_count = mine.count { it.typ == "spy" },
            com_incoming_recycle_count = mine.count { it.typ == "recycle" },
        )
        badgeHooks.fold(base) { d, hook -> hook(me, d) }
    }
    get("planets/{id}/snapshot") { planet().snapshot(world.now()) }
}

private fun Call.google(b: GoogleLoginRequest): GoogleLoginData {
    val idToken = b.id_token.orEmpty()
    val email = idToken.removePrefix(GOOGLE_TOKEN_PREFIX).takeIf { idToken.startsWith(GOOGLE_TOKEN_PREFIX) && "@" in it }
        ?: fail("INVALID_TOKEN", "Die Google-Anmeldung ist ungültig.")
    fun done(p: Player): GoogleLoginData {
        p.googleEmail = email
        p.verified = true
        return GoogleLoginData("done", world.issueToken(p), p.name, p.id, p.currentPlanetId, email = email)
    }
    fun checked(p: Player?) = p?.takeIf { !it.bot && it.password != null && it.password == b.password }
        ?: fail("INVALID_CREDENTIALS", "Benutzername oder Passwort ist falsch.")
    world.players.find { it.googleEmail == email }?.let { return done(it) }
    val linkName = b.link_username?.trim().orEmpty()
    if (linkName.isNotEmpty()) return done(checked(world.player(linkName)))
    val byMail = world.players.find { !it.bot && it.email.equals(email, true) }
    if (byMail != null) {
        return if (b.password.isNullOrEmpty()) GoogleLoginData("confirm_password", username = byMail.name, email = email)
        else done(checked(byMail))
    }
    val name = b.username?.trim().orEmpty()
    if (name.isEmpty()) {
        return GoogleLoginData("new", email = email, suggestion = email.substringBefore('@').replace(Regex("[^A-Za-z0-9_]"), ""))
    }
    if (world.player(name) != null) fail("USERNAME_TAKEN", "Dieser Name ist bereits vergeben.")
    return done(world.newPlayer(name, email, null, verified = true, bot = false))
}

private fun Planet.detail() = PlanetDetail(id, name, x, y, z, metall, kristall, tritium, drones, drones - freeDrones)

private fun planetsData(p: Player) = PlanetsData(
    p.currentPlanetId, p.home.id, p.current.detail(),
    p.planets.sortedBy { it.sortOrder }.map {
        PlanetSummary(it.id, it.name, it.x, it.y, it.z, it.sortOrder, it.metall, it.kristall, it.tritium,
            it === p.home, it.id == p.currentPlanetId)
    },
)
