package com.zalnoto.imperium.vm

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.LoginRequest
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.TokenStore
import com.zalnoto.imperium.data.VerifyRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Single entry point for login flow, token persistence and game data loading.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val tokenStore = TokenStore(application)
    // Plain prefs for UI state (e.g. the 3D-galaxy toggle).
    private val uiPrefs = application.getSharedPreferences("si_ui", Context.MODE_PRIVATE)
    /**
     * The lambda reads the token on every call, so the client picks up the token saved at login
     * without being rebuilt.
     */
    internal val api: StarApiService = ApiClient.create { tokenStore.token }

    private val _screen = MutableStateFlow(
        // A persisted token opens the game screen directly instead of Login.
        if (tokenStore.token != null) AppScreen.Game else AppScreen.Login
    )
    val screen: StateFlow<AppScreen> = _screen.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    private val _loginLoading = MutableStateFlow(false)
    val loginLoading: StateFlow<Boolean> = _loginLoading.asStateFlow()

    // Current step of the Google login flow.
    private val _googleStep = MutableStateFlow<GoogleStep?>(null)
    val googleStep: StateFlow<GoogleStep?> = _googleStep.asStateFlow()

    internal val _game = MutableStateFlow(
        GameUiState(
            galaxy3dEnabled = uiPrefs.getBoolean("galaxy3d", true),
        )
    )
    val game: StateFlow<GameUiState> = _game.asStateFlow()

    // History of visited nav pages.
    private val navBackStack = ArrayDeque<String>()

    // Nav page groups.
    internal val economyPages = setOf("com", "myspace", "werft", "gebaeude", "forschung", "verteidigung")
    internal val galaxyPage = "galaxy"
    internal val phase4Pages = setOf("warptunnel", "expedition")
    internal val phase5Pages = setOf("chat", "mail", "alliance")
    internal val phase6Pages = setOf("score", "combat_sim")

    // Registration flow state.
    private val _registerLoading = MutableStateFlow(false)
    val registerLoading: StateFlow<Boolean> = _registerLoading.asStateFlow()

    private val _registerError = MutableStateFlow<String?>(null)
    val registerError: StateFlow<String?> = _registerError.asStateFlow()

    private val _registerSuccess = MutableStateFlow<String?>(null)
    val registerSuccess: StateFlow<String?> = _registerSuccess.asStateFlow()

    // Account-activation flow (email verification).
    private val _verifyToken = MutableStateFlow<String?>(null)
    val verifyToken: StateFlow<String?> = _verifyToken.asStateFlow()

    private val _verifyLoading = MutableStateFlow(false)
    val verifyLoading: StateFlow<Boolean> = _verifyLoading.asStateFlow()

    private val _verifyError = MutableStateFlow<String?>(null)
    val verifyError: StateFlow<String?> = _verifyError.asStateFlow()

    private val _verifySuccess = MutableStateFlow<String?>(null)
    val verifySuccess: StateFlow<String?> = _verifySuccess.asStateFlow()

    // Invite token from a deep link, applied once the game screen is shown.
    private var pendingInviteToken: String? = null

    private var badgePollJob: kotlinx.coroutines.Job? = null
    private var snapshotPollJob: kotlinx.coroutines.Job? = null
    internal var queueRefreshPending: Boolean = false
    private var mailLoadJob: kotlinx.coroutines.Job? = null
    private var chatPollJob: kotlinx.coroutines.Job? = null
    private var wasBackgrounded: Boolean = false

    /**
     * Runs after all property initializers, so loadGame sees the state flows above.
     */
    init {
        // Restore stored session automatically on startup; a failing token
        // read counts as no stored session.
        val hasToken = try {
            tokenStore.token != null
        } catch (_: Exception) {
            false
        }
        if (hasToken) {
            loadGame()
            startBadgePolling()
        }
    }

    // ---------------------------------------------------------------------
    // Deep-link handling (zalnoto://verify, zalnoto://invite)
    // ---------------------------------------------------------------------

    fun handleDeepLink(uri: Uri?) {
        // Other schemes and unknown hosts are ignored.
        if (uri == null || uri.scheme != "zalnoto") return
        when (uri.host) {
            "verify" -> {
                // A missing or blank token is ignored and leaves the current screen unchanged.
                val token = uri.getQueryParameter("token")?.trim().orEmpty()
                if (token.isNotEmpty()) {
                    _verifyToken.value = token
                    // Switches to Login even from the game screen, since the activation UI lives
                    // there.
                    _screen.value = AppScreen.Login
                }
            }
            "invite" -> {
                val token = uri.getQueryParameter("token")?.trim().orEmpty()
                if (token.isNotEmpty()) {
                    pendingInviteToken = token
                    // Apply right away if the game screen is up; otherwise
                    // keep the token until login.
                    if (_screen.value == AppScreen.Game) {
                        applyPendingInvite()
                    } else {
                        // Kept in both the field and the game state, so the UI can show the invite
                        // now and login can apply it later.
                        _game.value = _game.value.copy(pendingInviteToken = token)
                    }
                }
            }
        }
    }

    private fun applyPendingInvite() {
        val token = pendingInviteToken ?: return
        // Cleared before navigating so a later login or deep link does not apply the same invite
        // twice.
        pendingInviteToken = null
        _game.value = _game.value.copy(pendingInviteToken = token)
        selectNav("alliance")
    }

    fun verifyEmail() {
        val token = _verifyToken.value?.trim().orEmpty()
        // Without a token no request is sent.
        if (token.isEmpty()) return

        viewModelScope.launch {
            // Old success or error text is cleared so it never shows beside the new result.
            _verifyLoading.value = true
            _verifyError.value = null
            _verifySuccess.value = null
            try {
                val r = api.verifyEmail(VerifyRequest(token))
                if (r.ok && r.data != null) {
                    _verifySuccess.value = r.data.message
                    // Dropped only on success; after a failure the token stays so the user can
                    // retry.
                    _verifyToken.value = null
                } else {
                    _verifyError.value = ApiClient.apiErrorMessage(r, "Aktivierung fehlgeschlagen.")
                }
            } catch (e: Exception) {
                _verifyError.value = e.message ?: "Netzwerkfehler."
            } finally {
                // Reset in finally so the spinner stops after an error or exception too.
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
                    // Saved before loadGame so its requests carry the new token.
                    tokenStore.saveToken(r.data.token, r.data.username)
                    _screen.value = AppScreen.Game
                    loadGame()
                    startBadgePolling()
                    // Runs after the game screen is set and loading has started, so the alliance
                    // page opens on top of it; does nothing when no invite is pending.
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

}
