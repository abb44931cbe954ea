/*
 * Places a label below the core: its left edge is 90 dp left of centre, so a 180 dp wide label is
 * centred, and its top is 2 dp below the core's rim, using the constructor's density.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class HubLabelOffset(
    private val cx: Float,
    private val cy: Float,
    private val coreR: Float,
    private val density: Density,
) : (Density) -> IntOffset {
    override fun invoke(scope: Density): IntOffset {
        val labelHalfW = with(density) { 90.dp.toPx() }
        val pad = with(density) { 2.dp.toPx() }
        return IntOffset(
            (cx - labelHalfW).roundToInt(),
            (cy + coreR + pad).roundToInt(),
        )
    }
}
