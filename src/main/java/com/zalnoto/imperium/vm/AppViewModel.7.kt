package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.RecycleRequest
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.WarptunnelBuildRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api: StarApiService

    private val _game = MutableStateFlow(GameUiState())

    fun confirmRecycle() {
        // Values are read once here, so later edits to the dialog do not change a request that is
        // already running.
        val d = _game.value.recycleDialog ?: return
        viewModelScope.launch {
            try {
                val r = api.recycleLaunch(
                    RecycleRequest(d.sector, d.y, d.z, d.count, d.speedPct)
                )
                if (r.ok) {
                    // Copies the current value after the await, not the snapshot d, so changes
                    // made meanwhile are kept. The sector is reloaded only after the dialog is
                    // closed.
                    _game.value = _game.value.copy(
                        recycleDialog = null,
                        galaxyMessage = "Recycle-Mission gestartet.",
                    )
                    loadGalaxySector(d.sector)
                } else {
                    // The dialog stays open on failure, so the same request can be sent again.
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
        // Does nothing when no dialog is open. pct is stored without clamping.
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
        // Zero or negative input becomes 1, so the count is never below 1.
        _game.value = _game.value.copy(recycleDialog = d.copy(count = n.coerceAtLeast(1)))
    }

    fun dismissGalaxyMessage() {
        _game.value = _game.value.copy(galaxyMessage = null)
    }

    fun setWtBuildRow(v: String) {
        // Keeps only the first character after uppercasing, so "ab" becomes "A".
        _game.value = _game.value.copy(wtBuildRow = v.uppercase().take(1))
    }

    fun setWtBuildSector(v: String) {
        _game.value = _game.value.copy(wtBuildSector = v.filter { it.isDigit() }.take(3))
    }

    fun setWtBuildCol(v: String) {
        _game.value = _game.value.copy(wtBuildCol = v.filter { it.isDigit() }.take(1))
    }

    fun setWtBuildBuilders(v: String) {
        // There is no length cap. Too many digits make toIntOrNull return null, which falls back
        // to 1.
        _game.value = _game.value.copy(wtBuildBuilders = v.filter { it.isDigit() })
    }

    fun warptunnelCheck() {
        viewModelScope.launch {
            val g = _game.value
            try {
                // Empty or non-numeric inputs fall back to 1.
                val r = api.warptunnelCheck(
                    WarptunnelBuildRequest(
                        row = g.wtBuildRow,
                        sector = g.wtBuildSector.toIntOrNull() ?: 1,
                        col = g.wtBuildCol.toIntOrNull() ?: 1,
                        builders = g.wtBuildBuilders.toIntOrNull() ?: 1,
                    ),
                )
                // Always builds a new state. On failure wtCheck becomes null so an earlier result
                // is not shown, and error is set. On success an existing error is kept.
                _game.value = _game.value.copy(
                    wtCheck = if (r.ok) r.data else null,
                    error = if (!r.ok) ApiClient.apiErrorMessage(r, "Prüfung fehlgeschlagen.") else _game.value.error,
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

}
