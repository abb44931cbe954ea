package com.zalnoto.imperium.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.PlanetSummary
import com.zalnoto.imperium.ui.components.PlanetOrb
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2

// One row of the planet list: orb, name, coordinates, resources and reorder arrows.
@Composable
private fun PlanetRow(
    p: PlanetSummary,
    first: Boolean,
    last: Boolean,
    onSelect: () -> Unit,
    onReorder: (String) -> Unit,
) {
    // One shape is shared by clip and border so the fill and the outline follow the same corners.
    val shape = RoundedCornerShape(12.dp)
    // Clip comes before background so the fill follows the rounded corners. Padding comes after
    // clickable so the touch area and ripple cover the whole row.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (p.is_current) Si.gold.copy(alpha = 0.10f) else Si.well)
            .border(
                1.dp,
                if (p.is_current) Si.gold.copy(alpha = 0.6f) else Si.lineSoft,
                shape,
            )
            .clickable(onClick = onSelect)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // planet avatar, highlighted for the current planet
        PlanetOrb(
            seed = p.id,
            size = 44.dp,
            color = if (p.is_current) Si.gold else Si.steel2,
            active = p.is_current,
        )
        Spacer(Modifier.width(10.dp))
        // Weight makes this column take the width left over, which keeps the arrows at the right
        // edge.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight without fill lets a long name shrink and end in an ellipsis while the
                // home icon stays right after it and stays visible.
                Text(
                    p.name,
                    style = SiType.body.copy(fontFamily = exo2),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (p.is_home) {
                    Spacer(Modifier.width(6.dp))
                    SiIcon("home", size = 12.dp, tint = Si.gold)
                }
            }
            Text("[${coordLabel(p.galaxy, p.system, p.position)}]", style = SiType.tiny)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(shortNum(p.metall.toLong()), style = SiType.tiny.copy(color = Si.metall))
                Text(shortNum(p.kristall.toLong()), style = SiType.tiny.copy(color = Si.kristall))
                Text(shortNum(p.tritium.toLong()), style = SiType.tiny.copy(color = Si.tritium))
            }
        }
        // Reorder arrows (up/down).
        Column {
            // The first row cannot move up, so its arrow is disabled and dimmed. The down arrow
            // does the same for the last row.
            Box(
                Modifier
                    .size(26.dp)
                    .clickable(enabled = !first) { onReorder("up") },
                contentAlignment = Alignment.Center,
            ) { SiIcon("upgrade", size = 13.dp, tint = if (first) Si.lineSoft else Si.muted) }
            Box(
                Modifier
                    .size(26.dp)
                    .clickable(enabled = !last) { onReorder("down") },
                contentAlignment = Alignment.Center,
            ) { SiIcon("chevron-down", size = 13.dp, tint = if (last) Si.lineSoft else Si.muted) }
        }
    }
}
