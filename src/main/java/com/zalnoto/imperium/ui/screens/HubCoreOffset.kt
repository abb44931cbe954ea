/*
 * Returns the top-left pixel of a square of side 2·coreR centred on (cx, cy); the Density argument
 * is unused.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Position der Kern-Nabe: obere linke Ecke des Kernkreises.
 */
internal class HubCoreOffset(
    private val cx: Float,
    private val cy: Float,
    private val coreR: Float,
) : (Density) -> IntOffset {
    override fun invoke(scope: Density): IntOffset =
        IntOffset((cx - coreR).roundToInt(), (cy - coreR).roundToInt())
}
