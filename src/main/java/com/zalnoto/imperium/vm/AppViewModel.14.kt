package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.AllianceAboutRequest
import com.zalnoto.imperium.data.AllianceInviteRequest
import com.zalnoto.imperium.data.AllianceKickRequest
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.PlanetIdRequest
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api: StarApiService = ApiClient.createService(application.applicationContext)

    private val _game = MutableStateFlow(GameUiState())

    fun allianceSaveAbout() {
        viewModelScope.launch {
            try {
                // Sends the draft as it is when the coroutine starts.
                val r = api.allianceAbout(AllianceAboutRequest(about = _game.value.allianceAboutDraft))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(screen = ScreenContent.Alliance(r.data), statusMessage = "Profil gespeichert.")
                } else {
                    _game.value = _game.value.copy(errorMessage = ApiClient.apiErrorMessage(r, "Speichern fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(errorMessage = e.message)
            }
        }
    }

    fun allianceInvite() {
        // A blank or whitespace-only name sends no request; surrounding spaces are stripped.
        val name = _game.value.allianceInviteUser.trim()
        if (name.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.allianceInvite(AllianceInviteRequest(username = name))
                if (r.ok && r.data != null) {
                    // The invite field is cleared only on success, so after a failure the name
                    // stays for another try.
                    _game.value = _game.value.copy(allianceInviteUser = "", screen = ScreenContent.Alliance(r.data), statusMessage = "Einladung gesendet.")
                } else {
                    _game.value = _game.value.copy(errorMessage = ApiClient.apiErrorMessage(r, "Einladung fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(errorMessage = e.message)
            }
        }
    }

    fun allianceKick(memberId: Int) {
        viewModelScope.launch {
            try {
                val r = api.allianceKick(AllianceKickRequest(userId = memberId))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(screen = ScreenContent.Alliance(r.data), statusMessage = "Mitglied entfernt.")
                } else {
                    _game.value = _game.value.copy(errorMessage = ApiClient.apiErrorMessage(r, "Kick fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(errorMessage = e.message)
            }
        }
    }

    fun setNavDrawerOpen(open: Boolean) {
        _game.value = _game.value.copy(navDrawerOpen = open)
    }

    fun setPlanetDrawerOpen(open: Boolean) {
        _game.value = _game.value.copy(planetDrawerOpen = open)
    }

    /**
     * The loading flag is raised inside the coroutine, and the finally block clears it after
     * success, failure or an exception.
     */
    fun switchPlanet(planetId: Int) {
        viewModelScope.launch {
            _game.value = _game.value.copy(loading = true, errorMessage = null)
            try {
                val r = api.setCurrentPlanet(PlanetIdRequest(planetId))
                if (r.ok && r.data != null) {
                    val planetsData = r.data
                    _game.value = _game.value.copy(
                        me = _game.value.me?.copy(activePlanetId = planetsData.current_planet_id),
                        planets = planetsData,
                        galaxyHomeSectorId = computeGalaxyHomeSector(planetsData.current_planet_id, planetsData),
                    )
                    // These refreshes run only after state holds the new planet list and active
                    // planet id, so they work on the newly chosen planet.
                    refreshBadges()
                    refreshPlanetSnapshot()
                    startSnapshotPolling()
                    loadCurrentScreen()
                } else {
                    // An unsuccessful reply goes to handleAuthError with its error code, which may
                    // be null, instead of setting a message here.
                    handleAuthError(r.error?.code)
                }
            } catch (e: Exception) {
                // Falls back to fixed text when the exception carries no message.
                _game.value = _game.value.copy(errorMessage = e.message ?: "Netzwerkfehler.")
            } finally {
                _game.value = _game.value.copy(loading = false)
            }
        }
    }
}
