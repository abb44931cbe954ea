/*
 * Sets up fixed TextStyle presets, each pairing one of two font families with a weight, size,
 * spacing and usually a colour from the Si palette. Display and label styles use exo2, while body
 * and number styles use inter. Callers read the presets as plain values.
 */
package com.zalnoto.imperium.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Typografie-Presets (zentrale Einsatzzwecke). */
object SiType {
    val title = TextStyle(fontFamily = exo2, fontWeight = FontWeight.Bold, fontSize = 26.sp, letterSpacing = 0.3.sp, color = Si.text)
    val h2 = TextStyle(fontFamily = exo2, fontWeight = FontWeight.Bold, fontSize = 14.sp, letterSpacing = 1.6.sp, color = Si.muted)
    val h3 = TextStyle(fontFamily = exo2, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Si.text)
    val eyebrow = TextStyle(fontFamily = exo2, fontWeight = FontWeight.SemiBold, fontSize = 11.sp, letterSpacing = 2.sp, color = Si.gold)
    val label = TextStyle(fontFamily = exo2, fontWeight = FontWeight.SemiBold, fontSize = 10.5.sp, letterSpacing = 1.2.sp, color = Si.muted)
    val body = TextStyle(fontFamily = inter, fontWeight = FontWeight.Normal, fontSize = 13.5.sp, color = Si.text, lineHeight = 19.sp)
    val small = TextStyle(fontFamily = inter, fontWeight = FontWeight.Normal, fontSize = 12.sp, color = Si.muted, lineHeight = 16.sp)
    val tiny = TextStyle(fontFamily = inter, fontWeight = FontWeight.Medium, fontSize = 10.5.sp, color = Si.faint)
    val strong = TextStyle(fontFamily = inter, fontWeight = FontWeight.SemiBold, fontSize = 13.5.sp, color = Si.text)
    val num = TextStyle(fontFamily = inter, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Si.text)
    /**
     * This is the only preset with no colour. Compose's Text therefore falls back to the
     * surrounding content colour, so a button's text can follow its container.
     */
    val button = TextStyle(fontFamily = exo2, fontWeight = FontWeight.Bold, fontSize = 12.5.sp, letterSpacing = 1.4.sp)
}
