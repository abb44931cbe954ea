/*
 * Draws one simulator entry as a card whose styling depends on whether its count is above zero. A
 * nonzero count tints the background and border with the side color and shows the icon and label
 * at full strength, while zero falls back to the muted well styling. The count is read from the
 * shared counts map using the pair's first element as key, and changes go back to the caller
 * through onCount instead of being held here.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

// One unit or defense entry of a simulator side: icon, label and a count stepper.
@Composable
internal fun SimSideRow(pair: Pair<String, String>, counts: Map<String, Int>, color: Color, onCount: (String, Int) -> Unit) {
    val (col, label) = pair
    // A key missing from the map reads as 0, so the entry renders as inactive.
    val n = counts[col] ?: 0
    Column(Modifier.fillMaxWidth().clip(com.zalnoto.imperium.ui.components.wellShape)
        .background(if (n > 0) color.copy(0.10f) else Si.well)
        .border(1.dp, if (n > 0) color.copy(0.5f) else Si.lineSoft, com.zalnoto.imperium.ui.components.wellShape)
        .padding(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Keys starting with "turm" use the defense image lookup, and every other key uses the
            // unit lookup.
            val img = if (col.startsWith("turm")) Img.defense(col) else Img.unit(col)
            Box(Modifier.size(34.dp).clip(RoundedCornerShape(8.dp))
                .background(Si.space0)
                .alpha(if (n > 0) 1f else 0.6f), contentAlignment = Alignment.TopStart) {
                AssetImage(img, Modifier.fillMaxSize())
            }
            Spacer(Modifier.width(6.dp))
            Text(label, maxLines = 2, style = SiType.tiny.copy(color = if (n > 0) Si.text else Si.muted))
        }
        Spacer(Modifier.height(5.dp))
        // The lambda is remembered with onCount and col as keys, so Stepper receives the same
        // callback across recompositions until either changes. Bounds of 0 and 9999999 are passed
        // to Stepper.
        Stepper(n, remember(onCount, col) { { v: Int -> onCount(col, v) } }, Modifier.fillMaxWidth(), 0, 9999999, compact = true)
    }
}
