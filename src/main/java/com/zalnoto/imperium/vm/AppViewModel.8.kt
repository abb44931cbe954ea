package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.WarptunnelBuildRequest
import com.zalnoto.imperium.data.WarptunnelDismantleRequest
import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelMarkKnownRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// This file shows part 8 of 18 of the AppViewModel class: the warptunnel actions that
// start, cancel and mark tunnel builds and dismantling, and dispatch tunnel actions.
// Members used here but declared in other parts:
//   fun loadCurrentScreen(forceReload: Boolean = ...)
//   private fun openFleetFromTunnel(tunnel: WarptunnelLink, missionTyp: String)
//   private fun openSpyFromTunnel(tunnel: WarptunnelLink)
//   private fun applyWarptunnelState(data: WarptunnelsState, message: String?)
//   fun openWarptunnelAgents(tunnelId: Int)
class AppViewModel(app: Application) : AndroidViewModel(app) {

    private val api: StarApiService = ApiClient.api

    private val _game = MutableStateFlow(GameUiState())

    fun warptunnelBuild() {
        viewModelScope.launch {
            try {
                val g = _game.value
                // Blank or non-numeric builder, sector and column entries fall back to 1 (so "" or
                // "x" is sent as 1), while the row text is passed on unchanged.
                val r = api.warptunnelBuild(
                    WarptunnelBuildRequest(
                        builders = g.wtBuildBuilders.toIntOrNull() ?: 1,
                        row = g.wtBuildRow,
                        sector = g.wtBuildSector.toIntOrNull() ?: 1,
                        col = g.wtBuildCol.toIntOrNull() ?: 1,
                    ),
                )
                // A successful build applies no state from the response; the screen is reloaded to
                // pick up the new queue entry.
                if (r.ok) {
                    _game.value = _game.value.copy(pageError = null, pageMessage = "Tunnelbau gestartet.")
                    loadCurrentScreen()
                } else _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Bau fehlgeschlagen."))
            } catch (e: Exception) {
                // The exception message may be null, which leaves the error field null.
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelCancelBuild(queueId: Int) {
        viewModelScope.launch {
            try {
                val r = api.warptunnelCancelBuild(queueId)
                // If the call returns ok false or no data, the state stays as it was and no error
                // is set.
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
                // An ok response without data counts as a failure and shows the fallback error
                // text.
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
                // Passing null applies the returned tunnel state without showing a page message.
                if (r.ok && r.data != null) applyWarptunnelState(r.data, null)
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun warptunnelAction(tunnel: WarptunnelLink, actionKey: String) {
        // Unrecognised action keys do nothing; the fleet mission types are passed as these exact
        // strings.
        when (actionKey) {
            "spy" -> openSpyFromTunnel(tunnel)
            "attack" -> openFleetFromTunnel(tunnel, "Angriff")
            "station" -> openFleetFromTunnel(tunnel, "Stationieren")
            "transport" -> openFleetFromTunnel(tunnel, "Transport")
            "agents" -> openWarptunnelAgents(tunnel.id)
            else -> Unit
        }
    }

}
