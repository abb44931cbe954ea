package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.CoordsRequest
import com.zalnoto.imperium.data.SpyRequest
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Dialog flows for colonizing, spying and recycling: each one calls the API in the background
// and updates the UI state.
class AppViewModel(app: Application) : AndroidViewModel(app) {
    private val api: StarApiService = ApiClient.create(app)
    private val _game = MutableStateFlow(GameUiState())

    fun confirmColonize() {
        // The dialog is captured before launching, so the request uses these values even if the
        // dialog is dismissed or changed while it runs.
        val d = _game.value.colonizeDialog ?: return
        viewModelScope.launch {
            try {
                val r = api.colonize(CoordsRequest(d.sector, d.y, d.z, d.speedPct))
                if (r.ok) {
                    // The state is re-read when the response arrives, so changes made meanwhile to
                    // other fields are kept.
                    _game.value = _game.value.copy(
                        message = "Kolonisierung gestartet.",
                        colonizeDialog = null,
                    )
                    // Reloads the sector so the map reflects the started colonization.
                    loadGalaxySector(d.sector)
                } else {
                    // On failure the dialog stays open, so the user can retry with the same
                    // values.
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
                // The dialog opens only once preview data is present; otherwise only an error is
                // shown.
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
        val d = _game.value.spyDialog ?: return
        viewModelScope.launch {
            try {
                // Always sends a count of 1; only the speed comes from the dialog.
                val r = api.spyLaunch(SpyRequest(d.sector, d.y, d.z, 1, d.speedPct))
                if (r.ok) {
                    _game.value = _game.value.copy(
                        message = "Spionage gestartet.",
                        spyDialog = null,
                    )
                    // Refreshes the badges after a launch succeeds.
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
                if (r.ok && r.data != null) {
                    // The dialog starts with the count the preview returned.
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
}
