/*
 * Renders one fleet ship option as a tile whose highlight, art key and stepper all use the shared
 * counts map under the option's db_col. Because the map is snapshot state, any change to that
 * entry recomposes the tile, so the gold accent follows the chosen amount.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.FleetShipOption
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

/** One available ship option: tile with art, name, available count and a stepper for the chosen amount. */
@Composable
fun ShipOptionWell(s: FleetShipOption, counts: SnapshotStateMap<String, Int>) {
    // A missing key counts as zero, so an untouched option stays unlit, and any amount of one or
    // more lights it.
    val lit = (counts[s.db_col] ?: 0) > 0
    SiWell(accent = if (lit) Si.gold.copy(.5f) else Si.lineSoft) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(38.dp).clip(wellShape).background(Si.space0)) {
                AssetImage(Img.unit(s.db_col), Modifier.fillMaxSize())
            }
            Spacer(Modifier.width(8.dp))
            // The weight gives the text column the width left after the 38 dp art and the 8 dp
            // gap, so a long name is cut to one line.
            Column(Modifier.weight(1f)) {
                Text(s.name, maxLines = 1, style = SiType.body.copy(fontSize = 12.5.sp))
                Text("${nf(s.count)} verfügbar", style = SiType.tiny)
            }
        }
        Spacer(Modifier.height(6.dp))
        // The stepper starts from the same defaulted value as lit, and its bounds of 0 to s.count
        // keep the choice within the ships on hand, for example 0 to 12 when twelve are available.
        Stepper(counts[s.db_col] ?: 0, GalaxyShipCountSetter(counts, s), Modifier.fillMaxWidth(), 0, s.count, true, true)
    }
}
