/*
 * Renders the body of an active expedition card inside a caller's column: a row with icon, target,
 * status, ship count, losses and loot beside the remaining time and an optional cancel action,
 * then an optional message. The countdown only changes when the caller recomposes with a new
 * secondsLeft. Cancelling hands the expedition id to the view model.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ExpeditionActive
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

@Composable
internal fun ColumnScope.ExpeditionCardContent(
    exp: ExpeditionActive,
    secondsLeft: Long,
    vm: AppViewModel,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        SiIcon("satellite", Modifier, Si.gold, 16.dp)
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives this column all leftover width, pushing the time and button column to
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(exp.target_label + " · " + exp.status, style = SiType.body.copy(fontSize = 13.sp))
            Text(
                nf(exp.ships) + " Skimmer" + (if (exp.ship_loss > 0) " · " + nf(exp.ship_loss) + " verloren" else ""),
                style = SiType.small
            )
            // Loot appears only when the three amounts sum above zero, so 0, 0, 0 hides it.
            if (exp.loot_m + exp.loot_k + exp.loot_t > 0)
                Loot(exp.loot_m, exp.loot_k, exp.loot_t)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(dur(secondsLeft), style = SiType.num.copy(color = Si.gold))
            // Shown only for cancelable expeditions; a tap calls expeditionCancel with this
            // expedition's id.
            if (exp.cancelable) SiButton(
                "Abbrechen",
                { vm.expeditionCancel(exp.id) },
                Modifier,
                BtnKind.Danger,
                small = true
            )
        }
    }
    // Sits below the row, and blank or whitespace-only messages are skipped.
    if (exp.message.isNotBlank()) Text(exp.message, style = SiType.tiny)
}
