package com.zalnoto.imperium.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Display definition of a resource: its key, label, icon text and color.
 */
data class ResDef(
    val key: String,
    val label: String,
    val icon: String,
    val color: Color,
)
