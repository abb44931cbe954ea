package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.SiType

// Legend entry: a small coloured circle, optionally dashed, beside a label.
@Composable
private fun Legend(c: Color, label: String, dashed: Boolean = false) {
    // Centres the 12dp marker vertically against the label's line height.
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(12.dp)
                .drawBehind {
                    // Default radius is half the 12dp box, and the 2dp stroke straddles that edge,
                    // so 1dp draws outside the box unclipped. Dash intervals are raw pixels (4 on,
                    // 4 off), not dp, so dashes shrink on denser screens.
                    drawCircle(
                        color = c,
                        style = Stroke(
                            width = 2.dp.toPx(),
                            pathEffect = if (dashed) PathEffect.dashPathEffect(floatArrayOf(4f, 4f)) else null
                        )
                    )
                }
        )
        Spacer(Modifier.width(8.dp))
        Text(label, style = SiType.Small)
    }
}
