package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.ui.components.PlanetOrb
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2

/**
 * One galaxy slot. A null cell has no data: it cannot be clicked and shows only the plus marker.
 */
@Composable
private fun GalaxyCellView(
    c: GalaxyCell?, modifier: Modifier, cellH: Dp = 58.dp, onClick: () -> Unit
) {
    // A cell can exist but be unoccupied. It still shows its coordinates and stays clickable.
    val occupied = c != null && c.occupied
    val col = if (c != null) cellColor(c) else Si.steel1
    val shape = RoundedCornerShape(10.dp)
    // Clip comes before background so the gradient follows the rounded corners. Padding comes
    // after clickable so the padded area is part of the tap target. The current planet gets a
    // stronger border alpha (0.9 vs 0.45).
    val m = modifier
        .height(cellH)
        .clip(shape)
        .background(
            if (occupied) Brush.horizontalGradient(
                listOf(col.copy(alpha = 0.16f), Si.well)
            ) else Brush.horizontalGradient(
                listOf(Si.well, Si.well)
            )
        )
        .border(
            1.dp,
            if (occupied) col.copy(alpha = if (c?.is_current_planet == true) 0.9f else 0.45f) else Si.lineSoft,
            shape
        )
        .clickable(enabled = c != null, onClick = onClick)
        .padding(horizontal = 6.dp)

    Row(
        m,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The null check is repeated because the Boolean `occupied` does not smart-cast `c`.
        if (occupied && c != null) {
            PlanetOrb(
                planetId = c.planet_id, size = 38.dp, sizeKmColor = col,
                ringStroke = 1.5.dp, isSelected = c.is_current_planet
            )
            Spacer(Modifier.width(6.dp))
            // Weight takes the leftover width, keeping the icon column pinned to the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    c.planet_name ?: "?",
                    style = SiType.body.copy(fontSize = 12.sp, fontFamily = exo2),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                val own = c.owner_name ?: ""
                // A blank tag is dropped. Tag "ABC" with owner "X" reads "X [ABC]".
                val alliance = c.ally_tag?.takeIf { it.isNotBlank() }?.let { " [$it]" } ?: ""
                Text(
                    "$own$alliance",
                    style = SiType.tiny.copy(color = col.copy(alpha = 0.9f), fontSize = 10.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        } else {
            Box(
                Modifier
                    .size(30.dp)
                    .drawBehind { circ(Si.line) }, contentAlignment = Alignment.Center
            ) {
                SiIcon("plus", color = Si.faint, size = 12.dp)
            }
            Spacer(Modifier.width(6.dp))
            Text(c?.coords_label ?: "", style = SiType.tiny, modifier = Modifier.weight(1f))
        }
        Column(horizontalAlignment = Alignment.End) {
            // Missing debris or a missing total counts as zero. With neither flag set, the column
            // stays empty.
            val hasDeb = (c?.debris?.total ?: 0) > 0
            val hasWt = c?.has_warptunnel == true
            if (hasDeb) SiIcon(
                "refresh",
                color = Si.tritium,
                size = 12.dp
            )
            if (hasWt) SiIcon(
                "fleet",
                color = Si.purple,
                size = 12.dp
            )
        }
    }
}
