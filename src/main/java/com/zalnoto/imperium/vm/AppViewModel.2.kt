package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.GoogleLoginRequest
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.TokenStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val tokenStore = TokenStore(application)
    internal val api: StarApiService = ApiClient.service(session = tokenStore.session)

    private val _screen = MutableStateFlow<AppScreen>(AppScreen.Login)
    private val _loginError = MutableStateFlow<String?>(null)
    private val _loginLoading = MutableStateFlow(false)
    private val _googleStep = MutableStateFlow<GoogleStep?>(null)

    internal val _game = MutableStateFlow(GameUiState())
    private val navBackStack = ArrayDeque<String>()

    fun loginWithGoogle(idToken: String, username: String?, password: String?, linkUsername: String?) {
        viewModelScope.launch {
            _loginLoading.value = true
            _loginError.value = null
            // Only the error is cleared, so an open Google step dialog stays open across the
            // retry.
            _googleStep.value = _googleStep.value?.copy(error = null)
            try {
                val resp = api.googleLogin(
                    GoogleLoginRequest(
                        idToken = idToken,
                        username = username?.trim(),
                        password = password,
                        linkUsername = linkUsername?.trim(),
                    )
                )
                val d = resp.data
                if (resp.ok && d != null) {
                    // A "done" reply without a token falls to the last branch and is shown as a
                    // new-account step.
                    if (d.step == "done" && d.token != null) {
                        _googleStep.value = null
                        // The token is stored before loadGame, polling and the invite run, since
                        // they all call the api.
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
                    showGoogleError(ApiClient.apiErrorMessage(resp, "Google-Anmeldung fehlgeschlagen."))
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
     * Errors show in the Google step dialog while one is open, and on the login screen otherwise.
     */
    private fun showGoogleError(message: String) {
        val step = _googleStep.value
        if (step != null) _googleStep.value = step.copy(error = message)
        else _loginError.value = message
    }
    fun googleError(message: String) { _loginError.value = message }
    fun cancelGoogle() { _googleStep.value = null }

    fun loadGame() {
        // Cleared at once, before the coroutine starts, so navigation made during loading is not
        // wiped later.
        navBackStack.clear()
        viewModelScope.launch {
            _game.value = _game.value.copy(loading = true, error = null)
            try {
                val meResp = api.me()
                // A failed or empty profile reply stops here, before planets or badges are
                // requested.
                if (!meResp.ok || meResp.data == null) {
                    handleAuthError(meResp.error?.code)
                    return@launch
                }
                val me = meResp.data
                if (me.session_expired) {
                    forceLogout()
                    return@launch
                }
                val planetsResp = api.planets()
                val badgesResp = api.navBadges()
                // A failed planets or badges reply leaves that field null but does not stop the
                // load.
                val planets = if (planetsResp.ok) planetsResp.data else null
                val badges = if (badgesResp.ok) badgesResp.data else null
                _game.value = _game.value.copy(
                    me = me,
                    planets = planets,
                    navBadges = badges,
                    galaxyHomeSector = computeGalaxyHomeSector(me.current_planet_id, planets),
                )
                refreshPlanetSnapshot()
                loadCurrentScreen()
                applyPendingInvite()
                startSnapshotPolling()
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            } finally {
                // This also runs after the early returns, so loading never stays true.
                _game.value = _game.value.copy(loading = false)
            }
        }
    }

    fun loadCurrentScreen(silent: Boolean = false) {
        // Does nothing until the profile has been loaded.
        val me = _game.value.me ?: return
        val pid = me.current_planet_id
        // The key and planet id are read now, so the load uses the values from the time of the
        // call.
        val key = _game.value.selectedNavKey
        viewModelScope.launch {
            loadCurrentScreenFor(silent, key, pid)
        }
    }

}
