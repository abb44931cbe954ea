/*
 * Loads the bundled font files into two font families and wraps content in a dark Material 3
 * colour scheme whose roles are mapped onto Si colours.
 */
package com.zalnoto.imperium.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.zalnoto.imperium.R

/** Schriftfamilien (Exo 2 für Display/Labels, Inter für Fließtext/Zahlen). */
val exo2 = FontFamily(
    Font(R.font.exo2_600, FontWeight.SemiBold),
    Font(R.font.exo2_700, FontWeight.Bold),
)
val inter = FontFamily(
    Font(R.font.inter_400, FontWeight.Normal),
    Font(R.font.inter_500, FontWeight.Medium),
    Font(R.font.inter_600, FontWeight.SemiBold),
    Font(R.font.inter_700, FontWeight.Bold),
)

@Composable
fun StarTheme(content: @Composable () -> Unit) {
    // Roles not set here, such as tertiary or surfaceVariant, keep darkColorScheme defaults, so
    // Material components that use them will not match the Si palette.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Si.gold, onPrimary = Si.goldInk,
            secondary = Si.info,
            background = Si.bg, onBackground = Si.text,
            surface = Si.space1, onSurface = Si.text,
            error = Si.danger, outline = Si.line,
        ),
        content = content,
    )
}
