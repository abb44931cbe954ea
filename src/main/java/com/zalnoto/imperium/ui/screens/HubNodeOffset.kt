package com.zalnoto.imperium.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Position einer Basis-Node: obere linke Ecke um den Punkt.
 */
internal class HubNodeOffset(
    private val p: HubPt,
    private val nodeR: Float,
) : (Density) -> IntOffset {
    /**
     * Centers a box 2 * nodeR wide on the point, rounded to whole pixels.
     */
    override fun invoke(scope: Density): IntOffset =
        IntOffset((p.x - nodeR).roundToInt(), (p.y - nodeR).roundToInt())
}
