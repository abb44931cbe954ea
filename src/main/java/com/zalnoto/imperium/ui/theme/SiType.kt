package com.zalnoto.imperium.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Typografie-Presets (zentrale Einsatzzwecke). */
object SiType {
    /**
     * Exo2 only provides SemiBold and Bold faces, so Exo2 styles keep to those two weights.
     */
    val Title = TextStyle(fontFamily = Exo2, fontWeight = FontWeight.Bold, fontSize = 26.sp, letterSpacing = 0.3.sp, color = Si.Text)
    val H2 = TextStyle(fontFamily = Exo2, fontWeight = FontWeight.Bold, fontSize = 14.sp, letterSpacing = 1.6.sp, color = Si.Muted)
    val H3 = TextStyle(fontFamily = Exo2, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = Si.Text)
    val Eyebrow = TextStyle(fontFamily = Exo2, fontWeight = FontWeight.SemiBold, fontSize = 11.sp, letterSpacing = 2.sp, color = Si.Gold)
    val Label = TextStyle(fontFamily = Exo2, fontWeight = FontWeight.SemiBold, fontSize = 10.5.sp, letterSpacing = 1.2.sp, color = Si.Muted)
    /**
     * Body and Small set a line height for wrapped text; 19 sp over 13.5 sp is about 1.4×.
     */
    val Body = TextStyle(fontFamily = Inter, fontWeight = FontWeight.Normal, fontSize = 13.5.sp, color = Si.Text, lineHeight = 19.sp)
    val Small = TextStyle(fontFamily = Inter, fontWeight = FontWeight.Normal, fontSize = 12.sp, color = Si.Muted, lineHeight = 16.sp)
    val Tiny = TextStyle(fontFamily = Inter, fontWeight = FontWeight.Medium, fontSize = 10.5.sp, color = Si.Faint)
    val Num = TextStyle(fontFamily = Inter, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Si.Text)
    /**
     * No colour is set here, so the colour passed by the caller or the surrounding content colour
     * applies.
     */
    val Button = TextStyle(fontFamily = Exo2, fontWeight = FontWeight.Bold, fontSize = 12.5.sp, letterSpacing = 1.4.sp)
}
