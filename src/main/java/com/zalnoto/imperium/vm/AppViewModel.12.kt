package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.MailDeleteRequest
import com.zalnoto.imperium.data.MailMarkReadRequest
import com.zalnoto.imperium.data.MailSendRequest
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api: StarApiService = ApiClient.service
    private val _game = MutableStateFlow(GameUiState())

    private var mailLoadJob: Job? = null
    // --- Mail ---------------------------------------------------------------

    private fun loadMailScreen() {
        // Cancelling the previous load keeps an older, slower response from landing after a newer
        // one when the user switches folder or mail quickly.
        mailLoadJob?.cancel()
        mailLoadJob = viewModelScope.launch {
            // Folder and selection are captured before the request so the result can be checked
            // against the state once it returns.
            val box = _game.value.mailBox
            val selectedId = _game.value.mailSelectedId
            try {
                val r = api.mail(box, selectedId)
                // Nur übernehmen, wenn Ordner und Auswahl sich inzwischen nicht geändert haben
                if (r.ok && r.data != null &&
                    _game.value.mailBox == box &&
                    _game.value.mailSelectedId == selectedId &&
                    r.data.box == box
                ) {
                    _game.value = _game.value.copy(
                        content = ScreenContent.Mail(r.data),
                    )
                }
            } catch (e: Exception) {
                // Ladefehler werden still ignoriert
            }
        }
    }

    fun sendMail() {
        // Compose fields are read when the method is called and trimmed before sending.
        val g = _game.value
        viewModelScope.launch {
            try {
                val r = api.mailSend(
                    MailSendRequest(
                        to = g.mailComposeReceiver.trim(),
                        subject = g.mailComposeSubject.trim(),
                        body = g.mailComposeBody.trim(),
                    ),
                )
                if (r.ok && r.data != null) {
                    // On success the view switches to the outbox and the compose fields are
                    // emptied.
                    _game.value = _game.value.copy(
                        content = ScreenContent.Mail(r.data),
                        mailBox = "outbox",
                        mailComposeReceiver = "",
                        mailComposeSubject = "",
                        mailComposeBody = "",
                        mailFlash = "Nachricht gesendet.",
                    )
                    // Badges are refreshed after any change that can alter mail counts.
                    refreshBadges()
                } else {
                    _game.value = _game.value.copy(pageError = ApiClient.apiErrorMessage(r, "Senden fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(pageError = e.message)
            }
        }
    }

    fun deleteMail(id: Int) {
        // The folder is read at tap time, so the delete applies to the folder the user was
        // viewing.
        val box = _game.value.mailBox
        viewModelScope.launch {
            try {
                val r = api.mailDelete(id, MailDeleteRequest(box = box))
                if (r.ok && r.data != null) {
                    // The selection is cleared because the deleted mail may have been the one
                    // selected.
                    _game.value = _game.value.copy(
                        content = ScreenContent.Mail(r.data),
                        mailSelectedId = null,
                    )
                    refreshBadges()
                }
            } catch (e: Exception) {
                // Fehler beim Löschen werden still ignoriert
            }
        }
    }

    fun mailMarkAllRead() {
        val box = _game.value.mailBox
        viewModelScope.launch {
            try {
                val r = api.mailMarkAllRead(MailMarkReadRequest(box = box))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        content = ScreenContent.Mail(r.data),
                    )
                    refreshBadges()
                }
            } catch (e: Exception) {
                // Fehler beim Markieren werden still ignoriert
            }
        }
    }

    fun dismissMailMessage() {
        // This clears the notice set after a successful send.
        _game.value = _game.value.copy(mailFlash = null)
    }

    // --- Allianz-Inputs -----------------------------------------------------

    fun setAllianceCreateName(v: String) {
        _game.value = _game.value.copy(allianceCreateName = v)
    }

    fun setAllianceCreateTag(v: String) {
        // Uppercasing happens before trimming to three characters, so the limit holds even when
        // uppercasing lengthens the text; "abcd" becomes "ABC".
        _game.value = _game.value.copy(allianceCreateTag = v.uppercase().take(3))
    }

    fun setAllianceInviteUser(v: String) {
        _game.value = _game.value.copy(allianceInviteUser = v)
    }

    fun setAllianceJoinToken(v: String) {
        _game.value = _game.value.copy(allianceJoinToken = v)
    }

    fun setAllianceChatDraft(v: String) {
        _game.value = _game.value.copy(allianceChatDraft = v)
    }

    fun setAllianceAboutDraft(v: String) {
        _game.value = _game.value.copy(allianceAboutDraft = v)
    }

    fun dismissAllianceMessage() {
        _game.value = _game.value.copy(allianceMessage = null)
    }

}
