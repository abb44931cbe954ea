/*
 * Drives the whole app under Robolectric, in an 800x480dp landscape window, through its start,
 * registration, email verification, Google sign-in and logout flows against GameServer. Each test
 * starts one or more AppDriver instances, types into labelled fields, clicks labelled controls and
 * waits for German UI texts. setUp resets the server and creates the account ann with password
 * geheim before every test. tearDown clears the Google account held by StandInCredentialManager
 * and closes every driver that was started. Starting a second driver in the same test checks what
 * the first one left on the device, such as a stored login token or its removal after logout.
 */
package com.zalnoto.imperium.ui

import com.zalnoto.imperium.AppDriver
import com.zalnoto.imperium.stubs.GameServer
import com.zalnoto.imperium.stubs.StandInCredentialManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app's start, the login screens, Google sign-in and logout, driven from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land", shadows = [StandInCredentialManager::class])
class StartAndLoginTest {
    @Before fun setUp() {
        GameServer.start().reset()
        GameServer.world.createPlayer("ann", "geheim")
    }

    /**
     * Keeps every driver a test starts, including the second starts that check stored state, so
     * tearDown can close them all.
     */
    private val apps = mutableListOf<AppDriver>()
    /**
     * link is an optional deep link the app is started with, as in verifyLinkActivatesAccount.
     * null starts the app normally.
     */
    private fun start(link: String? = null) = AppDriver(link).also { apps += it }

    @After fun tearDown() {
        // The account is static, so it must be reset here. Otherwise it would reach the next test,
        // and googleWithoutAccountOnDeviceShowsError needs no account on the device.
        StandInCredentialManager.account = null
        apps.forEach { it.close() }
    }

    /**
     * Fills the four registration fields in order and submits. It returns the driver so the caller
     * can chain the wait for the outcome.
     */
    private fun register(app: AppDriver, name: String, mail: String, pw: String, pw2: String) =
        app.type("Benutzername", name).type("E-Mail", mail).type("Passwort", pw).type("Wiederholen", pw2).click("Konto erstellen")

    @Test fun startWithoutTokenShowsLoginScreen() {
        val app = start().waitFor("Willkommen zurück, Commander.")
        assertTrue(app.has("Mit Google anmelden"))
        assertFalse(app.has("Command Center"))
    }

    @Test fun loginOpensShellOnComPage_andStoredTokenStartsInShell() {
        val app = start()
        // The third argument is the error text to wait for instead of the game. The failed try
        // must leave the login form usable for the second call.
        app.login("ann", "falsch", "Benutzername oder Passwort ist falsch.")
        app.login("ann", "geheim")
        assertTrue(app.has("Feindliche Flotten im Anflug"))
        assertFalse(app.has("Willkommen zurück, Commander."))
        // A second start finds the stored token and goes straight to the game.
        start().waitFor("Command Center")
    }

    @Test fun registerShowsSuccessAndErrors() {
        val app = start().click("Registrieren")
        // The server checks the password match before the name, so this try fails on the mismatch.
        // The next one fails because ann already exists from setUp.
        register(app, "bob", "bob@example.org", "pw1", "pw2").waitFor("Die Passwörter stimmen nicht überein.")
        register(app, "ann", "ann2@example.org", "pw1", "pw1").waitFor("Dieser Name ist bereits vergeben.")
        register(app, "bob", "bob@example.org", "pw1", "pw1").waitFor("Registrierung erfolgreich.")
        app.click("Zum Login").waitFor("Willkommen zurück, Commander.")
        // Not activated yet: the server refuses the login.
        app.login("bob", "pw1", "Bitte bestätige zuerst deine E-Mail-Adresse.")
    }

    @Test fun verifyLinkActivatesAccount() {
        val reg = start().click("Registrieren")
        register(reg, "bob", "bob@example.org", "pw1", "pw1").waitFor("Registrierung erfolgreich.")
        // The server keeps the activation token per user name. Reading it directly takes the place
        // of following the link in the email.
        val token = GameServer.world.verificationTokens.getValue("bob")
        val app = start("zalnoto://verify?token=$token").waitFor("E-Mail bestätigen")
        app.click("Jetzt bestätigen").waitFor("Dein Konto ist aktiviert.")
        app.login("bob", "pw1")
        // A rotation recreates the activity with the same intent: the handled link does not bring the verify panel back.
        // Robolectric's last recreate step (window focus) throws after the new activity is up.
        try { app.controller.recreate() } catch (_: NullPointerException) {}
        // Gives the recreated activity time to settle before its content is checked.
        app.idle(300)
        assertTrue(app.has("Command Center"))
        assertFalse(app.has("E-Mail bestätigen"))
    }

    @Test fun googleNewAccountEndsInShell() {
        // No account knows this email, so the server asks for a commander name instead of logging
        // in.
        StandInCredentialManager.account = "neu@example.org"
        val app = start().click("Mit Google anmelden").waitFor("Kommandanten-Name wählen")
        app.type("Kommandanten-Name", "Neuling").click("Imperium gründen").waitFor("Command Center")
        assertTrue(app.has("Neuling"))
    }

    @Test fun googleKnownEmailConfirmsPassword() {
        StandInCredentialManager.account = "ann@example.org"
        val app = start().click("Mit Google anmelden").waitFor("Konto verknüpfen")
        // A wrong password shows the normal login error and keeps the link dialog open, so the
        // retry below can type into the same field.
        app.type("Passwort von ann", "falsch").click("Verknüpfen & anmelden").waitFor("Benutzername oder Passwort ist falsch.")
        app.type("Passwort von ann", "geheim").click("Verknüpfen & anmelden").waitFor("Command Center")
    }

    @Test fun googleLinksAccountWithOtherEmail() {
        StandInCredentialManager.account = "anders@example.org"
        val app = start().click("Mit Google anmelden").click("Ich habe schon ein Konto mit anderer E-Mail")
        // The dialog's fields follow the login form's fields of the same labels.
        app.type("Benutzername", "ann", 1).type("Passwort", "geheim", 1).click("Verknüpfen").waitFor("Command Center")
        // The shell shows the linked account's name, not the Google email.
        assertTrue(app.has("ann"))
    }

    @Test fun googleWithoutAccountOnDeviceShowsError() {
        // No account is set here, because tearDown resets it, so sign-in finds none on the device.
        start().click("Mit Google anmelden").waitFor("Kein Google-Konto auf diesem Gerät gefunden.")
    }

    @Test fun logoutReturnsToLoginScreen() {
        val app = start()
        app.login("ann", "geheim")
        // ⇥ opens a confirmation first. Only the dialog's Abmelden logs out.
        app.click("⇥").waitFor("Abmelden?")
        app.click("Abmelden").waitFor("Willkommen zurück, Commander.")
        // The token is gone: the next start shows the login screen too.
        start().waitFor("Willkommen zurück, Commander.")
    }
}
