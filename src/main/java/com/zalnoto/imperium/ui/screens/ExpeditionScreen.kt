package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

/**
 * Returns a ColumnScope lambda instead of drawing directly, so the caller supplies the hosting
 * Column.
 */
internal fun expeditionPanelContent(state: ExpeditionsState, vm: AppViewModel): @Composable ColumnScope.() -> Unit = {
    if (state.archive.isEmpty()) {
        EmptyNote("Noch keine abgeschlossenen Expeditionen.")
    }
    TileGrid(state.archive, minColumnWidth = 280.dp, verticalGap = 8.dp) { e ->
        SiWell {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the text column the leftover width, keeping the trash button at
                // the row's end.
                Column(Modifier.weight(1f)) {
                    Text(e.target_label, style = SiType.body.copy(fontSize = 13.sp))
                    // The loss suffix appears only when ship_loss is above zero, so a loss-free
                    // run shows no "−0".
                    Text("von ${e.start_name} · ${nf(e.ships)} Skimmer${if (e.ship_loss > 0) " · −${nf(e.ship_loss)}" else ""}", style = SiType.small)
                }
                SiButton("", onClick = { onExpeditionTrash(vm, e) }, iconName = "trash", kind = BtnKind.Ghost, small = true)
            }
            Loot(e.loot_m, e.loot_k, e.loot_t)
            // Blank messages are skipped; others are capped at two lines.
            if (e.message.isNotBlank()) Text(e.message, maxLines = 2, style = SiType.tiny)
        }
    }
}
