/*
 * Mail page: folder tabs with unread counts, the message list, the opened message and a compose
 * form, backed by MailState and by draft fields in GameUiState. Tapping a message calls
 * vm.selectMail. The detail panel needs both MailState.detail and a selected id, so clearing the
 * selection hides it even if detail is still set. Links in HTML bodies are resolved by
 * mailLinkTarget against the NAV keys and lead to another page, carrying any invite token into the
 * alliance join field.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.MailState
import com.zalnoto.imperium.ui.NAV
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.MailHtmlText
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.mailLinkTarget
import com.zalnoto.imperium.ui.components.toneOf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

/** Mails: Ordner, Liste, geöffnete Mail und Verfassen. */
@Composable
fun MailScreen(data: MailState, state: GameUiState, vm: AppViewModel) {
    // Example: u.spy = 3 gives the pair ("spy", "Spionage (3)"), and a count of 0 gives the plain
    // label. The key is the value passed to setMailBox.
    val u = data.unread
    // Ungelesene je Ordner stehen in Klammern hinter dem Namen.
    val boxes = listOf(Triple("player", "Spieler", u.player), Triple("system", "System", u.system),
        Triple("spy", "Spionage", u.spy), Triple("combat", "Kampf", u.combat), Triple("outbox", "Gesendet", u.outbox))
        .map { (key, label, n) -> key to if (n > 0) "$label ($n)" else label }
    ScreenScroll {
        // toneOf chooses the flash tone from the message text; dismissing clears it in the VM.
        state.mailMessage?.let { SiFlash(it, toneOf(it), onDismiss = vm::dismissMailMessage) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Segmented shows the key/label pairs and highlights the entry whose key equals
            // state.mailBox.
            Segmented(boxes, state.mailBox, vm::setMailBox)
            SiButton("Alle gelesen", vm::mailMarkAllRead, icon = "check", small = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            SiPanel(Modifier.weight(1f), title = "Nachrichten", icon = "mail") {
                if (data.messages.isEmpty()) EmptyNote("Keine Nachrichten.", icon = "mail")
                data.messages.forEach { m ->
                    Column(Modifier.fillMaxWidth().clickable { vm.selectMail(m.id) }.padding(vertical = 6.dp)) {
                        // Unread messages show the subject in strong gold type, read ones in body
                        // type.
                        Text(m.subject, style = if (m.read) SiType.body else SiType.strong.copy(color = Si.goldHi))
                        Text("${m.peer_label} · ${m.timestamp}", style = SiType.tiny)
                        // The preview is cut to one line and left out when blank.
                        if (m.preview.isNotBlank()) Text(m.preview, style = SiType.small, maxLines = 1)
                    }
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // takeIf drops a detail that is left over after clearMailSelection has reset the
                // selected id.
                data.detail?.takeIf { state.mailSelectedId != null }?.let { m ->
                    SiPanel(title = m.subject, icon = "mail", headerRight = { SiIconButton("close", vm::clearMailSelection) }) {
                        Text("${m.peer_label} · ${m.timestamp}", style = SiType.tiny)
                        // HTML rendering needs both body_is_html and a non-null body_html.
                        // Otherwise the plain body is shown, or the preview when body is null.
                        SiWell {
                            // Ein Link öffnet seine Seite; eine Einladung trägt ihr Token ins Beitrittsfeld.
                            if (m.body_is_html && m.body_html != null) MailHtmlText(m.body_html, { url ->
                                mailLinkTarget(url, NAV.map { it.key }.toSet())?.let { (page, token) ->
                                    if (token != null) vm.setAllianceJoinToken(token)
                                    // When mailLinkTarget returns null, the tap does nothing. The
                                    // token is stored before selectNav, so the join field already
                                    // holds it when the alliance page appears.
                                    vm.selectNav(page)
                                }
                            }) else Text(m.body ?: m.preview, style = SiType.body)
                        }
                        // Deletion uses the open message's id.
                        SiButton("Löschen", { vm.deleteMail(m.id) }, kind = BtnKind.Danger, icon = "trash", small = true)
                    }
                }
                SiPanel(title = "Neue Nachricht", icon = "send") {
                    SiField(state.mailComposeReceiver, vm::setMailComposeReceiver, Modifier.fillMaxWidth(), label = "Empfänger")
                    SiField(state.mailComposeSubject, vm::setMailComposeSubject, Modifier.fillMaxWidth(), label = "Betreff")
                    SiField(state.mailComposeBody, vm::setMailComposeBody, Modifier.fillMaxWidth(), label = "Nachricht")
                    // Sending needs only a receiver and a body; the subject may stay empty.
                    SiButton("Senden", vm::sendMail, kind = BtnKind.Primary, icon = "send",
                        enabled = state.mailComposeReceiver.isNotBlank() && state.mailComposeBody.isNotBlank())
                }
            }
        }
    }
}
