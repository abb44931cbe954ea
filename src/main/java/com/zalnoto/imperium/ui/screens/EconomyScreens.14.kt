package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.CostRow
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.ImageTile
import com.zalnoto.imperium.ui.components.canAfford
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.resKey
import com.zalnoto.imperium.ui.components.ConfirmDialog
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import kotlin.math.max

@Composable
private fun BuildUnitTile(image: String, name: String, owned: Int, cost: Map<String, Long>?, buildSec: Int, unlocked: Boolean, snap: ResourceSnapshot, queueEnd: Long?, onBuild: (Int) -> Unit) {
    // Keyed on name, so the chosen amount resets to 1 when the tile shows a different unit.
    var amount by remember(name) { mutableIntStateOf(1) }
    var confirm by remember { mutableStateOf(false) }
    // Wie viele das Konto im Moment höchstens abdecken kann.
    val maxAfford = remember(cost, snap) {
        (cost ?: emptyMap()).filterValues { it > 0 }.minOfOrNull { (k, v) -> (snapAmount(snap, k) / v).toInt() } ?: 9999
    }
    // Locked tiles are dimmed but still drawn. The border is highlighted only when at least one
    // unit is owned.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Si.panel)
        .border(1.dp, if (owned > 0) Si.steel2 else Si.lineSoft, RoundedCornerShape(12.dp))
        .alpha(if (unlocked) 1f else .55f)) {
        ImageTile(image, scrim = Color.Transparent, height = 112.dp) {
            Box(Modifier.align(Alignment.TopEnd).padding(8.dp).clip(RoundedCornerShape(8.dp))
                .background(Si.bg.copy(alpha = .8f))
                .border(1.dp, Si.info.copy(alpha = .5f), RoundedCornerShape(8.dp))
                .padding(horizontal = 8.dp, vertical = 3.dp), contentAlignment = Alignment.TopStart) {
                Text("${nf(owned)} vorhanden", style = SiType.tiny.copy(color = Si.info, fontSize = 11.sp))
            }
            if (!unlocked) Row(Modifier.align(Alignment.TopStart).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                SiIcon("lock", size = 14.dp, color = Si.muted); Spacer(Modifier.width(4.dp)); Text("Gesperrt", style = SiType.tiny)
            }
            Text(name, modifier = Modifier.align(Alignment.BottomStart).padding(10.dp), style = SiType.h3.copy(fontSize = 14.5.sp))
        }
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CostRow(cost, snap, Modifier.weight(1f))
                SiIcon("clock", size = 12.dp, color = Si.faint); Spacer(Modifier.width(3.dp)); Text(dur(buildSec), style = SiType.tiny)
            }
            if (unlocked) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The upper bound is at least 1, so the stepper range 1..max stays valid when
                    // nothing is affordable. For example, 500 metall with a cost of 200 gives 2.
                    // No positive cost entries give 9999.
                    Stepper(amount, { amount = it }, Modifier.weight(1f), 1, max(1, maxAfford), true, true)
                    // Affordability is checked for the chosen amount, not for one unit, so
                    // lowering the stepper can re-enable the button.
                    SiButton("Bauen", { confirm = true }, kind = BtnKind.Primary, enabled = canAfford(cost, snap, amount), compact = true)
                }
                // The total row appears only for amounts above one, where it differs from the
                // single-unit cost.
                if (amount > 1) Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    Text("Gesamt: ", style = SiType.tiny)
                    CostRow(cost, snap, mult = amount)
                    Text("  · ${dur(buildSec.toLong() * amount)}", style = SiType.tiny)
                }
            }
        }
    }
    if (confirm) {
        // Widening to Long before multiplying avoids Int overflow. For example, 86400 s × 30000
        // units already exceeds Int.MAX_VALUE.
        val total = buildSec.toLong() * amount
        val now = System.currentTimeMillis() / 1000
        // Times are epoch seconds. A queue ending in the future means the order is appended and
        // starts at queueEnd. A finished or absent queue means it starts now.
        val start = if (queueEnd != null && queueEnd > now) queueEnd else null
        ConfirmDialog(
            title = "$name bauen?",
            body = if (start != null)
                "${nf(amount)} × $name wird hinten an die Warteschlange angehängt.\nStart ca. ${clockOf(start)} · fertig ca. ${clockOf(start + total)} (Bauzeit ${dur(total)})."
            else
                "${nf(amount)} × $name in Auftrag geben. Bauzeit etwa ${dur(total)} · fertig ca. ${clockOf(now + total)}.",
            confirmLabel = "Bauen", onConfirm = { confirm = false; onBuild(amount) }, onDismiss = { confirm = false })
    }
}

/**
 * Keys that resKey maps to none of the three resources report Long.MAX_VALUE instead of a stock
 * amount.
 */
private fun snapAmount(s: ResourceSnapshot, k: String): Long = when (resKey(k)) {
    "kristall" -> s.kristall; "metall" -> s.metall; "tritium" -> s.tritium; else -> Long.MAX_VALUE
}
