package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

// Draws a small bordered badge with the level text.
@Composable
private fun LevelBadge(level: Int, modifier: Modifier = Modifier) {
    // Modifier order matters: clip comes before background so the fill gets rounded corners,
    // border reuses the same shape, and padding comes last so spacing sits inside the outline.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Si.bg.copy(alpha = 0.8f))
            .border(1.dp, Si.gold.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The level is printed unchanged, so zero or negative values show as given.
        Text("Stufe $level", style = SiType.tiny.copy(color = Si.gold, fontSize = 11.sp))
    }
}
