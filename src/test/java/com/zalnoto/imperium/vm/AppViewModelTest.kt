/*
 * Tests AppViewModel directly, built on the Robolectric application, against GameServer. Calls
 * such as login or register only start the work: replies resume on the main looper. Each test
 * therefore pumps that looper with until before it checks the state flows screen, game, loginError
 * and the others. Persisted login state is checked through a new TokenStore on the same
 * application. tearDown cancels the view model's scope so no request from one test outlives it.
 */
package com.zalnoto.imperium.vm

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.TokenStore
import com.zalnoto.imperium.stubs.GameServer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AppViewModel as MainActivity creates it, against the stand-in game server: session, links, back press. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The view model of the running test, kept so tearDown can cancel its scope. It stays null if
     * a test built none.
     */
    private var vm: AppViewModel? = null

    @Before fun setUp() {
        GameServer.start().reset()
    }

    @After fun tearDown() {
        vm?.viewModelScope?.cancel()
    }

    private fun newVm() = AppViewModel(app).also { vm = it }

    /** Runs the main looper until [cond] holds (network replies resume on Dispatchers.Main). */
    private fun until(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // Polls against a wall-clock deadline. Each pass runs the main looper's queued tasks, then
        // sleeps 10 ms so work on other threads can post its reply. check throws
        // IllegalStateException once timeoutMs has passed with cond still false.
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Logs in and waits until the profile has arrived. It returns the same view model so calls can
     * be chained.
     */
    private fun AppViewModel.loggedIn(user: String, pw: String) = apply {
        login(user, pw)
        until { game.value.me != null }
    }

    @Test fun loginSavesTokenAndOpensGame() {
        GameServer.world.createPlayer("ann", "pw")
        val vm = newVm()
        vm.login("ann", "wrong")
        until { vm.loginError.value != null }
        assertEquals("Benutzername oder Passwort ist falsch.", vm.loginError.value)
        assertEquals(AppScreen.Login, vm.screen.value)
        // A failed login must store no token at all.
        assertNull(TokenStore(app).token)

        vm.login("ann", "pw")
        until { vm.game.value.me != null }
        assertEquals(AppScreen.Game, vm.screen.value)
        assertEquals("ann", vm.game.value.me?.username)
        assertNull(vm.loginError.value)
        val token = TokenStore(app).token
        assertNotNull(token)
        // The stored token must be one the server actually issued to ann.
        assertEquals("ann", GameServer.world.tokens[token]?.name)
    }

    @Test fun registerShowsSuccessOrTheServersError() {
        val vm = newVm()
        vm.register("bob", "bob@example.org", "pw", "other")
        until { vm.registerError.value != null }
        assertEquals("Die Passwörter stimmen nicht überein.", vm.registerError.value)
        assertNull(vm.registerSuccess.value)

        vm.register("bob", "bob@example.org", "pw", "pw")
        until { vm.registerSuccess.value != null }
        assertTrue(vm.registerSuccess.value!!.startsWith("Registrierung erfolgreich"))
        assertNull(vm.registerError.value)
        assertNotNull(GameServer.world.player("bob"))

        // A new email but the same name, so the name check is the one that fails. A successful
        // reply must also clear the earlier success text.
        vm.register("bob", "bob2@example.org", "pw", "pw")
        until { vm.registerError.value != null }
        assertEquals("Dieser Name ist bereits vergeben.", vm.registerError.value)
        assertNull(vm.registerSuccess.value)
    }

    @Test fun verifyLinkActivatesTheAccount() {
        val vm = newVm()
        vm.register("bob", "bob@example.org", "pw", "pw")
        until { vm.registerSuccess.value != null }
        val token = GameServer.world.verificationTokens.getValue("bob")

        // handleDeepLink only records the token and keeps the login screen. Nothing is sent until
        // verifyEmail.
        vm.handleDeepLink(Uri.parse("zalnoto://verify?token=$token"))
        assertEquals(token, vm.verifyToken.value)
        assertEquals(AppScreen.Login, vm.screen.value)
        vm.verifyEmail()
        until { vm.verifySuccess.value != null }
        assertNull(vm.verifyError.value)
        // The token is cleared once verification succeeds, so the verify panel does not come back.
        assertNull(vm.verifyToken.value)
        assertTrue(GameServer.world.player("bob")!!.verified)

        vm.loggedIn("bob", "pw")
        assertEquals(AppScreen.Game, vm.screen.value)
    }

    @Test fun inviteLinkBeforeLoginOpensAllianceAfterLogin() {
        GameServer.world.createPlayer("ann", "pw")
        val vm = newVm()
        vm.handleDeepLink(Uri.parse("zalnoto://invite?token=X42"))
        assertEquals(AppScreen.Login, vm.screen.value)
        // An invite seen before login is held in game state. It survives the login, which then
        // opens the alliance page.
        assertEquals("X42", vm.game.value.pendingInviteToken)

        vm.login("ann", "pw")
        until { vm.game.value.screenContent is ScreenContent.Alliance }
        assertEquals(AppScreen.Game, vm.screen.value)
        assertEquals("alliance", vm.game.value.selectedNavKey)
        assertEquals("X42", vm.game.value.pendingInviteToken)
    }

    @Test fun storedTokenStartsInTheLoadedGame() {
        val token = GameServer.world.createPlayer("ann", "pw")
        TokenStore(app).saveToken(token, "ann")
        val vm = newVm()
        // The screen is Game straight after construction, before any reply, because a token was
        // already stored.
        assertEquals(AppScreen.Game, vm.screen.value)
        until { vm.game.value.me != null && vm.game.value.badges != null }
        val g = vm.game.value
        assertEquals("ann", g.me?.username)
        // The two planets and the one incoming attack come from the world GameServer builds for a
        // new player.
        assertEquals(2, g.planets?.planets?.size)
        assertEquals(2, g.badges?.planet_count)
        assertEquals(1, g.badges?.com_incoming_attack_count)
    }

    @Test fun unauthorizedReplyForcesLogout() {
        GameServer.world.createPlayer("ann", "pw")
        val vm = newVm().loggedIn("ann", "pw")
        // With the server's tokens gone, the next authorised request is refused. The view model
        // must then log out and delete the stored token.
        GameServer.world.tokens.clear()
        vm.refreshBadges()
        until { vm.screen.value == AppScreen.Login }
        assertNull(TokenStore(app).token)
        assertNull(vm.game.value.me)
    }

    @Test fun pageLoadThatIsCancelledOrLateLeavesTheScreenAlone() {
        GameServer.world.createPlayer("ann", "pw")
        val vm = newVm().loggedIn("ann", "pw")
        until { vm.game.value.screenContent is ScreenContent.Com }
        val pid = vm.game.value.me!!.current_planet_id
        // viewModelScope dispatches on Dispatchers.Main.immediate, so this launch runs
        // synchronously up to its first suspension. That is why Loading is already set on the next
        // line.
        val cancelled = vm.viewModelScope.launch { vm.loadCurrentScreen(false, "com", pid) }
        assertEquals(ScreenContent.Loading, vm.game.value.screenContent)
        cancelled.cancel()
        until { cancelled.isCompleted }
        assertNull(vm.game.value.error)
        // Cancelling must not surface as an error, and the page is left on Loading.
        assertEquals(ScreenContent.Loading, vm.game.value.screenContent)

        // The com reply lands after the player opened the buildings page.
        vm.selectNav("gebaeude")
        until { vm.game.value.screenContent is ScreenContent.Buildings }
        // A late com reply must not replace the buildings page the player has moved to.
        val late = vm.viewModelScope.launch { vm.loadCurrentScreen(true, "com", pid) }
        until { late.isCompleted }
        assertTrue(vm.game.value.screenContent is ScreenContent.Buildings)
    }

    @Test fun backPressClosesDrawerThenDialogThenPagesThenExits() {
        GameServer.world.createPlayer("ann", "pw")
        val vm = newVm().loggedIn("ann", "pw")
        vm.selectNav("myspace")
        vm.selectNav("galaxy")
        // Opens the action dialog for an empty cell, so the back stack holds drawer, dialog and
        // two earlier pages.
        vm.onGalaxyCellClick(GalaxyCell(1, 1, "1:1:1", occupied = false))
        vm.setPlanetDrawerOpen(true)

        // Back closes the drawer first, then the cell dialog, then walks the page history galaxy →
        // myspace → com.
        assertEquals(BackPressAction.CONSUMED, vm.handleBackPress())
        assertEquals(false, vm.game.value.planetDrawerOpen)
        assertNotNull(vm.game.value.galaxyActionCell)
        assertEquals(BackPressAction.CONSUMED, vm.handleBackPress())
        assertNull(vm.game.value.galaxyActionCell)
        assertEquals("galaxy", vm.game.value.selectedNavKey)
        assertEquals(BackPressAction.CONSUMED, vm.handleBackPress())
        assertEquals("myspace", vm.game.value.selectedNavKey)
        assertEquals(BackPressAction.CONSUMED, vm.handleBackPress())
        assertEquals("com", vm.game.value.selectedNavKey)
        // On com with nothing left to close, back asks to exit and leaves the page unchanged.
        assertEquals(BackPressAction.REQUEST_EXIT, vm.handleBackPress())
        assertEquals("com", vm.game.value.selectedNavKey)
    }
}
