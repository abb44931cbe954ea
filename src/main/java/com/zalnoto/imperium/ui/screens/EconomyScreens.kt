package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import kotlin.Triple

// Tile with an image, a count and a one-line label; dimmed when the count is zero.
val countTile: @Composable (Triple<String, Int, String>) -> Unit = { (name, count, img) ->
    Box(
        Modifier
            .fillMaxWidth()
            .height(78.dp)
            .alpha(if (count > 0) 1f else 0.38f)
            .clip(wellShape)
            .background(Si.space0)
            .border(1.dp, if (count > 0) Si.steel2 else Si.lineSoft, wellShape)
    ) {
        // Drawn first so everything after it paints on top.
        AssetImage(img, Modifier.fillMaxSize())
        // Box draws children in order, so this gradient sits over the image and under the text. It
        // fades from clear at 30% height to near-opaque background at the bottom.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.3f to Color.Transparent,
                        1f to Si.bg.copy(alpha = 0.95f)
                    )
                )
        )
        // Anchored bottom-start so the text lands on the darkest part of the gradient.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(6.dp)
        ) {
            // A zero count is still shown; the tile-wide alpha dims it.
            Text(nf(count), style = SiType.num.copy(fontSize = 13.sp))
            // One line keeps the label inside the fixed 78dp tile.
            Text(
                name,
                maxLines = 1,
                style = SiType.tiny.copy(color = Si.muted, fontSize = 9.sp)
            )
        }
    }
}
