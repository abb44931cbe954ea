/*
 * Computes the pixel offset for an element placed up and to the right of a base node's point; the
 * Density argument is unused.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/**
 * Position eines Elements oben rechts an der Basis-Node.
 */
internal class HubBadgeOffset(
    private val p: HubPt,
    private val nodeR: Float,
) : (Density) -> IntOffset {
    /**
     * With nodeR 20 this gives 9 px right and 23 px up.
     */
    override fun invoke(scope: Density): IntOffset =
        IntOffset((p.x + nodeR * .45f).roundToInt(), (p.y - nodeR * 1.15f).roundToInt())
}
