package com.zalnoto.imperium.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.zalnoto.imperium.ui.theme.Si

// One-pixel line along the bottom edge of the top bar.
internal val TopBarDivider: DrawScope.() -> Unit = {
    drawRect(
        color = Si.line,
        topLeft = Offset(0f, size.height - 1f),
        size = Size(size.width, 1f),
    )
}
