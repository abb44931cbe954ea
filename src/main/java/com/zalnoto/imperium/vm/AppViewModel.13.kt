package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.AllianceChatRequest
import com.zalnoto.imperium.data.AllianceCreateRequest
import com.zalnoto.imperium.data.AllianceJoinRequest
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Alliance actions (create, join, leave and send chat), which call the API and update the game state.
class AppViewModel(app: Application) : AndroidViewModel(app) {

    private val api: StarApiService = ApiClient.create()
    private val _game = MutableStateFlow(GameUiState())

    fun allianceCreate() {
        // Name and tag are read and trimmed before the launch, so the request carries the values
        // at call time, and edits made while it runs are not sent.
        val name = _game.value.allianceCreateName.trim()
        val tag = _game.value.allianceCreateTag.trim()
        viewModelScope.launch {
            try {
                val r = api.allianceCreate(AllianceCreateRequest(name, tag))
                // Success needs both ok and non-null data. An ok response without data takes the
                // error branch and shows the fallback message.
                if (r.ok && r.data != null) {
                    // The state is read again after the call returns, so fields changed during the
                    // request are kept. The about draft falls back to an empty string when the
                    // response has no alliance.
                    _game.value = _game.value.copy(
                        content = ScreenContent.Alliance(r.data),
                        allianceAboutDraft = r.data.alliance?.about_text ?: "",
                        msg = "Allianz gegründet."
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
        val token = _game.value.allianceJoinToken.trim()
        // A blank token returns at once, with no request and no error.
        if (token.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.allianceJoin(AllianceJoinRequest(token))
                if (r.ok && r.data != null) {
                    // The token is cleared only on success, so after a failure it stays in place
                    // for a retry.
                    _game.value = _game.value.copy(
                        content = ScreenContent.Alliance(r.data),
                        allianceJoinToken = "",
                        allianceAboutDraft = r.data.alliance?.about_text ?: "",
                        msg = "Allianz beigetreten."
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
                val r = api.allianceLeave()
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        content = ScreenContent.Alliance(r.data),
                        msg = "Allianz verlassen."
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
        if (msg.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.allianceChat(AllianceChatRequest(message = msg))
                if (r.ok && r.data != null) {
                    // The draft is cleared only on success, so a failed message can be sent again
                    // unchanged.
                    _game.value = _game.value.copy(
                        content = ScreenContent.Alliance(r.data),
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

}
