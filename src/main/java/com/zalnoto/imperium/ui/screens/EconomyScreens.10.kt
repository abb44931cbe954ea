package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.MineInfo
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.CostRow
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiProgress
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.canAfford
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import kotlin.math.max

// One mine card: header image with level badge and output, worker controls and the upgrade row.
@Composable
private fun MineCard(m: MineInfo, snap: ResourceSnapshot, perHour: Long, busy: Boolean, vm: AppViewModel, modifier: Modifier) {
    // Types missing from MINE_META fall back to the cleaned type name, an empty second field and
    // gold as accent colour.
    val meta = MINE_META[m.typ] ?: Triple(cleanName(m.typ), "", Si.gold)
    val label = meta.first
    val col = meta.third
    // Keyed on m.typ, so the amount survives recomposition of the same mine. It resets to 10 when
    // the card shows another mine type.
    var amt by remember(m.typ) { mutableIntStateOf(10) }
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(Si.panel)
        .border(1.dp, col.copy(alpha = 0.45f), RoundedCornerShape(14.dp))) {
        Box(Modifier.fillMaxWidth().height(120.dp)) {
            AssetImage(Img.building(m.typ, false), Modifier.fillMaxSize())
            // Fades from transparent at 30% height to Si.space1 at the bottom, so the label and
            // output text sit on a dark band.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.3f to Color.Transparent, 1f to Si.space1)))
            LevelBadge(m.level, Modifier.align(Alignment.TopEnd).padding(8.dp))
            Column(Modifier.align(Alignment.BottomStart).padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(label, style = SiType.h3)
                Text("+${nf(perHour)} pro Stunde", style = SiType.small.copy(color = col))
            }
        }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) { Text("ARBEITER", style = SiType.label, modifier = Modifier.weight(1f)); Text("${nf(m.workers)} / ${nf(m.max_workers)}", style = SiType.num.copy(fontSize = 13.sp)) }
            // With max_workers at 0 the bar shows 0 instead of dividing by zero. For example, 3 of
            // 12 workers gives 0.25.
            SiProgress(if (m.max_workers > 0) m.workers.toFloat() / m.max_workers else 0f, color = col)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The upper bound is at least 1, so the stepper range 1..max stays non-empty when
                // max_workers is 0.
                Stepper(amt, { amt = it }, Modifier.weight(1f), 1, max(1, m.max_workers), compact = true)
                // Removing is offered only while at least one worker is assigned.
                SiButton("", { vm.miningWorkers(m.typ, amt, false) }, icon = "minus", enabled = m.workers > 0, compact = true)
                // Adding needs both a free worker slot and at least one free drone.
                SiButton("", { vm.miningWorkers(m.typ, amt, true) }, icon = "plus", enabled = m.workers < m.max_workers && snap.freie_drohnen > 0, compact = true)
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Si.lineSoft))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("AUSBAU AUF STUFE ${m.level + 1}", style = SiType.label.copy(fontSize = 9.5.sp))
                    CostRow(m.upgrade_cost, snap)
                    Text(dur(m.upgrade_duration_sec), style = SiType.tiny)
                }
                // Disabled while busy is true or the snapshot cannot cover upgrade_cost.
                SiButton("Ausbauen", { vm.miningUpgrade(m.typ) }, kind = BtnKind.Primary, icon = "upgrade", enabled = !busy && canAfford(m.upgrade_cost, snap), compact = true)
            }
        }
    }
}
