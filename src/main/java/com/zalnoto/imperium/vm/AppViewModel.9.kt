package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.AgentStationRequest
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelsState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val session = SessionStore(application, "auth_session")
    private val cache = SessionStore(application, "server_cache")
    /**
     * Both lambdas run later, from inside API calls. An expired session wipes the game cache and
     * UI state and marks the user logged out. The token is the first value the session flow emits.
     */
    private val api: StarApiService = ApiClient.getService(
        onSessionExpired = {
            cache.clearGameCache()
            _game.value = GameUiState()
            _loggedIn.value = false
        },
        getToken = { session.authToken.firstOrNull() }
    )

    private val _game = MutableStateFlow(GameUiState())
    private val _loggedIn = MutableStateFlow(false)

    private fun openFleetFromTunnel(tunnel: WarptunnelLink, missionTyp: String) {
        // A target id of zero or below means there is no planet, so no request is made and no
        // error is shown.
        if (tunnel.target_planet_id <= 0) return
        viewModelScope.launch {
            try {
                val r = api.fleetContext(tunnel.target_planet_id, missionTyp)
                val b = r.data
                // Only an ok reply that has a body sets fleetCtx. Anything else becomes an error
                // message.
                if (r.ok && b != null) {
                    _game.value = _game.value.copy(fleetCtx = b)
                    return@launch
                }
                _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Flotte nicht geladen."))
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    private fun openSpyFromTunnel(tunnel: WarptunnelLink) {
        openSpyDialog(tunnel.target_gx, tunnel.target_gy, tunnel.target_gz)
    }

    // Keeps the current tunnel message when no new one is given.
    private fun applyWarptunnelState(data: WarptunnelsState, message: String? = null) {
        _game.value = _game.value.copy(
            content = ScreenContent.Warptunnel(data),
            wtMessage = message ?: _game.value.wtMessage
        )
    }

    fun openWarptunnelAgents(tunnelId: Int) {
        viewModelScope.launch {
            try {
                val r = api.warptunnelAgents(tunnelId)
                // A reply that is not ok leaves the state unchanged; only a thrown exception sets
                // error.
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(wtAgents = r.data)
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun stationWarptunnelAgents(count: Int) {
        // The tunnel id comes from the agents dialog open at call time. With no dialog open,
        // nothing is sent.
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
        // Keeps one uppercase character, e.g. "bx" becomes "B".
        _game.value = _game.value.copy(exStartRow = v.uppercase().take(1))
    }

    fun setExStartSector(v: String) {
        // Keeps up to three digits, e.g. "a12b34" becomes "123".
        _game.value = _game.value.copy(exStartSector = v.filter { it.isDigit() }.take(3))
    }

    fun setExStartCol(v: String) {
        _game.value = _game.value.copy(exStartCol = v.filter { it.isDigit() }.take(1))
    }

    /**
     * Keeps digits only, with no length limit, so "" stays empty.
     */
    fun setExStartShips(v: String) {
        _game.value = _game.value.copy(exStartShips = v.filter { it.isDigit() })
    }

    fun setExStartCount(v: String) {
        _game.value = _game.value.copy(exStartCount = v.filter { it.isDigit() })
    }

}
