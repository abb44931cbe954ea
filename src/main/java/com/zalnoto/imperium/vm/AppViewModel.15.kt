package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.PlanetReorderRequest
import com.zalnoto.imperium.data.TypRequest
import com.zalnoto.imperium.data.WorkersRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = ApiClient.api

    private val _game = MutableStateFlow(GameUiState())

    // ══ Planeten ═════════════════════════════════════════════════════════

    fun reorderPlanet(planetId: Int, direction: String) {
        viewModelScope.launch {
            try {
                val r = api.reorderPlanet(PlanetReorderRequest(planetId, direction))
                // Failures are silently ignored: the planet list changes only when the server
                // answers ok with data.
                if (r.ok && r.data != null) _game.value = _game.value.copy(planets = r.data)
            } catch (_: Exception) {}
        }
    }

    fun cancelMission(id: Int) {
        viewModelScope.launch {
            try {
                val r = api.cancelMission(id)
                if (r.ok && r.data != null) {
                    // The same response both replaces the current screen and updates the global
                    // snapshot, so the two stay in step.
                    _game.value = _game.value.copy(
                        screen = ScreenContent.Com(r.data),
                        globalSnapshot = r.data.snapshot,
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
                        screen = ScreenContent.Com(r.data),
                        globalSnapshot = r.data.snapshot,
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun miningUpgrade(typ: String) {
        // With no current planet nothing is sent and no error is shown.
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch {
            try {
                val r = api.miningUpgrade(pid, TypRequest(typ))
                if (r.ok && r.data != null) {
                    // A successful upgrade clears any earlier error and refreshes the global
                    // snapshot along with the mining screen.
                    _game.value = _game.value.copy(
                        screen = ScreenContent.Mining(r.data),
                        error = null,
                        globalSnapshot = r.data.snapshot,
                    )
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Upgrade konnte nicht gestartet werden."))
                }
            } catch (e: HttpException) {
                // HttpException must be caught before the general Exception, which would otherwise
                // absorb it and lose the HTTP-specific message.
                _game.value = _game.value.copy(error = ApiClient.httpErrorMessage(e, "Upgrade konnte nicht gestartet werden."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun miningWorkers(typ: String, amount: Int, add: Boolean) {
        // Without a current planet this returns before any request and leaves the error unchanged.
        val pid = _game.value.me?.current_planet_id ?: return
        // Clamps the count to 1..999,999 before sending: 0 or -5 becomes 1, and 2,000,000 becomes
        // 999,999.
        val qty = amount.coerceIn(1, 999_999)
        viewModelScope.launch {
            try {
                val r = api.miningWorkers(pid, WorkersRequest(typ, qty, if (add) "add" else "remove"))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screen = ScreenContent.Mining(r.data),
                        error = null,
                        globalSnapshot = r.data.snapshot,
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

}
