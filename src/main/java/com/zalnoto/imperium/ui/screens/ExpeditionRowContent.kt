/*
 * Renders one expedition as a row in a column: an icon, a status and target summary filling the
 * spare width, and a right-aligned block with the remaining time and, when allowed, a cancel
 * button. The caller supplies the remaining time rem; this code only formats it with dur and sends
 * cancel taps to the view model.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ComExpedition
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

@Composable
internal fun ColumnScope.ExpeditionRowContent(
    expedition: ComExpedition,
    rem: Long,
    vm: AppViewModel,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        SiIcon("satellite", color = Si.gold, size = 16.dp)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives this column all width left after the icon, spacer and right-hand
        // column, so long labels wrap here instead of pushing the timer out.
        Column(Modifier.weight(1f)) {
            Text("Expedition · ${expedition.status}", style = SiType.body.copy(fontSize = 13.sp))
            // A null coords_label prints as empty text, so the line then starts with " · ".
            Text("${expedition.coords_label ?: ""} · ${expedition.schiff_anzahl} Schiffe", style = SiType.small)
        }
        // As wide as its widest child, so the full-width button cannot take the text's width.
        Column(Modifier.width(IntrinsicSize.Max), horizontalAlignment = Alignment.End) {
            Text(dur(rem), style = SiType.num.copy(color = Si.gold))
            // When cancelable is false, the right column holds only the time.
            if (expedition.cancelable) {
                SiButton(
                    label = "Abbrechen",
                    onClick = { vm.cancelExpedition(expedition.id) },
                    kind = BtnKind.Danger,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
