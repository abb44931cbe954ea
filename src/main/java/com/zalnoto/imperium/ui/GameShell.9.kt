package com.zalnoto.imperium.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.zalnoto.imperium.ui.theme.Si
import java.util.Random

// Background canvas of radial nebula glows and randomly placed stars.
@Composable
fun Starfield(modifier: Modifier = Modifier) {
    // Fixed-seed star positions and brightness, generated once and remembered.
    val stars = remember {
        // A fixed seed gives the same star layout on every launch and recomposition.
        val rnd = Random(1337)
        // Each triple holds x and y fractions in [0, 1) and a brightness, scaled to the canvas at
        // draw time, so resizing keeps the pattern.
        List(260) { Triple(rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat()) }
    }
    Canvas(modifier = modifier.background(Si.bg)) {
        // Soft nebula washes
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x402F4C8A), Color.Transparent),
                center = Offset(size.width * 0.78f, size.height * 0.10f),
                radius = size.width * 0.6f,
            ),
        )
        // The center sits below the bottom edge, so only the upper part of this glow shows.
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x22E8A23A), Color.Transparent),
                center = Offset(size.width * 0.12f, size.height * 1.05f),
                radius = size.width * 0.45f,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x1F7A4CC2), Color.Transparent),
                center = Offset(size.width * 0.45f, size.height * 0.55f),
                radius = size.width * 0.35f,
            ),
        )
        // Stars
        stars.forEach { (fx, fy, br) ->
            val a = 0.15f + br * 0.55f
            // Squaring brightness keeps most stars small: radius runs 0.6 to 2.2 px, and br = 0.5
            // gives 1.0 px, while alpha runs 0.15 to 0.70.
            val r = 0.6f + br * br * 1.6f
            drawCircle(
                color = Color.White.copy(alpha = a),
                radius = r,
                center = Offset(size.width * fx, size.height * fy),
            )
        }
    }
}
