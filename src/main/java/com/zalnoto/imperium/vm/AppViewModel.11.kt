package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.ChatSendRequest
import com.zalnoto.imperium.data.MailState
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api: StarApiService = ApiClient.create(application)

    private val _game = MutableStateFlow(GameUiState())

    /** Lädt eine Seite der Expeditionsliste und merkt sich die angezeigte Seite. */
    private fun loadExpeditionPage(page: Int) {
        viewModelScope.launch {
            try {
                val r = api.expeditions(page)
                if (r.ok && r.data != null) {
                    // The page is remembered only after a successful load.
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Expedition(r.data),
                        expeditionShownPage = page,
                    )
                    refreshBadges()
                }
            } catch (_: Exception) {}
        }
    }

    fun dismissExMessage() { _game.value = _game.value.copy(exMessage = null) }
    // ── Chat ────────────────────────────────────────────────────────────────
    private var chatPollJob: Job? = null

    fun setChatDraft(v: String) { _game.value = _game.value.copy(chatDraft = v) }

    fun sendPublicChat() {
        val msg = _game.value.chatDraft.trim()
        if (msg.isEmpty()) return
        viewModelScope.launch {
            try {
                val r = api.sendPublicChat(ChatSendRequest(msg))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Chat(r.data),
                        chatDraft = ""
                    )
                    refreshBadges()
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Senden fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    /** Pollt neue Nachrichten, solange der Chat-Schirm offen ist. */
    private fun startChatPolling() {
        // Cancelling first keeps at most one polling loop running.
        chatPollJob?.cancel()
        chatPollJob = viewModelScope.launch {
            pollPublicChat() // sofort
            // Leaving the chat ends the loop after at most one more 3 s wait. The poll in that
            // round returns early.
            while (isActive && _game.value.selectedNavKey == "chat") {
                delay(3_000)
                pollPublicChat()
            }
        }
    }
    private fun stopChatPolling() { chatPollJob?.cancel(); chatPollJob = null }

    private suspend fun pollPublicChat() {
        if (_game.value.selectedNavKey != "chat") return
        val current = _game.value.screenContent
        // Any other screen yields 0, so the first poll after opening the chat fetches from the
        // start.
        val since = (current as? ScreenContent.Chat)?.data?.latest_id ?: 0
        try {
            // 0 is sent as null, which requests without a since cursor.
            val r = api.publicChat(since.takeIf { it > 0 })
            if (r.ok && r.data != null) {
                // The content is read again after the request, so changes made during it, such as
                // a sent message, are merged rather than overwritten.
                val state = _game.value.screenContent
                val merged = if (state is ScreenContent.Chat) {
                    // Nur neue Nachrichten an den vorhandenen Verlauf anhängen
                    val byId = state.data.messages.associateBy { it.id }
                    // Existing messages come first, so distinctBy keeps the stored copy when the
                    // server repeats an id. The result is then ordered by ascending id.
                    val combined = (byId.values + r.data.messages).distinctBy { it.id }
                        .sortedBy { it.id }
                    // The cursor never moves backwards: with a stored 42 and a response of 40,
                    // latest_id stays 42.
                    r.data.copy(messages = combined, latest_id = maxOf(state.data.latest_id, r.data.latest_id))
                } else r.data
                _game.value = _game.value.copy(screenContent = ScreenContent.Chat(merged))
            }
        } catch (_: Exception) { }
    }

    // ── Mail ────────────────────────────────────────────────────────────────

    fun setMailBox(box: String) {
        val cur = _game.value
        // Choosing the current box with no mail open only reloads and keeps the shown content.
        if (cur.mailBox == box && cur.mailSelectedId == null) { loadMailScreen(); return }
        _game.value = _game.value.copy(
            mailBox = box, mailSelectedId = null,
            screenContent = ScreenContent.Mail(MailState(box = box))
        )
        loadMailScreen()
    }

    fun selectMail(id: Int) {
        _game.value = _game.value.copy(mailSelectedId = id)
        loadMailScreen()
    }

    fun clearMailSelection() {
        if (_game.value.mailSelectedId == null) return
        _game.value = _game.value.copy(mailSelectedId = null)
        loadMailScreen()
    }

    fun setMailComposeReceiver(v: String) { _game.value = _game.value.copy(mailComposeTo = v) }
    fun setMailComposeSubject(v: String) { _game.value = _game.value.copy(mailComposeSubject = v) }
    fun setMailComposeBody(v: String) { _game.value = _game.value.copy(mailComposeBody = v) }

}
