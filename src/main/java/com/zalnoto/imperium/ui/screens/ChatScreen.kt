/*
 * Shows the public chat from ChatState in list order, with an input bound to GameUiState.chatDraft
 * and sent through vm.sendPublicChat.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.ChatState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

/** Öffentlicher Chat: Verlauf (älteste zuerst) und Eingabe; neue Nachrichten holt das VM. */
@Composable
fun ChatScreen(data: ChatState, state: GameUiState, vm: AppViewModel) {
    ScreenScroll {
        SiPanel(title = "Subraum-Funk", icon = "chat") {
            // With no messages, the note is shown above an empty column.
            if (data.messages.isEmpty()) EmptyNote("Noch keine Nachrichten.", icon = "chat")
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                data.messages.forEach { m ->
                    Column {
                        // When display_name is blank, the username is shown instead.
                        Text("${m.display_name.ifBlank { m.username }} · ${m.timestamp}",
                            style = SiType.tiny.copy(color = if (m.is_me) Si.gold else Si.muted))
                        Text(m.message, style = SiType.body)
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SiField(state.chatDraft, vm::setChatDraft, Modifier.weight(1f), label = "Nachricht")
            // The button stays disabled while the draft is blank.
            SiButton("Senden", vm::sendPublicChat, kind = BtnKind.Primary, icon = "send", enabled = state.chatDraft.isNotBlank())
        }
    }
}
