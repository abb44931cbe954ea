/*
 * Keeps the app's session and game UI state in one AndroidViewModel and turns user actions into
 * StarApiService calls. Login, registration, e-mail verification and deep links each drive their
 * own small StateFlows, while the game screen is one immutable GameUiState in _game that actions
 * replace with copies. Most actions launch a viewModelScope coroutine and call the API. An ok
 * reply with data swaps in new screen content or dialog state, and anything else sets an error or
 * notice. Loops poll badges and the planet snapshot while the game screen is shown, and public
 * chat while its page is open; forceLogout stops them and clears the stored token.
 */
package com.zalnoto.imperium.vm

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.AgentStationRequest
import com.zalnoto.imperium.data.AllianceAboutRequest
import com.zalnoto.imperium.data.AllianceChatRequest
import com.zalnoto.imperium.data.AllianceCreateRequest
import com.zalnoto.imperium.data.AllianceInviteRequest
import com.zalnoto.imperium.data.AllianceJoinRequest
import com.zalnoto.imperium.data.AllianceKickRequest
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.ChatSendRequest
import com.zalnoto.imperium.data.CombatSimFormDto
import com.zalnoto.imperium.data.CombatSimResult
import com.zalnoto.imperium.data.CombatSimulateRequest
import com.zalnoto.imperium.data.CoordsRequest
import com.zalnoto.imperium.data.ExpeditionStartRequest
import com.zalnoto.imperium.data.FleetLaunchRequest
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.GalaxyState
import com.zalnoto.imperium.data.GoogleLoginRequest
import com.zalnoto.imperium.data.LoginRequest
import com.zalnoto.imperium.data.MailDeleteRequest
import com.zalnoto.imperium.data.MailMarkReadRequest
import com.zalnoto.imperium.data.MailSendRequest
import com.zalnoto.imperium.data.MailState
import com.zalnoto.imperium.data.PlanetIdRequest
import com.zalnoto.imperium.data.PlanetReorderRequest
import com.zalnoto.imperium.data.PlanetsData
import com.zalnoto.imperium.data.QueueIdRequest
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.data.RecycleRequest
import com.zalnoto.imperium.data.RegisterRequest
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.SpyRequest
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.TechKeyRequest
import com.zalnoto.imperium.data.TokenStore
import com.zalnoto.imperium.data.TypAmountRequest
import com.zalnoto.imperium.data.TypRequest
import com.zalnoto.imperium.data.VerifyRequest
import com.zalnoto.imperium.data.WarptunnelBuildRequest
import com.zalnoto.imperium.data.WarptunnelDismantleRequest
import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelMarkKnownRequest
import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.data.WorkersRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Single entry point for login flow, token persistence and game data loading.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Persists the session token and username. The token also picks the first screen and is handed
     * to the API client through a lambda, so the client reads the current value rather than a copy
     * taken at construction.
     */
    private val tokenStore = TokenStore(application)
    // Plain prefs for UI state (e.g. the 3D-galaxy toggle).
    private val uiPrefs = application.getSharedPreferences("si_ui", Context.MODE_PRIVATE)
    /**
     * The token lambda reads tokenStore.token each time it is invoked, so a token saved by login
     * or cleared by forceLogout takes effect without rebuilding the client.
     */
    internal val api: StarApiService = ApiClient.create { tokenStore.token }

    /**
     * This only chooses the first screen. Afterwards the screen changes through login,
     * loginWithGoogle, handleDeepLink and forceLogout.
     */
    private val _screen = MutableStateFlow(
        // A persisted token opens the game screen directly instead of Login.
        if (tokenStore.token != null) AppScreen.Game else AppScreen.Login
    )
    val screen: StateFlow<AppScreen> = _screen.asStateFlow()

    /**
     * Shared by the password login, by loginWithGoogle failures when no Google step is open, and
     * by googleError; forceLogout resets it to null.
     */
    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    /**
     * True while a login or loginWithGoogle coroutine runs. Both reset it in finally, so it drops
     * back to false even when the call throws.
     */
    private val _loginLoading = MutableStateFlow(false)
    val loginLoading: StateFlow<Boolean> = _loginLoading.asStateFlow()

    // Current step of the Google login flow.
    private val _googleStep = MutableStateFlow<GoogleStep?>(null)
    /**
     * Null while no Google step dialog is open. A GoogleStep keeps the id token so the follow-up
     * loginWithGoogle call can send it again with the chosen username or password.
     */
    val googleStep: StateFlow<GoogleStep?> = _googleStep.asStateFlow()

    /**
     * Holds all game-screen state in one immutable object. Writers replace it with a copy of the
     * current value, so fields they do not name survive. Only galaxy3d is seeded from preferences;
     * galaxy3dUnavailable is not persisted.
     */
    internal val _game = MutableStateFlow(
        GameUiState(
            galaxy3d = uiPrefs.getBoolean("galaxy3d", true),
        )
    )
    val game: StateFlow<GameUiState> = _game.asStateFlow()

    // History of visited nav pages.
    private val navBackStack = ArrayDeque<String>()

    /** Nav keys that have a native screen; any other key shows a placeholder. */
    internal val economyPages = setOf("com", "myspace", "werft", "gebaeude", "forschung", "verteidigung")
    /**
     * Together with economyPages and the sets below, this decides in selectNav whether a page
     * loads data through loadCurrentScreen. A key found in none of them gets
     * ScreenContent.Placeholder instead.
     */
    internal val galaxyPage = "galaxy"
    internal val tunnelExpeditionPages = setOf("warptunnel", "expedition")
    internal val communicationPages = setOf("chat", "mail", "alliance")
    internal val datafeedPages = setOf("score", "combat_sim")

    // Registration flow state.
    private val _registerLoading = MutableStateFlow(false)
    val registerLoading: StateFlow<Boolean> = _registerLoading.asStateFlow()

    /**
     * register clears registerError and registerSuccess at its start, so at most one of them is
     * set when a call finishes.
     */
    private val _registerError = MutableStateFlow<String?>(null)
    val registerError: StateFlow<String?> = _registerError.asStateFlow()

    private val _registerSuccess = MutableStateFlow<String?>(null)
    val registerSuccess: StateFlow<String?> = _registerSuccess.asStateFlow()

    // Account-activation flow (email verification).
    private val _verifyToken = MutableStateFlow<String?>(null)
    /**
     * Set from the verify deep link and cleared only after a successful verifyEmail, so a failed
     * attempt can be retried with the same token.
     */
    val verifyToken: StateFlow<String?> = _verifyToken.asStateFlow()

    private val _verifyLoading = MutableStateFlow(false)
    val verifyLoading: StateFlow<Boolean> = _verifyLoading.asStateFlow()

    private val _verifyError = MutableStateFlow<String?>(null)
    val verifyError: StateFlow<String?> = _verifyError.asStateFlow()

    private val _verifySuccess = MutableStateFlow<String?>(null)
    val verifySuccess: StateFlow<String?> = _verifySuccess.asStateFlow()

    // Invite token from a deep link, applied once the game screen is shown.
    private var pendingInviteToken: String? = null

    /**
     * Handles of the background loops. Each start function cancels the old job before launching a
     * new one, so at most one loop of each kind runs; loadMailScreen does the same with
     * mailLoadJob.
     */
    private var badgePollJob: kotlinx.coroutines.Job? = null
    private var snapshotPollJob: kotlinx.coroutines.Job? = null
    /**
     * In this class only refreshScreenIfQueueFinished sets this flag. While it is true that method
     * returns at once, so an expired queue leads to a single silent reload rather than one per
     * polling tick.
     */
    internal var queueRefreshPending: Boolean = false // guard: evita reload burst quando una coda scade
    private var mailLoadJob: kotlinx.coroutines.Job? = null
    private var chatPollJob: kotlinx.coroutines.Job? = null
    private var wasBackgrounded: Boolean = false // true dopo `setForeground(false)`: decide se riprendere in foreground

    init {
        // Restore stored session automatically on startup; a failing token
        // read counts as no stored session.
        val hasToken = try {
            tokenStore.token != null
        } catch (_: Exception) {
            false
        }
        // With a stored session the game load and badge polling start immediately. _screen is
        // already Game at this point, which the badge loop needs in order to keep running.
        if (hasToken) {
            loadGame()
            startBadgePolling()
        }
    }

    // ---------------------------------------------------------------------
    // Deep-link handling (zalnoto://verify, zalnoto://invite)
    // ---------------------------------------------------------------------

    fun handleDeepLink(uri: Uri?) {
        // Null URIs and any scheme other than the app's own are ignored. A host other than verify
        // or invite falls through the when without effect.
        if (uri == null || uri.scheme != "zalnoto") return
        when (uri.host) {
            "verify" -> {
                // A missing or blank token parameter is ignored. Surrounding whitespace is trimmed
                // before the token is stored.
                val token = uri.getQueryParameter("token")?.trim().orEmpty()
                if (token.isNotEmpty()) {
                    _verifyToken.value = token
                    // This switches to Login even from the game screen. The token then waits in
                    // verifyToken until verifyEmail runs.
                    _screen.value = AppScreen.Login
                }
            }
            "invite" -> {
                val token = uri.getQueryParameter("token")?.trim().orEmpty()
                if (token.isNotEmpty()) {
                    // The token stays in the private field until applyPendingInvite consumes it,
                    // so an invite received before login is acted on once the session starts.
                    pendingInviteToken = token
                    // Apply right away if the game screen is up; otherwise
                    // keep the token until login.
                    if (_screen.value == AppScreen.Game) {
                        applyPendingInvite()
                    } else {
                        // Outside the game screen the token is also copied into GameUiState so the
                        // UI can read it. The private field stays set for applyPendingInvite after
                        // login.
                        _game.value = _game.value.copy(pendingInviteToken = token)
                    }
                }
            }
        }
    }

    private fun applyPendingInvite() {
        // The field is cleared before navigating, so the invite applies only once: login and
        // loadGame both call this, and the later call finds null and returns.
        val token = pendingInviteToken ?: return
        pendingInviteToken = null
        _game.value = _game.value.copy(pendingInviteToken = token)
        // Selecting the alliance page pushes the current page onto the back stack and starts the
        // alliance load.
        selectNav("alliance")
    }

    fun verifyEmail() {
        // No request is sent when verifyToken is null or blank after trimming.
        val token = _verifyToken.value?.trim().orEmpty()
        if (token.isEmpty()) return

        viewModelScope.launch {
            // All three feedback values are reset before the request, so an earlier result is not
            // shown while the request runs.
            _verifyLoading.value = true
            _verifyError.value = null
            _verifySuccess.value = null
            try {
                val r = api.verifyEmail(VerifyRequest(token))
                if (r.ok && r.data != null) {
                    _verifySuccess.value = r.data.message
                    // Clearing the token on success turns a repeated call into a no-op.
                    _verifyToken.value = null
                } else {
                    _verifyError.value = ApiClient.apiErrorMessage(r, "Aktivierung fehlgeschlagen.")
                }
            } catch (e: Exception) {
                // Any thrown exception, network or HTTP, shows its own message, or a generic
                // network text when that message is null.
                _verifyError.value = e.message ?: "Netzwerkfehler."
            } finally {
                _verifyLoading.value = false
            }
        }
    }

    /** Clear verification feedback. */
    fun clearVerifyFeedback() {
        _verifyError.value = null
        _verifySuccess.value = null
    }

    fun login(username: String, password: String) {
        viewModelScope.launch {
            _loginLoading.value = true
            _loginError.value = null
            try {
                // Only the username is trimmed; the password is sent exactly as typed.
                val r = api.login(LoginRequest(username.trim(), password))
                if (r.ok && r.data != null) {
                    // The token is saved first because the API client's token lambda has to see it
                    // for the requests that loadGame sends.
                    tokenStore.saveToken(r.data.token, r.data.username)
                    // The screen has to be Game before startBadgePolling runs, because its loop
                    // checks _screen and would end at once otherwise. The snapshot loop started by
                    // loadGame checks the same condition.
                    _screen.value = AppScreen.Game
                    loadGame()
                    startBadgePolling()
                    applyPendingInvite()
                } else {
                    _loginError.value = ApiClient.apiErrorMessage(r, "Login fehlgeschlagen.")
                }
            } catch (e: Exception) {
                _loginError.value = e.message ?: "Netzwerkfehler."
            } finally {
                _loginLoading.value = false
            }
        }
    }

    fun loginWithGoogle(idToken: String, username: String? = null, password: String? = null, linkUsername: String? = null) {
        viewModelScope.launch {
            _loginLoading.value = true
            _loginError.value = null
            // Drops the error of an open Google step but keeps the step itself, so the dialog
            // stays up while the retry runs.
            _googleStep.value = _googleStep.value?.copy(error = null)
            try {
                val resp = api.googleLogin(
                    GoogleLoginRequest(
                        id_token = idToken,
                        username = username?.trim(),
                        password = password,
                        link_username = linkUsername?.trim(),
                    )
                )
                val d = resp.data
                if (resp.ok && d != null) {
                    // A reply leads to one of three outcomes. A done step with a token finishes
                    // like the password login. confirm_password asks the user to confirm an
                    // existing account. Any other step, an unknown one included, is shown as the
                    // new-account step with the server's username suggestion.
                    if (d.step == "done" && d.token != null) {
                        _googleStep.value = null
                        // A missing username is stored as an empty string.
                        tokenStore.saveToken(d.token, d.username ?: "")
                        _screen.value = AppScreen.Game
                        loadGame()
                        startBadgePolling()
                        applyPendingInvite()
                    } else if (d.step == "confirm_password") {
                        _googleStep.value = GoogleStep(idToken, "confirm", d.email ?: "", d.username ?: "")
                    } else {
                        _googleStep.value = GoogleStep(idToken, "new", d.email ?: "", d.suggestion ?: "")
                    }
                } else {
                    // apiErrorMessage can yield null; the elvis operator turns that into an empty
                    // message.
                    showGoogleError(ApiClient.apiErrorMessage(resp, "Google-Anmeldung fehlgeschlagen.") ?: "")
                }
            } catch (e: retrofit2.HttpException) {
                showGoogleError(ApiClient.httpErrorMessage(e, "Google-Anmeldung fehlgeschlagen."))
            } catch (e: Exception) {
                showGoogleError(e.message ?: "Netzwerkfehler.")
            } finally {
                _loginLoading.value = false
            }
        }
    }

    /**
     * Errors go into the open Google step so that its dialog shows them. With no step open they
     * appear in loginError on the login form.
     */
    private fun showGoogleError(message: String) {
        val step = _googleStep.value
        if (step != null) _googleStep.value = step.copy(error = message)
        else _loginError.value = message
    }
    /**
     * Sets loginError directly and bypasses any open Google step.
     */
    fun googleError(message: String) { _loginError.value = message }
    /**
     * Closes the Google step dialog without sending anything to the server.
     */
    fun cancelGoogle() { _googleStep.value = null }

    fun loadGame() {
        // The back stack is cleared before the coroutine starts, so a reload after login or resume
        // begins with empty history.
        navBackStack.clear()
        viewModelScope.launch {
            // error is reset here and isLoading is cleared in finally, which also runs after the
            // early return@launch paths below.
            _game.value = _game.value.copy(isLoading = true, error = null)
            try {
                val meResp = api.me()
                // A failed profile call logs out only for the UNAUTHORIZED or SESSION_EXPIRED
                // codes. Any other failure ends the load with no error set.
                if (!meResp.ok || meResp.data == null) {
                    handleAuthError(meResp.error?.code)
                    return@launch
                }
                val me = meResp.data
                // Even an ok reply can report an expired session; that logs out before any further
                // call is made.
                if (me.session_expired) {
                    forceLogout()
                    return@launch
                }
                // Planets and badges are fetched one after the other. A non-ok reply for either
                // stores null instead of aborting, but a thrown exception skips the rest and shows
                // its message.
                val planetsResp = api.planets()
                val badgesResp = api.navBadges()
                val planets = if (planetsResp.ok) planetsResp.data else null
                val badges = if (badgesResp.ok) badgesResp.data else null
                // me has to be in state before the calls below: refreshPlanetSnapshot and
                // loadCurrentScreen read the current planet id from _game and return early when me
                // is null.
                _game.value = _game.value.copy(
                    me = me,
                    planets = planets,
                    badges = badges,
                    galaxyHomeSector = computeGalaxyHomeSector(me.current_planet_id, planets),
                )
                refreshPlanetSnapshot()
                loadCurrentScreen()
                applyPendingInvite()
                // Snapshot polling starts only after a successful profile load. loadGame is also
                // what restarts it when the app returns to the foreground.
                startSnapshotPolling()
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            } finally {
                _game.value = _game.value.copy(isLoading = false)
            }
        }
    }

    fun loadCurrentScreen(silent: Boolean = false) {
        // Does nothing until me is loaded. The nav key and planet id are captured now and passed
        // to the suspend overload, so the load targets the page selected at call time; silent is
        // forwarded unchanged.
        val me = _game.value.me ?: return
        val pid = me.current_planet_id
        val key = _game.value.selectedNavKey
        viewModelScope.launch {
            loadCurrentScreen(silent, key, pid)
        }
    }

    /** Refresh só contadores do nav. */
    fun refreshBadges() {
        // Network exceptions end the refresh silently, so a polling loop that calls this keeps
        // running. A non-ok reply logs out only for the codes handled by handleAuthError.
        viewModelScope.launch {
            val r = try {
                api.navBadges()
            } catch (_: Exception) {
                return@launch
            }
            // The second try swallows anything thrown while the reply is applied.
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(badges = r.data)
                } else {
                    handleAuthError(r.error?.code)
                }
            } catch (_: Exception) {
            }
        }
    }

    fun selectNav(key: String, fromBack: Boolean = false) {
        // Example: moving from com to mail pushes com. A later back press pops com and calls back
        // here with fromBack true, so com is not pushed again. Selecting the page already shown
        // pushes nothing but still reloads it.
        val prev = _game.value.selectedNavKey
        if (!fromBack && key != prev) {
            navBackStack.addLast(prev)
            // History is capped at 32 entries, so the 33rd push drops the oldest page.
            while (navBackStack.size > 32) navBackStack.removeFirst()
        }
        // Navigation always closes the mail detail views. The warptunnel agent panel survives only
        // on the warptunnel page, and the selected mail only on the mail page.
        _game.value = _game.value.copy(
            selectedNavKey = key,
            wtAgents = if (key == "warptunnel") {
                _game.value.wtAgents
            } else {
                null
            },
            mailSelectedDetail = null,
            mailSelectedBattleReport = null,
            mailSelectedCombatKind = null,
            mailSelectedId = if (key == "mail") _game.value.mailSelectedId else null,
        )
        when {
            // Known keys reload their content through loadCurrentScreen. Chat polling runs only
            // while the chat page is selected and is stopped on every other page.
            key in economyPages || key == galaxyPage || key in tunnelExpeditionPages || key in communicationPages -> {
                loadCurrentScreen()
                if (key == "chat") startChatPolling() else stopChatPolling()
            }
            key in datafeedPages -> {
                loadCurrentScreen()
                if (key == "chat") startChatPolling() else stopChatPolling()
            }
            else -> {
                stopChatPolling()
                // Unknown keys load nothing and show a placeholder that carries the key.
                _game.value = _game.value.copy(
                    screenContent = ScreenContent.Placeholder(key),
                )
            }
        }
    }

    /** Handle Android system back: closes the topmost overlay or goes back one page, else requests exit. */
    fun handleBackPress(): BackPressAction {
        val g = _game.value
        // Checks run in priority order and only the first match is handled. Open drawers close
        // first, then dialogs and panels, then a shown combat result, and only after that does
        // back move through page history. Example: with the nav drawer open over a fleet dialog,
        // one press closes the drawer and a second press closes the dialog.
        when {
            g.navDrawerOpen -> {
                setNavDrawerOpen(false)
                return BackPressAction.CONSUMED
            }
            g.planetDrawerOpen -> {
                setPlanetDrawerOpen(false)
                return BackPressAction.CONSUMED
            }
            g.fleetContext != null -> {
                dismissFleetDialog()
                return BackPressAction.CONSUMED
            }
            g.colonizeDialog != null -> {
                dismissColonizeDialog()
                return BackPressAction.CONSUMED
            }
            g.spyDialog != null -> {
                dismissSpyDialog()
                return BackPressAction.CONSUMED
            }
            g.recycleDialog != null -> {
                dismissRecycleDialog()
                return BackPressAction.CONSUMED
            }
            g.galaxyActionCell != null -> {
                dismissGalaxyAction()
                return BackPressAction.CONSUMED
            }
            g.wtAgents != null -> {
                dismissWtAgents()
                return BackPressAction.CONSUMED
            }
            g.mailSelectedId != null -> {
                clearMailSelection()
                return BackPressAction.CONSUMED
            }
            g.screenContent is ScreenContent.CombatSim &&
                g.screenContent.result != null -> {
                dismissCombatResult()
                return BackPressAction.CONSUMED
            }
            // Pops the previous page and navigates with fromBack, so the page being left is not
            // pushed back on.
            navBackStack.isNotEmpty() -> {
                val prev = navBackStack.removeLast()
                selectNav(prev, fromBack = true)
                return BackPressAction.CONSUMED
            }
            else -> return BackPressAction.REQUEST_EXIT
        }
    }

    fun refreshScreen() {
        // Each of the three refreshes launches its own coroutines. They run independently and
        // finish in no fixed order.
        refreshBadges()
        refreshPlanetSnapshot()
        loadCurrentScreen()
    }

    fun register(username: String, email: String, password: String, passwordConfirm: String) {
        viewModelScope.launch {
            _registerLoading.value = true
            _registerError.value = null
            _registerSuccess.value = null
            try {
                // Username and email are trimmed. Both password fields go out as typed, so
                // comparing them is left to the server's reply.
                val r = api.register(
                    RegisterRequest(
                        username = username.trim(),
                        email = email.trim(),
                        password = password,
                        password_confirm = passwordConfirm,
                    )
                )
                if (r.ok && r.data != null) {
                    // Success only stores the server's message. The screen does not change and no
                    // token is saved.
                    _registerSuccess.value = r.data.message
                } else {
                    _registerError.value = ApiClient.apiErrorMessage(r, "Registrierung fehlgeschlagen.")
                }
            } catch (e: Exception) {
                _registerError.value = e.message ?: "Netzwerkfehler."
            } finally {
                _registerLoading.value = false
            }
        }
    }

    fun clearRegisterFeedback() {
        _registerError.value = null
        _registerSuccess.value = null
    }

    fun setScoreboardView(view: String) {
        // Each scoreboard filter setter stores its value and then reloads with all three current
        // filters.
        _game.value = _game.value.copy(scoreboardView = view)
        loadScoreboard()
    }

    fun setScoreboardDim(dim: String) {
        _game.value = _game.value.copy(scoreboardDim = dim)
        loadScoreboard()
    }

    fun setScoreboardAudience(audience: String) {
        _game.value = _game.value.copy(scoreboardAudience = audience)
        loadScoreboard()
    }

    private fun loadScoreboard() {
        // The filters are read inside the coroutine. Failures and non-ok replies leave the current
        // content unchanged and set no error.
        viewModelScope.launch {
            try {
                val g = _game.value
                val r = api.scoreboard(g.scoreboardView, g.scoreboardDim, g.scoreboardAudience)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Scoreboard(r.data),
                    )
                }
            } catch (_: Exception) {}
        }
    }

    private fun updateCombatScreen(
        form: CombatSimFormDto,
        result: CombatSimResult? = null,
    ) {
        // Applies only while the combat simulator is on screen. A null result keeps any earlier
        // result, so form edits do not hide it; dismissCombatResult is the only way to clear it.
        val sc = _game.value.screenContent
        if (sc is ScreenContent.CombatSim) {
            _game.value = _game.value.copy(
                screenContent = sc.copy(form = form, result = result ?: sc.result),
            )
        }
    }

    fun combatSetAttackerShip(col: String, count: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        // Copies the ship map and sets the count for that column, adding the key if it was absent.
        // Example: {a=3} with col b and 5 gives {a=3, b=5}.
        val ships = sc.form.attacker.ships.toMutableMap().apply { this[col] = count }
        updateCombatScreen(sc.form.copy(attacker = sc.form.attacker.copy(ships = ships)))
    }

    fun combatSetDefenderShip(col: String, count: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        val ships = sc.form.defender.ships.toMutableMap().apply { this[col] = count }
        updateCombatScreen(sc.form.copy(defender = sc.form.defender.copy(ships = ships)))
    }

    /**
     * The upgrade-level setters below follow one pattern. Each copies one side of the form with a
     * single level replaced and passes no result, so a shown result stays visible.
     */
    fun combatSetAttBio(v: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(sc.form.copy(attacker = sc.form.attacker.copy(biochemische_waffen = v)))
    }

    fun combatSetAttNano(v: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(sc.form.copy(attacker = sc.form.attacker.copy(nanoverbund_panzerung = v)))
    }

    fun combatSetAttFk(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(attacker = cur.form.attacker.copy(flotten_kommando = v)))
    }

    fun combatSetDefBio(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(biochemische_waffen = v)))
    }

    fun combatSetDefNano(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(nanoverbund_panzerung = v)))
    }

    fun combatSetDefTurm(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(turm_upgrade = v)))
    }

    fun combatSetDefDt(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(defence_tower = v)))
    }

    fun combatSetDefFk(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(flotten_kommando = v)))
    }

    fun combatSimulate() {
        // The simulator content is captured before the request. On success that captured state is
        // written back with the server's form and the result, so form edits made while the request
        // ran are replaced.
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        viewModelScope.launch {
            try {
                val r = api.combatSimulate(CombatSimulateRequest(cur.form))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = cur.copy(form = r.data.form, result = r.data),
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Simulation fehlgeschlagen."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissCombatResult() {
        // Clears only the result; the form stays as entered.
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        _game.value = _game.value.copy(
            screenContent = cur.copy(result = null),
        )
    }

    fun setGalaxySectorInput(value: String) {
        // Keeps at most three digits: 'a12b345' becomes '123'.
        _game.value =
            _game.value.copy(galaxySectorInput = value.filter { it.isDigit() }.take(3))
    }

    fun goGalaxySector() {
        // Empty input does nothing. Values outside 1..100 are clamped, so '250' loads sector 100
        // and '0' loads sector 1.
        val n = _game.value.galaxySectorInput.toIntOrNull() ?: return
        loadGalaxySector(n.coerceIn(1, 100))
    }

    fun setGalaxy3d(on: Boolean) {
        // The preference stores the user's choice even when 3D is unavailable. The state turns 3D
        // on only if galaxy3dFailed has not marked it unavailable.
        uiPrefs.edit().putBoolean("galaxy3d", on).apply()
        _game.value = _game.value.copy(
            galaxy3d = on && !_game.value.galaxy3dUnavailable,
        )
    }

    fun galaxy3dFailed(reason: String) {
        // Once 3D is marked unavailable, setGalaxy3d cannot turn it on again for this ViewModel.
        // The stored preference is left as it is.
        _game.value = _game.value.copy(
            galaxy3dUnavailable = true,
            galaxy3d = false,
        )
    }

    fun galaxySectorStep(step: Int) {
        // Only the sign of step matters: -3 goes back one sector, 2 goes forward one, and 0 does
        // nothing.
        when {
            step < 0 -> galaxySectorPrev()
            step > 0 -> galaxySectorNext()
        }
    }

    fun galaxySectorPrev() {
        val s = _game.value.galaxySector
        // At sector 1 this asks for sector 1 again, which loadGalaxySector skips when that sector
        // is already shown and idle. Swipe loads report no errors.
        loadGalaxySector((s - 1).coerceAtLeast(1), fromSwipe = true)
    }

    fun galaxySectorNext() {
        val s = _game.value.galaxySector
        // At sector 100 the clamp keeps 100, so a forward swipe at the edge requests the same
        // sector again.
        loadGalaxySector((s + 1).coerceAtMost(100), fromSwipe = true)
    }

    fun goGalaxyHomeSector() {
        // galaxyHomeSector comes from computeGalaxyHomeSector and is clamped to the valid range
        // once more here.
        val want = _game.value.galaxyHomeSector.coerceIn(1, 100)
        loadGalaxySector(want)
    }

    fun loadGalaxySector(sector: Int, fromSwipe: Boolean = false) {
        // The request is skipped when the clamped sector is already displayed and no load is
        // running. While a load is still running, a second call for the same sector goes through.
        val s = sector.coerceIn(1, 100)
        if (s == _game.value.galaxySector && _game.value.screenContent is ScreenContent.Galaxy && !_game.value.galaxySectorLoading) return
        viewModelScope.launch {
            _game.value = _game.value.copy(galaxySectorLoading = true, error = null)
            try {
                // Without a profile the planet id is 0, which fetchGalaxyData sends as no planet.
                val playerPid = _game.value.me?.current_planet_id ?: 0
                val g = fetchGalaxyData(s, playerPid)
                if (g != null) {
                    // The sector in the reply is overwritten with the requested one, and the input
                    // field is synced to it.
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Galaxy(g.copy(sector = s)),
                        galaxySector = s,
                        galaxySectorInput = s.toString(),
                    )
                } else if (!fromSwipe) {
                    // Swipe navigation fails silently; explicit navigation reports the error
                    _game.value = _game.value.copy(
                        error = "Galaxie konnte nicht geladen werden.",
                    )
                }
            } catch (e: Exception) {
                if (!fromSwipe) {
                    _game.value = _game.value.copy(
                        error = e.message ?: "Netzwerkfehler.",
                    )
                }
            } finally {
                _game.value = _game.value.copy(galaxySectorLoading = false)
            }
        }
    }

    /**
     * Sektor (1..100) des Planeten mit currentPlanetId aus der Planetenliste, sonst aus current_planet,
     * falls dessen id passt, sonst die Galaxie von current_planet; Fallback 1.
     */
    fun computeGalaxyHomeSector(currentPlanetId: Int, planets: PlanetsData?): Int {
        // Example: currentPlanetId 7, with planet 7 listed at galaxy 42, gives 42. If the list
        // lacks it but current_planet has id 7 and galaxy 42, the second step gives 42. Otherwise
        // current_planet's galaxy is used whatever its id. When every source is missing or outside
        // 1..100, the result is 1.
        val enterId = if (currentPlanetId > 0) currentPlanetId else null
        var fromServerG = 0
        if (enterId != null && planets != null) {
            val hit = planets.planets.orEmpty().find { it.id == enterId }
            val g = hit?.galaxy
            if (g != null && g in 1..100) fromServerG = g
        }
        if (fromServerG == 0 && enterId != null && planets?.current_planet?.id == enterId) {
            val g = planets?.current_planet?.galaxy
            if (g != null && g in 1..100) fromServerG = g
        }
        if (fromServerG == 0) {
            val g = planets?.current_planet?.galaxy
            if (g != null && g in 1..100) fromServerG = g
        }
        // fromServerG is either 0 or within 1..100 here, so the result always lies in 1..100.
        return maxOf(1, if (fromServerG > 0) fromServerG else 1)
    }

    internal suspend fun fetchGalaxyData(sector: Int, planId: Int): GalaxyState? {
        // Planet ids of zero or below are sent as null.
        val pid = planId.takeIf { it > 0 }
        val r = api.galaxy(sector, pid)
        // Non-ok replies and replies without data both give null. Exceptions propagate to the
        // caller.
        return if (r.ok && r.data != null) r.data else null
    }

    fun onGalaxyCellClick(cell: GalaxyCell) {
        // Opens the action choice for that cell; onGalaxyAction reads the cell back from state.
        _game.value = _game.value.copy(galaxyActionCell = cell)
    }

    fun dismissGalaxyAction() {
        _game.value = _game.value.copy(galaxyActionCell = null)
    }

    fun onGalaxyAction(action: String) {
        // The action sheet closes before branching, so an unknown action string just closes it.
        // Spy, recycle and colonize use the displayed sector plus the cell's y and z, while fleet
        // missions use the cell's planet id.
        val cell = _game.value.galaxyActionCell ?: return
        val sector = _game.value.galaxySector
        _game.value = _game.value.copy(galaxyActionCell = null)
        when (action) {
            "station" -> openFleetDialog(cell, "Stationieren")
            "transport" -> openFleetDialog(cell, "Transport")
            "attack" -> openFleetDialog(cell, "Angriff")
            "spy" -> openSpyDialog(sector, cell.y, cell.z)
            "recycle" -> openRecycleDialog(sector, cell.y, cell.z)
            "colonize" -> openColonizeDialog(sector, cell.y, cell.z)
        }
    }

    private fun openFleetDialog(cell: GalaxyCell, missionTyp: String) {
        val targetPlanetId = cell.planet_id
        // A cell whose planet id is not above zero opens nothing and reports nothing.
        if (targetPlanetId <= 0) return
        viewModelScope.launch {
            try {
                // The mission type is sent in the server's own wording and comes back inside the
                // context that launchFleet reads.
                val r = api.fleetContext(targetPlanetId, missionTyp)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(fleetContext = r.data)
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Flotte nicht geladen."))
                }
            } catch (e: Exception) {
                // e.message may be null, which leaves error null.
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissFleetDialog() {
        _game.value = _game.value.copy(fleetContext = null)
    }

    fun launchFleet(ships: Map<String, Int>, speedPct: Int) {
        // Requires an open fleet dialog. Target and mission type come from its context; ships and
        // speed come from the caller.
        val ctx = _game.value.fleetContext ?: return
        viewModelScope.launch {
            try {
                val r = api.fleetLaunch(
                    FleetLaunchRequest(
                        target_planet_id = ctx.target_planet.id,
                        mission_typ = ctx.mission_typ,
                        ships = ships,
                        flight_speed_pct = speedPct,
                    ),
                )
                // Only ok is checked; the reply's data is not used.
                if (r.ok) {
                    _game.value = _game.value.copy(
                        fleetContext = null,
                        notice = "Flotte gestartet (${ctx.mission_typ}).",
                    )
                    // Refreshes badges so the nav counters update without waiting for the next
                    // badge poll.
                    refreshBadges()
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    private fun openColonizeDialog(sector: Int, y: Int, z: Int) {
        viewModelScope.launch {
            try {
                val r = api.colonizePrecheck(sector, y, z, null)
                // The precheck result is kept in the dialog state next to the coordinates it was
                // made for.
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        colonizeDialog = ColonizeDialogState(sector, y, z, r.data),
                    )
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Kolonisierung nicht möglich."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    // Dialog flows for colonizing, spying and recycling: each one calls the API in the background
    // and updates the UI state.
    fun confirmColonize() {
        val d = _game.value.colonizeDialog ?: return
        viewModelScope.launch {
            try {
                // speedPct comes from the dialog state, as adjusted by setColonizeSpeed.
                val r = api.colonize(CoordsRequest(d.sector, d.y, d.z, d.speedPct))
                if (r.ok) {
                    _game.value = _game.value.copy(
                        galaxyMessage = "Kolonisierung gestartet.",
                        colonizeDialog = null,
                    )
                    loadGalaxySector(d.sector)
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissColonizeDialog() {
        _game.value = _game.value.copy(colonizeDialog = null)
    }

    private fun openSpyDialog(sector: Int, y: Int, z: Int) {
        viewModelScope.launch {
            try {
                val r = api.spyPreview(sector, y, z)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        spyDialog = SpyDialogState(sector, y, z, r.data),
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Spionage nicht möglich."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun confirmSpy() {
        // Needs an open spy dialog. On success the dialog closes and a galaxy message appears;
        // only badges refresh and the sector is not reloaded.
        val d = _game.value.spyDialog ?: return
        viewModelScope.launch {
            try {
                val r = api.spyLaunch(SpyRequest(d.sector, d.y, d.z, 1, d.speedPct))
                if (r.ok) {
                    _game.value = _game.value.copy(
                        galaxyMessage = "Spionage gestartet.",
                        spyDialog = null,
                    )
                    refreshBadges()
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissSpyDialog() {
        _game.value = _game.value.copy(spyDialog = null)
    }

    private fun openRecycleDialog(sector: Int, y: Int, z: Int) {
        viewModelScope.launch {
            try {
                val r = api.recyclePreview(sector, y, z, null, null)
                // The preview's count becomes the dialog's initial count, which setRecycleCount
                // can change.
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        recycleDialog = RecycleDialogState(sector, y, z, r.data, r.data.count),
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Recycle nicht möglich."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun confirmRecycle() {
        // Sends the count and speed chosen in the dialog. On success the dialog closes before the
        // sector reload is requested.
        val d = _game.value.recycleDialog ?: return
        viewModelScope.launch {
            try {
                val r = api.recycleLaunch(
                    RecycleRequest(d.sector, d.y, d.z, d.count, d.speedPct)
                )
                if (r.ok) {
                    _game.value = _game.value.copy(
                        recycleDialog = null,
                        galaxyMessage = "Recycle-Mission gestartet.",
                    )
                    loadGalaxySector(d.sector)
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissRecycleDialog() {
        _game.value = _game.value.copy(recycleDialog = null)
    }

    fun setColonizeSpeed(pct: Int) {
        // The speed setters store pct without any range check and do nothing while their dialog is
        // closed.
        val d = _game.value.colonizeDialog ?: return
        _game.value = _game.value.copy(colonizeDialog = d.copy(speedPct = pct))
    }

    fun setSpySpeed(pct: Int) {
        val d = _game.value.spyDialog ?: return
        _game.value = _game.value.copy(spyDialog = d.copy(speedPct = pct))
    }

    fun setRecycleSpeed(pct: Int) {
        val d = _game.value.recycleDialog ?: return
        _game.value = _game.value.copy(recycleDialog = d.copy(speedPct = pct))
    }

    fun setRecycleCount(n: Int) {
        val d = _game.value.recycleDialog ?: return
        // The count cannot drop below 1: 0 or -4 become 1.
        _game.value = _game.value.copy(recycleDialog = d.copy(count = n.coerceAtLeast(1)))
    }

    fun dismissGalaxyMessage() {
        _game.value = _game.value.copy(galaxyMessage = null)
    }

    fun setWtBuildRow(v: String) {
        // Keeps only the first character, upper-cased: 'b7' becomes 'B'. An empty input stays
        // empty.
        _game.value = _game.value.copy(wtBuildRow = v.uppercase().take(1))
    }

    fun setWtBuildSector(v: String) {
        // The sector takes at most three digits, the column one digit, and the builder count any
        // number of digits.
        _game.value = _game.value.copy(wtBuildSector = v.filter { it.isDigit() }.take(3))
    }

    fun setWtBuildCol(v: String) {
        _game.value = _game.value.copy(wtBuildCol = v.filter { it.isDigit() }.take(1))
    }

    fun setWtBuildBuilders(v: String) {
        _game.value = _game.value.copy(wtBuildBuilders = v.filter { it.isDigit() })
    }

    fun warptunnelCheck() {
        viewModelScope.launch {
            // The inputs are read once, when the coroutine starts.
            val g = _game.value
            try {
                // Empty or non-numeric inputs fall back to 1.
                val r = api.warptunnelCheck(
                    WarptunnelBuildRequest(
                        row = g.wtBuildRow,
                        sector = g.wtBuildSector.toIntOrNull() ?: 1,
                        col = g.wtBuildCol.toIntOrNull() ?: 1,
                        warp_builders = g.wtBuildBuilders.toIntOrNull() ?: 1,
                    ),
                )
                // Always builds a new state. On failure wtCheckResult becomes null so an earlier result
                // is not shown, and error is set. On success an existing error is kept.
                _game.value = _game.value.copy(
                    wtCheckResult = if (r.ok) r.data else null,
                    error = if (!r.ok) ApiClient.apiErrorMessage(r, "Prüfung fehlgeschlagen.") else _game.value.error,
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun warptunnelBuild() {
        viewModelScope.launch {
            try {
                // Uses the same fallbacks as warptunnelCheck: empty or non-numeric inputs are sent
                // as 1.
                val g = _game.value
                val r = api.warptunnelBuild(
                    WarptunnelBuildRequest(
                        warp_builders = g.wtBuildBuilders.toIntOrNull() ?: 1,
                        row = g.wtBuildRow,
                        sector = g.wtBuildSector.toIntOrNull() ?: 1,
                        col = g.wtBuildCol.toIntOrNull() ?: 1,
                    ),
                )
                if (r.ok) {
                    // On success the previous error is cleared and the page reloads so the new
                    // build shows up.
                    _game.value = _game.value.copy(error = null, notice = "Tunnelbau gestartet.")
                    loadCurrentScreen()
                } else _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Bau fehlgeschlagen."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelCancelBuild(queueId: Int) {
        viewModelScope.launch {
            try {
                // The cancel calls report only exceptions; a non-ok reply changes nothing on
                // screen.
                val r = api.warptunnelCancelBuild(queueId)
                if (r.ok && r.data != null) applyWarptunnelState(r.data, "Bau abgebrochen.")
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelStartDismantle(tunnelId: Int, builders: Int) {
        viewModelScope.launch {
            try {
                val r = api.warptunnelStartDismantle(tunnelId, WarptunnelDismantleRequest(builders))
                // Unlike the cancel calls, a failed dismantle reply shows an error.
                if (r.ok && r.data != null) applyWarptunnelState(r.data, "Tunnelabbau gestartet.")
                else _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Abbau fehlgeschlagen."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelCancelDismantle(queueId: Int) {
        viewModelScope.launch {
            try {
                val r = api.warptunnelCancelDismantle(queueId)
                if (r.ok && r.data != null) applyWarptunnelState(r.data, "Abbau abgebrochen.")
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelMarkKnown(tunnelId: Int, known: Boolean) {
        viewModelScope.launch {
            try {
                val r = api.warptunnelMarkKnown(tunnelId, WarptunnelMarkKnownRequest(known))
                // A null message keeps the current wtMessage.
                if (r.ok && r.data != null) applyWarptunnelState(r.data, null)
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelAction(tunnel: WarptunnelLink, actionKey: String) {
        // Unknown action keys are ignored.
        when (actionKey) {
            "spy" -> openSpyFromTunnel(tunnel)
            "attack" -> openFleetFromTunnel(tunnel, "Angriff")
            "station" -> openFleetFromTunnel(tunnel, "Stationieren")
            "transport" -> openFleetFromTunnel(tunnel, "Transport")
            "agents" -> openWarptunnelAgents(tunnel.id)
            else -> Unit
        }
    }

    private fun openFleetFromTunnel(tunnel: WarptunnelLink, missionTyp: String) {
        // A tunnel whose target planet id is not above zero opens nothing.
        if (tunnel.target_planet_id <= 0) return
        viewModelScope.launch {
            try {
                val r = api.fleetContext(tunnel.target_planet_id, missionTyp)
                val b = r.data
                // Only an ok reply that has a body sets fleetContext. Anything else becomes an error
                // message.
                if (r.ok && b != null) {
                    _game.value = _game.value.copy(fleetContext = b)
                    return@launch
                }
                _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Flotte nicht geladen."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    private fun openSpyFromTunnel(tunnel: WarptunnelLink) {
        // Reuses the galaxy spy dialog with the tunnel's target coordinates.
        openSpyDialog(tunnel.target_gx, tunnel.target_gy, tunnel.target_gz)
    }

    // Keeps the current tunnel message when no new one is given.
    private fun applyWarptunnelState(data: WarptunnelsState, message: String? = null) {
        _game.value = _game.value.copy(
            screenContent = ScreenContent.Warptunnel(data),
            wtMessage = message ?: _game.value.wtMessage
        )
    }

    fun openWarptunnelAgents(tunnelId: Int) {
        viewModelScope.launch {
            try {
                // A non-ok reply leaves the agent panel closed and sets no error. selectNav clears
                // wtAgents whenever a page other than warptunnel is selected.
                val r = api.warptunnelAgents(tunnelId)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(wtAgents = r.data)
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun stationWarptunnelAgents(count: Int) {
        // Works only while an agent panel is open. The panel's tunnel id is used, and the reply
        // refreshes the panel.
        val tunnelId = _game.value.wtAgents?.tunnel_id ?: return
        viewModelScope.launch {
            try {
                val r = api.warptunnelStationAgents(tunnelId, AgentStationRequest(count))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        wtAgents = r.data,
                        wtMessage = "Agenten stationiert."
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Stationierung fehlgeschlagen.")
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissWtAgents() {
        _game.value = _game.value.copy(wtAgents = null)
    }

    fun dismissWtMessage() {
        _game.value = _game.value.copy(wtMessage = null)
    }

    fun setExStartRow(v: String) {
        // Expedition inputs are normalised like the warptunnel ones: the row becomes one
        // upper-case letter, the sector up to three digits, the column one digit, and ships and
        // count any digits.
        _game.value = _game.value.copy(exStartRow = v.uppercase().take(1))
    }

    fun setExStartSector(v: String) {
        _game.value = _game.value.copy(exStartSector = v.filter { it.isDigit() }.take(3))
    }

    fun setExStartCol(v: String) {
        _game.value = _game.value.copy(exStartCol = v.filter { it.isDigit() }.take(1))
    }

    fun setExStartShips(v: String) {
        _game.value = _game.value.copy(exStartShips = v.filter { it.isDigit() })
    }

    fun setExStartCount(v: String) {
        _game.value = _game.value.copy(exStartCount = v.filter { it.isDigit() })
    }

    // Expedition actions: starting, cancelling, deleting archive entries
    // and paging through the expedition archive.
    fun setExStartStay(v: String) { _game.value = _game.value.copy(exStartStay = v.filter { it.isDigit() }.take(2)) }
    /**
     * The speed is stored without a range check.
     */
    fun setExStartSpeed(pct: Int) { _game.value = _game.value.copy(exStartSpeed = pct) }

    fun expeditionStart() {
        viewModelScope.launch {
            val g = _game.value
            // Values are passed positionally as row, sector, column, stay, ships, count, then
            // speed. Every numeric text field falls back to 1 when it is empty or not a number.
            val req = ExpeditionStartRequest(
                g.exStartRow, g.exStartSector.toIntOrNull() ?: 1,
                g.exStartCol.toIntOrNull() ?: 1, g.exStartStay.toIntOrNull() ?: 1,
                g.exStartShips.toIntOrNull() ?: 1, g.exStartCount.toIntOrNull() ?: 1,
                g.exStartSpeed,
            )
            // The request has its own try, so a thrown call shows its message and stops, while
            // reply handling below has a separate catch.
            val r = try {
                api.expeditionStart(req)
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message); return@launch
            }
            try {
                if (r.ok) {
                    val d = r.data
                    // A partial start reports 'started of requested', for example 2 of 5.
                    // Otherwise the started count is shown, or 0 when the reply has no data.
                    _game.value = _game.value.copy(
                        exMessage = if (d?.partial == true) {
                            "${d.started} von ${d.requested} Expeditionen gestartet."
                        } else {
                            "${d?.started ?: 0} Expedition(en) gestartet."
                        },
                    )
                    // After a start, badges refresh and the expedition page reloads.
                    refreshBadges(); loadCurrentScreen()
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun expeditionCancel(id: Int) {
        viewModelScope.launch {
            // Network failures are ignored here and leave the list as it was.
            val r = try {
                api.expeditionCancel(id)
            } catch (e: Exception) {
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        exMessage = "Expedition abgebrochen.",
                        screenContent = ScreenContent.Expedition(r.data),
                    )
                    refreshBadges()
                }
            } catch (e: Exception) {
                // UI bleibt stehen
            }
        }
    }

    fun expeditionDeleteArchive(id: Int) {
        viewModelScope.launch {
            val r = try {
                // Failures and non-ok replies leave the archive list as shown.
                api.expeditionDeleteArchive(id)
            } catch (e: Exception) {
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(screenContent = ScreenContent.Expedition(r.data))
                }
            } catch (e: Exception) {
                // Archivliste bleibt unverändert
            }
        }
    }

    fun expeditionDeleteAllArchive() {
        viewModelScope.launch {
            val r = try {
                api.expeditionDeleteAllArchive()
            } catch (e: HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Archiv konnte nicht geleert werden."),
                )
                return@launch
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = "Netzwerkfehler beim Leeren des Archivs.")
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    // Clearing the archive resets paging to the first page.
                    _game.value = _game.value.copy(
                        exArchivePage = 1,
                        screenContent = ScreenContent.Expedition(r.data),
                        exMessage = "Missions-Archiv geleert.",
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Archiv konnte nicht geleert werden."),
                    )
                }
            } catch (e: HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Archiv konnte nicht geleert werden."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = "Netzwerkfehler beim Leeren des Archivs.")
            }
        }
    }

    fun expeditionArchivePrev() {
        // The page never drops below 1. At page 1 it stays 1 and still reloads.
        val p = (_game.value.exArchivePage - 1).coerceAtLeast(1)
        _game.value = _game.value.copy(exArchivePage = p)
        loadExpeditionPage(p)
    }

    fun expeditionArchiveNext() {
        val sc = _game.value.screenContent
        // The upper bound is archive_pages from the shown data; off the expedition screen one more
        // page is allowed. Example: page 3 of 3 stays 3.
        val maxP = when (sc) {
            is ScreenContent.Expedition -> sc.data.archive_pages
            else -> _game.value.exArchivePage + 1
        }
        val p = (_game.value.exArchivePage + 1).coerceAtMost(maxP)
        _game.value = _game.value.copy(exArchivePage = p)
        loadExpeditionPage(p)
    }

    /** Lädt eine Seite der Expeditionsliste und merkt sich die angezeigte Seite. */
    private fun loadExpeditionPage(page: Int) {
        // Only an ok reply with data updates the content and the shown page. Failures are
        // swallowed.
        viewModelScope.launch {
            try {
                val r = api.expeditions(page)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Expedition(r.data),
                        expeditionShownPage = page,
                    )
                    refreshBadges()
                }
            } catch (_: Exception) {}
        }
    }

    fun dismissExMessage() { _game.value = _game.value.copy(exMessage = null) }
    // ── Chat ────────────────────────────────────────────────────────────────

    fun setChatDraft(v: String) { _game.value = _game.value.copy(chatDraft = v) }

    fun sendPublicChat() {
        // Blank drafts are not sent, and the text is trimmed before sending.
        val msg = _game.value.chatDraft.trim()
        if (msg.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.sendPublicChat(ChatSendRequest(msg))
                // The reply's chat state replaces the shown chat wholesale, and the draft is
                // cleared.
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Chat(r.data),
                        chatDraft = ""
                    )
                    refreshBadges()
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Senden fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    /** Pollt neue Nachrichten, solange der Chat-Schirm offen ist. */
    private fun startChatPolling() {
        // Cancels any running loop first so that only one polls. The loop also ends by itself once
        // another page is selected, which it checks every 3 seconds.
        chatPollJob?.cancel()
        chatPollJob = viewModelScope.launch {
            pollPublicChat() // sofort
            while (isActive && _game.value.selectedNavKey == "chat") {
                delay(3_000)
                pollPublicChat()
            }
        }
    }
    private fun stopChatPolling() { chatPollJob?.cancel(); chatPollJob = null }

    private suspend fun pollPublicChat() {
        // Does nothing off the chat page, so a poll that races with navigation does not replace
        // another page's content.
        if (_game.value.selectedNavKey != "chat") return
        val current = _game.value.screenContent
        // The shown chat's latest_id is the cursor. When it is 0, or no chat is on screen, null is
        // sent instead.
        val since = (current as? ScreenContent.Chat)?.data?.latest_id ?: 0
        try {
            val r = api.publicChat(since.takeIf { it > 0 })
            if (r.ok && r.data != null) {
                val state = _game.value.screenContent
                // The state is read again after the request because it may have changed while the
                // request ran.
                val merged = if (state is ScreenContent.Chat) {
                    // Nur neue Nachrichten an den vorhandenen Verlauf anhängen
                    val byId = state.data.messages.associateBy { it.id }
                    // Example: shown ids 1,2,3 and fetched ids 3,4 give 1,2,3,4 in id order. For a
                    // duplicate id the shown copy wins, because distinctBy keeps the first
                    // occurrence.
                    val combined = (byId.values + r.data.messages).distinctBy { it.id }
                        .sortedBy { it.id }
                    // Other fields come from the new reply, and latest_id becomes the larger of
                    // the two.
                    r.data.copy(messages = combined, latest_id = maxOf(state.data.latest_id, r.data.latest_id))
                } else r.data
                _game.value = _game.value.copy(screenContent = ScreenContent.Chat(merged))
            }
        } catch (_: Exception) { }
    }

    // ── Mail ────────────────────────────────────────────────────────────────

    fun setMailBox(box: String) {
        val cur = _game.value
        // Choosing the current box with nothing selected only reloads. Otherwise the selection is
        // cleared and an empty MailState for the new box is shown while it loads.
        if (cur.mailBox == box && cur.mailSelectedId == null) { loadMailScreen(); return }
        _game.value = _game.value.copy(
            mailBox = box, mailSelectedId = null,
            screenContent = ScreenContent.Mail(MailState(box = box))
        )
        loadMailScreen()
    }

    fun selectMail(id: Int) {
        // Keeps the box and reloads with the selection, so the detail comes from the server.
        _game.value = _game.value.copy(mailSelectedId = id)
        loadMailScreen()
    }

    fun clearMailSelection() {
        // With nothing selected this returns without reloading.
        if (_game.value.mailSelectedId == null) return
        _game.value = _game.value.copy(mailSelectedId = null)
        loadMailScreen()
    }

    fun setMailComposeReceiver(v: String) { _game.value = _game.value.copy(mailComposeReceiver = v) }
    fun setMailComposeSubject(v: String) { _game.value = _game.value.copy(mailComposeSubject = v) }
    fun setMailComposeBody(v: String) { _game.value = _game.value.copy(mailComposeBody = v) }

    // --- Mail ---------------------------------------------------------------

    private fun loadMailScreen() {
        // Cancels the previous load so that only the latest request can apply its result.
        mailLoadJob?.cancel()
        mailLoadJob = viewModelScope.launch {
            // Box and selection are captured at start. The check after the reply discards it if
            // either changed meanwhile or if the reply is for another box.
            val box = _game.value.mailBox
            val selectedId = _game.value.mailSelectedId
            try {
                val r = api.mail(box, selectedId)
                // Nur übernehmen, wenn Ordner und Auswahl sich inzwischen nicht geändert haben
                if (r.ok && r.data != null &&
                    _game.value.mailBox == box &&
                    _game.value.mailSelectedId == selectedId &&
                    r.data.box == box
                ) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Mail(r.data),
                    )
                }
            } catch (e: Exception) {
                // Ladefehler werden still ignoriert
            }
        }
    }

    fun sendMail() {
        // The compose fields are read before the coroutine starts. They are trimmed but not
        // checked for emptiness.
        val g = _game.value
        viewModelScope.launch {
            try {
                val r = api.mailSend(
                    MailSendRequest(
                        receiver_name = g.mailComposeReceiver.trim(),
                        subject = g.mailComposeSubject.trim(),
                        body = g.mailComposeBody.trim(),
                    ),
                )
                if (r.ok && r.data != null) {
                    // A sent message switches mailBox to outbox, shows the returned mail state and
                    // clears the compose fields.
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Mail(r.data),
                        mailBox = "outbox",
                        mailComposeReceiver = "",
                        mailComposeSubject = "",
                        mailComposeBody = "",
                        mailMessage = "Nachricht gesendet.",
                    )
                    refreshBadges()
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Senden fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun deleteMail(id: Int) {
        // The current box is sent with the id. The reply replaces the list and clears the
        // selection, and failures are ignored.
        val box = _game.value.mailBox
        viewModelScope.launch {
            try {
                val r = api.mailDelete(id, MailDeleteRequest(box = box))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Mail(r.data),
                        mailSelectedId = null,
                    )
                    refreshBadges()
                }
            } catch (e: Exception) {
                // Fehler beim Löschen werden still ignoriert
            }
        }
    }

    fun mailMarkAllRead() {
        // Marks the messages in the current box as read through the server; failures are ignored.
        val box = _game.value.mailBox
        viewModelScope.launch {
            try {
                val r = api.mailMarkAllRead(MailMarkReadRequest(box = box))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Mail(r.data),
                    )
                    refreshBadges()
                }
            } catch (e: Exception) {
                // Fehler beim Markieren werden still ignoriert
            }
        }
    }

    fun dismissMailMessage() {
        _game.value = _game.value.copy(mailMessage = null)
    }

    // --- Allianz-Inputs -----------------------------------------------------

    fun setAllianceCreateName(v: String) {
        _game.value = _game.value.copy(allianceCreateName = v)
    }

    fun setAllianceCreateTag(v: String) {
        // Tags are upper-cased and cut to three characters: 'abcd' becomes 'ABC'.
        _game.value = _game.value.copy(allianceCreateTag = v.uppercase().take(3))
    }

    fun setAllianceInviteUser(v: String) {
        _game.value = _game.value.copy(allianceInviteUser = v)
    }

    fun setAllianceJoinToken(v: String) {
        _game.value = _game.value.copy(allianceJoinToken = v)
    }

    fun setAllianceChatDraft(v: String) {
        _game.value = _game.value.copy(allianceChatDraft = v)
    }

    fun setAllianceAboutDraft(v: String) {
        _game.value = _game.value.copy(allianceAboutDraft = v)
    }

    fun dismissAllianceMessage() {
        _game.value = _game.value.copy(allianceMessage = null)
    }

    // Alliance actions (create, join, leave and send chat), which call the API and update the game state.
    fun allianceCreate() {
        // Name and tag are trimmed and sent even when empty.
        val name = _game.value.allianceCreateName.trim()
        val tag = _game.value.allianceCreateTag.trim()
        viewModelScope.launch {
            try {
                val r = api.allianceCreate(AllianceCreateRequest(name, tag))
                if (r.ok && r.data != null) {
                    // The about draft is reset from the returned alliance, or to empty when the
                    // reply has none.
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Alliance(r.data),
                        allianceAboutDraft = r.data.alliance?.about_text ?: "",
                        allianceMessage = "Allianz gegründet."
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Gründung fehlgeschlagen.")
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(
                    error = e.message
                )
            }
        }
    }

    fun allianceJoin() {
        // An empty token after trimming sends nothing.
        val token = _game.value.allianceJoinToken.trim()
        if (token.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.allianceJoin(AllianceJoinRequest(token))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Alliance(r.data),
                        allianceJoinToken = "",
                        allianceAboutDraft = r.data.alliance?.about_text ?: "",
                        allianceMessage = "Allianz beigetreten."
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Beitritt fehlgeschlagen.")
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(
                    error = e.message
                )
            }
        }
    }

    fun allianceLeave() {
        viewModelScope.launch {
            try {
                // The request goes out at once, and the reply's alliance state replaces the
                // screen.
                val r = api.allianceLeave()
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Alliance(r.data),
                        allianceMessage = "Allianz verlassen."
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Verlassen fehlgeschlagen.")
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(
                    error = e.message
                )
            }
        }
    }

    fun allianceSendChat() {
        val msg = _game.value.allianceChatDraft.trim()
        // Blank messages are not sent. A successful reply replaces the screen and clears the
        // draft.
        if (msg.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.allianceChat(AllianceChatRequest(message = msg))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Alliance(r.data),
                        allianceChatDraft = ""
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Senden fehlgeschlagen.")
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(
                    error = e.message
                )
            }
        }
    }

    fun allianceSaveAbout() {
        viewModelScope.launch {
            try {
                // The about text is sent untrimmed and is read when the coroutine starts.
                val r = api.allianceAbout(AllianceAboutRequest(about_text = _game.value.allianceAboutDraft))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(screenContent = ScreenContent.Alliance(r.data), allianceMessage = "Profil gespeichert.")
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Speichern fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun allianceInvite() {
        val name = _game.value.allianceInviteUser.trim()
        // An empty username after trimming sends nothing. The input clears only on success.
        if (name.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.allianceInvite(AllianceInviteRequest(username = name))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(allianceInviteUser = "", screenContent = ScreenContent.Alliance(r.data), allianceMessage = "Einladung gesendet.")
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Einladung fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun allianceKick(memberId: Int) {
        viewModelScope.launch {
            try {
                // memberId is sent as given, and the reply replaces the alliance screen.
                val r = api.allianceKick(AllianceKickRequest(member_id = memberId))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(screenContent = ScreenContent.Alliance(r.data), allianceMessage = "Mitglied entfernt.")
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Kick fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun setNavDrawerOpen(open: Boolean) {
        // handleBackPress reads both drawer flags and closes an open drawer before anything else.
        _game.value = _game.value.copy(navDrawerOpen = open)
    }

    fun setPlanetDrawerOpen(open: Boolean) {
        _game.value = _game.value.copy(planetDrawerOpen = open)
    }

    fun switchPlanet(planetId: Int) {
        viewModelScope.launch {
            // isLoading is set while switching and cleared in finally.
            _game.value = _game.value.copy(isLoading = true, error = null)
            try {
                val r = api.setCurrentPlanet(PlanetIdRequest(planetId))
                if (r.ok && r.data != null) {
                    val planetsData = r.data
                    // The profile's current planet id comes from the reply, not from planetId, and
                    // the home sector is recomputed from the new planet list.
                    _game.value = _game.value.copy(
                        me = _game.value.me?.copy(current_planet_id = planetsData.current_planet_id),
                        planets = planetsData,
                        galaxyHomeSector = computeGalaxyHomeSector(planetsData.current_planet_id, planetsData),
                    )
                    // After the switch, badges and snapshot refresh, snapshot polling restarts,
                    // and the page reloads for the new planet.
                    refreshBadges()
                    refreshPlanetSnapshot()
                    startSnapshotPolling()
                    loadCurrentScreen()
                } else {
                    // Non-ok replies log out only on session error codes; other failures leave
                    // state as it was.
                    handleAuthError(r.error?.code)
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            } finally {
                _game.value = _game.value.copy(isLoading = false)
            }
        }
    }

    // ══ Planeten ═════════════════════════════════════════════════════════

    fun reorderPlanet(planetId: Int, direction: String) {
        viewModelScope.launch {
            try {
                val r = api.reorderPlanet(PlanetReorderRequest(planetId, direction))
                // direction is passed through unchecked. Failures leave the planet list unchanged.
                if (r.ok && r.data != null) _game.value = _game.value.copy(planets = r.data)
            } catch (_: Exception) {}
        }
    }

    fun cancelMission(id: Int) {
        viewModelScope.launch {
            try {
                val r = api.cancelMission(id)
                if (r.ok && r.data != null) {
                    // The reply carries Com data together with a snapshot, so planetSnapshot
                    // updates in the same copy.
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Com(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun cancelExpedition(id: Int) {
        viewModelScope.launch {
            try {
                val r = api.cancelExpedition(id)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Com(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun miningUpgrade(typ: String) {
        // Needs a loaded profile; the current planet id is read before launching.
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch {
            try {
                val r = api.miningUpgrade(pid, TypRequest(typ))
                if (r.ok && r.data != null) {
                    // On success the error is cleared, and both the mining content and the planet
                    // snapshot come from the reply.
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Mining(r.data),
                        error = null,
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Upgrade konnte nicht gestartet werden."))
                }
            } catch (e: HttpException) {
                // HTTP failures are read through httpErrorMessage; this catch has to precede the
                // generic one.
                _game.value = _game.value.copy(error = ApiClient.httpErrorMessage(e, "Upgrade konnte nicht gestartet werden."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun miningWorkers(typ: String, amount: Int, add: Boolean) {
        val pid = _game.value.me?.current_planet_id ?: return
        // Amounts are clamped to 1..999999, so 0 becomes 1 and 2000000 becomes 999999.
        val qty = amount.coerceIn(1, 999_999)
        viewModelScope.launch {
            try {
                // add picks between the 'add' and 'remove' modes sent to the server.
                val r = api.miningWorkers(pid, WorkersRequest(typ, qty, if (add) "add" else "remove"))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Mining(r.data),
                        error = null,
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Drohnen konnten nicht zugewiesen werden."))
                }
            } catch (e: HttpException) {
                _game.value = _game.value.copy(error = ApiClient.httpErrorMessage(e, "Drohnen konnten nicht zugewiesen werden."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    // Starting a building, starting research and cancelling research. Each calls the API
    // in a coroutine and updates the game state.
    fun buildingStart(typ: String) {
        // Planet-bound builds use the current planet id and do nothing when no profile is loaded.
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch {
            try {
                val r = api.buildingsBuild(pid, TypRequest(typ))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Buildings(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Gebäude-Bau konnte nicht gestartet werden."),
                    )
                }
            } catch (e: retrofit2.HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Gebäude-Bau konnte nicht gestartet werden."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun shipyardBuild(typ: String, amount: Int) {
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch {
            try {
                // amount is sent without clamping.
                val r = api.shipyardBuild(pid, TypAmountRequest(typ, amount))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Shipyard(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Schiffsbau konnte nicht gestartet werden."),
                    )
                }
            } catch (e: retrofit2.HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Schiffsbau konnte nicht gestartet werden."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun defenseBuild(typ: String, amount: Int) {
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch {
            try {
                val r = api.defenseBuild(pid, TypAmountRequest(typ, amount))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Defense(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Verteidigungsbau konnte nicht gestartet werden."),
                    )
                }
            } catch (e: retrofit2.HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Verteidigungsbau konnte nicht gestartet werden."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun researchStart(techKey: String) {
        viewModelScope.launch {
            try {
                // Research is sent without a planet id, unlike buildings, ships and defence.
                val r = api.researchStart(TechKeyRequest(techKey))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Research(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Forschung konnte nicht gestartet werden."),
                    )
                }
            } catch (e: retrofit2.HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Forschung konnte nicht gestartet werden."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun researchCancel(queueId: Int) {
        viewModelScope.launch {
            try {
                val r = api.researchCancel(QueueIdRequest(queueId))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Research(r.data),
                        planetSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Abbrechen fehlgeschlagen."),
                    )
                }
            } catch (e: retrofit2.HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Abbrechen fehlgeschlagen."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    // Scarica le risorse del pianeta; 401/403 o errori di sessione forzano il logout.
    private suspend fun fetchPlanetSnapshot(planetId: Int) {
        // Ok replies with data go through applyPlanetSnapshot. Non-ok replies log out only on
        // session codes.
        try {
            val response = api.planetSnapshot(planetId)
            if (response.ok && response.data != null) {
                applyPlanetSnapshot(response.data)
            } else {
                handleAuthError(response.error?.code)
            }
        } catch (e: HttpException) {
            // Only HTTP 401 and 403 end the session; other HTTP codes are ignored like network
            // errors.
            if (e.code() == 401 || e.code() == 403) {
                handleAuthError("UNAUTHORIZED")
            }
        } catch (e: Exception) {
            // Errori transitori ignorati: il prossimo giro di polling riprova.
        }
    }

    fun refreshPlanetSnapshot() {
        // Does nothing until me is loaded.
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch { fetchPlanetSnapshot(pid) }
    }

    private fun applyPlanetSnapshot(snapshot: ResourceSnapshot) {
        // Uses update, an atomic read-modify-write, and stamps resourcePollTick with the current
        // wall-clock time in milliseconds.
        _game.update { it.copy(planetSnapshot = snapshot, resourcePollTick = System.currentTimeMillis()) }
    }

    private fun startSnapshotPolling() {
        snapshotPollJob?.cancel()
        snapshotPollJob = viewModelScope.launch {
            // Waits briefly, 200 ms, before the first fetch.
            delay(200)
            // The loop ends on its own once the screen is no longer Game. The planet id is read
            // again on every 3-second tick, so a switch takes effect on the next tick.
            while (isActive && _screen.value == AppScreen.Game) {
                val pid = _game.value.me?.current_planet_id
                // Without a profile the fetch is skipped, but the queue check still runs.
                if (pid != null) {
                    fetchPlanetSnapshot(pid)
                }
                refreshScreenIfQueueFinished()
                delay(3000)
            }
        }
    }

    // Se una coda della schermata corrente è scaduta, ricarica la schermata in silenzio.
    private fun refreshScreenIfQueueFinished() {
        if (queueRefreshPending) return
        // now is in whole seconds, the unit it is compared with in f_unix.
        val now = System.currentTimeMillis() / 1000
        // Only these screens carry queues. Shipyard and defence prefer their queue_list and fall
        // back to the single queue when the list is null or empty.
        val queues: List<QueueInfo> = when (val c = _game.value.screenContent) {
            is ScreenContent.Mining -> listOfNotNull(c.data.queue)
            is ScreenContent.Buildings -> listOfNotNull(c.data.queue)
            is ScreenContent.Research -> listOfNotNull(c.data.queue)
            is ScreenContent.Shipyard -> c.data.queue_list.orEmpty().ifEmpty { listOfNotNull(c.data.queue) }
            is ScreenContent.Defense -> c.data.queue_list.orEmpty().ifEmpty { listOfNotNull(c.data.queue) }
            else -> emptyList()
        }
        // Un secondo di margine oltre la fine della coda.
        val finished = queues.any { queue -> queue.f_unix?.let { it + 1 <= now } ?: false }
        // Example: f_unix 1000 counts as finished from now 1001 onward, but not at 1000.
        if (!finished) return
        // The flag is set before the silent reload, so the next polling tick does not start
        // another one.
        queueRefreshPending = true
        loadCurrentScreen(true)
    }

    private fun stopSnapshotPolling() {
        snapshotPollJob?.cancel()
        snapshotPollJob = null
    }

    /**
     * Returns the resource snapshot of those screens whose data carries one. Other screens and
     * null give null.
     */
    internal fun snapshotFromContent(content: ScreenContent?): ResourceSnapshot? = when (content) {
        is ScreenContent.Com -> content.data.snapshot
        is ScreenContent.Mining -> content.data.snapshot
        is ScreenContent.Buildings -> content.data.snapshot
        is ScreenContent.Research -> content.data.snapshot
        is ScreenContent.Shipyard -> content.data.snapshot
        is ScreenContent.Defense -> content.data.snapshot
        else -> null
    }

    private fun startBadgePolling() {
        // Refreshes immediately, then every 5 seconds while the game screen is shown.
        badgePollJob?.cancel()
        badgePollJob = viewModelScope.launch {
            while (isActive && _screen.value == AppScreen.Game) {
                refreshBadges()
                delay(5000)
            }
        }
    }

    /** Foreground toggle: pausa i polling in background. */
    fun setForeground(foreground: Boolean) {
        // Loops pause only when the game screen is active, and wasBackgrounded records that. A
        // return to the foreground without an earlier pause therefore changes nothing.
        if (!foreground) {
            // Background: mettiamo in pausa i poll.
            // Solo se siamo nella schermata di gioco.
            if (_screen.value == AppScreen.Game) {
                wasBackgrounded = true
                badgePollJob?.cancel()
                stopSnapshotPolling()
                stopChatPolling()
            }
            return
        }
        // Foreground: se non eravamo in background non fare niente.
        if (!wasBackgrounded) return
        wasBackgrounded = false
        // loadGame restarts snapshot polling by itself, so only badge and chat polling are
        // restarted here.
        if (_screen.value == AppScreen.Game) {
            // Ricarica subito il gioco e riavvia i poll.
            loadGame()
            startBadgePolling()
            if (_game.value.selectedNavKey == "chat") startChatPolling()
        }
    }

    private fun handleAuthError(code: String?) {
        // Only these two codes end the session; null and every other code are ignored.
        if (code == "UNAUTHORIZED" || code == "SESSION_EXPIRED") {
            forceLogout()
        }
    }

    private fun forceLogout() {
        // The loops are cancelled before the token is cleared. Setting the screen to Login also
        // ends any loop that is still checking its condition.
        badgePollJob?.cancel(); stopSnapshotPolling(); stopChatPolling()
        mailLoadJob?.cancel()
        navBackStack.clear()
        tokenStore.clear()
        _screen.value = AppScreen.Login
        // Only galaxy3d is read again from preferences. Every other field takes its GameUiState
        // default.
        _game.value = GameUiState(
            galaxy3d = uiPrefs.getBoolean("galaxy3d", true)
        )
        // loginError is cleared so the login form opens without an old message.
        _loginError.value = null
    }

    fun logout() {
        // The server logout is best effort: any exception is ignored and the local logout runs
        // regardless.
        viewModelScope.launch {
            try {
                api.logout()
            } catch (_: Exception) {
            }
            forceLogout()
        }
    }

    /**
     * Each dismiss clears only its own message field.
     */
    fun dismissError() { _game.value = _game.value.copy(error = null) }
    fun dismissNotice() { _game.value = _game.value.copy(notice = null) }
}
