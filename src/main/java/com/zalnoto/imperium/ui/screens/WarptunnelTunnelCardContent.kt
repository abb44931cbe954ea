/*
 * Renders one tunnel as a card with the spoke's name, coordinate and owner, a type badge, the
 * distance, an optional note, and a wrapping row of action buttons. The wrapper remembers a
 * selector that writes the tunnel picked for dismantling into a shared MutableState. TunnelCard
 * calls that selector from its dismantle button. Each action that comes with the link calls the
 * view model with the link and the action key. Tunnels of type UnsafeForeign also get a button
 * that toggles the known mark.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

@Composable
internal fun WarptunnelTunnelCardContent(model: AppViewModel, dismantle: MutableState<WarptunnelLink?>, entry: Pair<Spoke, WarptunnelLink>) {
    // The pair carries the Spoke first and the link second.
    val (sp, t) = entry
    // Remembered callback that stores the tunnel chosen for dismantling
    // The selector is built on first composition and then reused, so TunnelCard gets the
    // same callback each time. It keeps the state it first captured.
    val onDismantle = remember { WarptunnelDismantleSelect(dismantle) }
    TunnelCard(sp, t, model, onDismantle)
}

/** Ein Tunnel: Ziel, Typ, Strecke, die Aktionen des Servers, Bekannt-Markierung und Abbau. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TunnelCard(sp: Spoke, t: WarptunnelLink, vm: AppViewModel, onDismantle: (WarptunnelLink) -> Unit) {
    // The card accent is the spoke type's colour at 40% opacity.
    SiWell(accent = sp.type.color.copy(alpha = .4f)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(sp.name, style = SiType.h3)
                // Blank coordinate or owner parts are dropped, so no stray separator appears. If
                // both are blank, the line is empty.
                Text(listOf(sp.coord, sp.owner).filter { it.isNotBlank() }.joinToString(" · "), style = SiType.small)
            }
            SiBadge(sp.type.label, sp.type.color)
        }
        KeyValue("Entfernung", nf(t.distance))
        // The note uses the alarm colour when warn is set, otherwise the muted colour.
        if (sp.note.isNotBlank()) Text(sp.note, style = SiType.tiny.copy(color = if (sp.warn) Si.alarm else Si.muted))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The view model gets the whole link plus the key of the pressed action.
            t.actions.forEach { a -> SiButton(a.label, { vm.warptunnelAction(t, a.key) }, small = true) }
            // Fremde Tunnel lassen sich als bekannt markieren (und wieder zurücksetzen).
            if (sp.type == SpokeType.UnsafeForeign) SiButton(
                if (t.is_known_foreign) "Nicht mehr bekannt" else "Als bekannt markieren",
                { vm.warptunnelMarkKnown(t.id, !t.is_known_foreign) }, icon = "eye", small = true,
            )
            // Dismantling only records the choice through onDismantle. No view model call happens
            // here.
            if (t.can_dismantle) SiButton("Abbauen", { onDismantle(t) }, kind = BtnKind.Danger, icon = "trash", small = true)
        }
    }
}
