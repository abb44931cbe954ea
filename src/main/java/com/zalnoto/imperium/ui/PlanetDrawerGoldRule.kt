package com.zalnoto.imperium.ui

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.zalnoto.imperium.ui.theme.Si

// Half-transparent gold rule along the left edge of the drawer.
private val PlanetDrawerGoldRule: DrawScope.() -> Unit = {
    drawRect(
        color = Si.gold.copy(alpha = 0.5f),
        size = Size(1.5f, size.height),
    )
}
