/*
 * Renders the alliance page from two sources: the server's AllianceState (membership, profile,
 * members, chat and permission flags) and the editable drafts in GameUiState. Every field and
 * button is wired to an AppViewModel setter or action. Without an alliance, only the create and
 * join panels are shown and the lambda returns early; otherwise the profile, members, invite and
 * chat panels are laid out. Each editing control is gated by a flag in data.permissions, so the
 * server's rights decide what appears.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.AllianceState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.toneOf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

/**
 * Allianz: ohne Allianz Gründen oder Beitreten (das Token setzt auch ein Einladungslink), sonst
 * Profil, Mitglieder, Einladen, Allianz-Chat und Austritt, jeweils nach den Rechten des Spielers.
 */
@Composable
fun AllianceScreen(data: AllianceState, state: GameUiState, vm: AppViewModel) {
    // Every gated control below reads its flag from p.
    val p = data.permissions
    // Ein Einladungslink legt sein Token im State ab; es füllt das leere Beitrittsfeld.
    LaunchedEffect(state.pendingInviteToken) {
        // The effect reruns whenever pendingInviteToken changes. A null token does nothing, and a
        // token is only copied into a blank field, so text the player already typed is not
        // overwritten.
        state.pendingInviteToken?.let { if (state.allianceJoinToken.isBlank()) vm.setAllianceJoinToken(it) }
    }
    ScreenScroll {
        // toneOf picks the flash tone from the message text, and dismissing it clears the message
        // through the VM.
        state.allianceMessage?.let { SiFlash(it, toneOf(it), onDismiss = vm::dismissAllianceMessage) }
        val a = data.alliance
        // A false in_alliance flag and a null alliance both take this branch, so a is non-null for
        // the rest of the lambda.
        if (!data.in_alliance || a == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // Only the create panel depends on can_create; the join panel is always shown and
                // fills the row alone when creation is not allowed.
                if (p.can_create) SiPanel(Modifier.weight(1f), title = "Allianz gründen", icon = "alliance") {
                    SiField(state.allianceCreateName, vm::setAllianceCreateName, Modifier.fillMaxWidth(), label = "Name")
                    SiField(state.allianceCreateTag, vm::setAllianceCreateTag, Modifier.fillMaxWidth(), label = "Tag (3 Zeichen)")
                    // The button needs both name and tag to be non-blank. The three-character tag
                    // length appears only in the field label and is not checked here.
                    SiButton("Gründen", vm::allianceCreate, kind = BtnKind.Primary, icon = "check",
                        enabled = state.allianceCreateName.isNotBlank() && state.allianceCreateTag.isNotBlank())
                }
                SiPanel(Modifier.weight(1f), title = "Allianz beitreten", icon = "user") {
                    SiField(state.allianceJoinToken, vm::setAllianceJoinToken, Modifier.fillMaxWidth(), label = "Einladungs-Token")
                    SiButton("Beitreten", vm::allianceJoin, kind = BtnKind.Primary, icon = "check", enabled = state.allianceJoinToken.isNotBlank())
                }
            }
            // Returning from the ScreenScroll lambda skips every alliance panel below.
            return@ScreenScroll
        }
        // The title reads like "[ABC] Name", built from the tag and the name.
        SiPanel(title = "[${a.tag}] ${a.name}", icon = "alliance") {
            // Players with edit rights see the draft field instead of the stored text, so the
            // draft and about_text are held separately until saved.
            if (p.can_edit_about) {
                SiField(state.allianceAboutDraft, vm::setAllianceAboutDraft, Modifier.fillMaxWidth(), label = "Über die Allianz")
                SiButton("Speichern", vm::allianceSaveAbout, icon = "check", small = true)
            } else Text(a.about_text.ifBlank { "Keine Beschreibung." }, style = SiType.body)
            // The leave button shows only with can_leave.
            if (p.can_leave) SiButton("Allianz verlassen", vm::allianceLeave, kind = BtnKind.Danger, icon = "logout", small = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The count in the title is the length of the members list.
                SiPanel(title = "Mitglieder (${data.members.size})", icon = "user") {
                    data.members.forEach { m ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // An 8 dp dot marks each member as online (ok colour) or offline
                            // (faint colour).
                            Box(Modifier.size(8.dp).background(if (m.is_online) Si.ok else Si.faint, CircleShape))
                            Column(Modifier.weight(1f)) {
                                Text(m.username, style = SiType.body)
                                Text(m.rank, style = SiType.tiny)
                            }
                            // The player's own row gets no kick button. If state.me is null, the
                            // comparison is true for every member, so every row gets one when
                            // kicking is allowed.
                            if (p.can_kick && m.id != state.me?.user_id)
                                SiButton("Entfernen", { vm.allianceKick(m.id) }, kind = BtnKind.Danger, small = true)
                        }
                    }
                }
                // The invite panel exists only with can_invite.
                if (p.can_invite) SiPanel(title = "Einladen", icon = "send") {
                    SiField(state.allianceInviteUser, vm::setAllianceInviteUser, Modifier.fillMaxWidth(), label = "Spielername")
                    SiButton("Einladen", vm::allianceInvite, kind = BtnKind.Primary, icon = "send", enabled = state.allianceInviteUser.isNotBlank())
                }
            }
            SiPanel(Modifier.weight(1f), title = "Allianz-Chat", icon = "chat") {
                // The empty note replaces only the history; the input below stays available.
                if (data.chat.isEmpty()) EmptyNote("Noch keine Nachrichten.", icon = "chat")
                data.chat.forEach { m ->
                    Text("${m.username} · ${m.timestamp}", style = SiType.tiny.copy(color = if (m.is_me) Si.gold else Si.muted))
                    Text(m.message, style = SiType.body)
                }
                SiField(state.allianceChatDraft, vm::setAllianceChatDraft, Modifier.fillMaxWidth(), label = "Nachricht")
                // Sending is enabled only for a non-blank draft.
                SiButton("Senden", vm::allianceSendChat, kind = BtnKind.Primary, icon = "send", enabled = state.allianceChatDraft.isNotBlank())
            }
        }
    }
}
