/*
 * Lists each incoming threat as a row with an alarm icon, a line naming type, attacker and target,
 * a detail line, and a countdown to arrival. The countdown uses the now value fixed when the
 * instance was built, so it only moves when a new instance gets a fresh time.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

class ComThreatsContent(
    private val d: ComState,
    private val now: Long,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        for (t in d.incoming_threats) {
            // Clamped at zero so a threat whose arrival has already passed shows zero rather than
            // a negative duration; arrival 1000 with now 1060 gives 0.
            val rem = maxOf(0L, t.ankunft_ts - now)
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SiIcon("combat", color = Si.alarm, size = 18.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text("${t.typ} von ${t.attacker_name} \u2192 ${t.target_label}",
                        style = SiType.body)
                    // Blank origin or fleet lines are dropped so no stray separator shows; with
                    // both blank the text is empty.
                    Text(listOf(t.origin_line, t.fleet_line)
                        .filter { it.isNotBlank() }.joinToString(" \u00b7 "),
                        style = SiType.small)
                }
                Text(dur(rem), style = SiType.num.copy(color = Si.alarm, fontSize = 17.sp))
            }
        }
    }
}
