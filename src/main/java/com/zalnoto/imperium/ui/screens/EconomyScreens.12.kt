package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.zalnoto.imperium.ui.components.ImageTile
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.canAfford
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

// Upgrade tile: its image with level badge and lock, the name, the cost row,
// the duration and the action button.
@Composable
private fun UpgradeTile(
    image: String?, name: String, level: Int, cost: Map<String, Long>, durationSec: Int, snap: ResourceSnapshot?,
    busy: Boolean, locked: Boolean, action: String, onClick: () -> Unit
) {
    // The stronger border marks an upgrade with at least one level built; the alpha dims the whole
    // tile when locked, button included.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Si.panel)
        .border(1.dp, if (level > 0) Si.steel2 else Si.lineSoft, RoundedCornerShape(12.dp))
        .alpha(if (locked) 0.55f else 1f)) {
            ImageTile(image, Modifier, Color.Transparent, height = 104.dp) {
                LevelBadge(level, Modifier.align(Alignment.TopEnd).padding(8.dp))
                // The lock sits top-left, opposite the level badge.
                if (locked) Box(Modifier.align(Alignment.TopStart).padding(8.dp)) { SiIcon("lock", Modifier, Si.muted, 16.dp) }
                // The name is capped at two lines to fit over the 104 dp image.
                Text(name, Modifier.align(Alignment.BottomStart).padding(10.dp), maxLines = 2, style = SiType.h3.copy(fontSize = 14.sp))
            }
            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                CostRow(cost, snap)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SiIcon("clock", Modifier, Si.faint, 12.dp); Spacer(Modifier.width(4.dp))
                    // The weight fills the free width, which pushes the button to the row's end.
                    Text(dur(durationSec), Modifier.weight(1f), style = SiType.tiny)
                    val afford = cost.canAfford(snap)
                    // The button is enabled only when the cost is affordable, nothing is busy and
                    // the tile is not locked; the same three conditions pick Primary, so a
                    // disabled button always shows Muted. Locked also replaces the action label.
                    SiButton(if (locked) "Gesperrt" else action, onClick, kind = if (afford && !busy && !locked) BtnKind.Primary else BtnKind.Muted, enabled = !busy && afford && !locked, compact = true)
                }
            }
    }
}
