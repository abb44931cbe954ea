package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.QueueIdRequest
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.TechKeyRequest
import com.zalnoto.imperium.data.TypRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Starting a building, starting research and cancelling research. Each calls the API
// in a coroutine and updates the game state.
class AppViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val api: StarApiService

    private val _game = MutableStateFlow(GameUiState())

    fun buildingStart(typ: String) {
        // Without a current planet nothing is sent and no error is set.
        val pid = _game.value.me?.current_planet_id ?: return
        viewModelScope.launch {
            try {
                val r = api.buildingsBuild(pid, TypRequest(typ))
                if (r.ok && r.data != null) {
                    // Success needs both ok and data; ok with null data takes the error branch.
                    // The state is read again after the call, so fields changed while it ran are
                    // kept.
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Buildings(r.data),
                        snapshot = r.data.snapshot,
                    )
                } else {
                    // Screen content and snapshot stay as they were; only the error changes.
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Gebäude-Bau konnte nicht gestartet werden."),
                    )
                }
            } catch (e: retrofit2.HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Gebäude-Bau konnte nicht gestartet werden."),
                )
            } catch (e: Exception) {
                // An exception may carry no message, so a generic network text is shown instead.
                _game.value = _game.value.copy(error = e.message ?: "Netzwerkfehler.")
            }
        }
    }

    fun researchStart(techKey: String) {
        viewModelScope.launch {
            try {
                // Unlike building, this needs no current planet, so it runs even when me is null.
                val r = api.researchStart(TechKeyRequest(techKey))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Research(r.data),
                        snapshot = r.data.snapshot,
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
                    // A successful cancel shows the research screen and clears any earlier error.
                    _game.value = _game.value.copy(
                        error = null,
                        screenContent = ScreenContent.Research(r.data),
                        snapshot = r.data.snapshot,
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

}
