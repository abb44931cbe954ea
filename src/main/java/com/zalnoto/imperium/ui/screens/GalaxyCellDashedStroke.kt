/*
 * Provides a DrawScope callback that strokes a dashed steel2 circle.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si

/** Draws a dashed circle behind a galaxy cell. */
internal class GalaxyCellDashedStroke : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        // With no radius or center given, the circle spans the scope's smaller side, centered;
        // dashes alternate 5px drawn, 5px gap.
        scope.drawCircle(
            color = Si.steel2,
            style = Stroke(
                width = with(scope) { 1.2.dp.toPx() },
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 5f)),
            ),
        )
    }
}
