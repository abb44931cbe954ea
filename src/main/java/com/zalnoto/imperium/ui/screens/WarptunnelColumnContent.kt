/*
 * Lists the planet's pending warp tunnel jobs, build jobs first and then dismantle jobs, one row
 * each with a clock icon, title, builder count and remaining time. Build rows use the purple tint
 * and get a cancel button only when the job is cancelable. Dismantle rows use the danger tint and
 * always get one. The remaining seconds come from rememberRemaining, which is given each job's
 * seconds together with its id.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.rememberRemaining
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

@Composable
internal fun WarptunnelColumnContent(state: WarptunnelsState, model: AppViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // With both queues empty the column has no children and shows nothing.
        for (element in state.build_queue) {
            // A null action makes JobRow leave out the cancel button, so a non-cancelable build
            // job shows only its timer.
            JobRow("Bau: ${element.a_name} ⇄ ${element.b_name}", "${nf(element.warp_builders)} Builder",
                rememberRemaining(element.seconds_remaining, element.id), Si.purple,
                if (element.cancelable) WtBuildCancelAction(model, element) else null)
        }
        for (element in state.remove_queue) {
            JobRow("Abbau: ${element.a_name} ⇄ ${element.b_name}", "${nf(element.dismantle_builders)} Builder",
                rememberRemaining(element.seconds_remaining, element.id), Si.danger,
                WtDismantleCancelAction(model, element))
        }
    }
}

/** Ein Auftrag: Titel, Builder, Restzeit in [tint] und, falls möglich, Abbrechen. */
@Composable
internal fun JobRow(title: String, subtitle: String, seconds: Long, tint: Color, onCancel: (() -> Unit)?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        SiIcon("clock", color = tint, size = 16.dp)
        Spacer(Modifier.width(8.dp))
        // The text column takes all leftover width, which pushes the timer and the button to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(title, style = SiType.body)
            Text(subtitle, style = SiType.small)
        }
        Text(dur(seconds), style = SiType.num.copy(color = tint))
        // The spacer sits inside the check, so no gap is left after the timer when there is no
        // button.
        if (onCancel != null) {
            Spacer(Modifier.width(8.dp))
            SiButton("Abbrechen", onCancel, kind = BtnKind.Danger, small = true)
        }
    }
}
