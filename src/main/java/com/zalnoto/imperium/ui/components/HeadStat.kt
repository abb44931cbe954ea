package com.zalnoto.imperium.ui.components

import androidx.compose.ui.graphics.Color
import com.zalnoto.imperium.ui.theme.Si

/** Um indicador do header: ícone, rótulo, valor e cor de acento opcionais. */
data class HeadStat(
    val icon: String,
    val label: String,
    val value: String,
    val color: Color = Si.gold,
    val extra: String? = null
)
