package com.zalnoto.imperium.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.zalnoto.imperium.ui.theme.Si

// One-pixel line along the right edge of the nav rail.
internal val NavRailDivider: DrawScope.() -> Unit = {
    drawRect(
        color = Si.line,
        topLeft = Offset(size.width - 1f, 0f),
        size = Size(1f, size.height),
    )
}
