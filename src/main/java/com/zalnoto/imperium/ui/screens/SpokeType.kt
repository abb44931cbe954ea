/*
 * Spoke-target kinds, each pairing a display label with a color taken from Si.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.ui.graphics.Color
import com.zalnoto.imperium.ui.theme.Si

/** Typen eines Speichen-Ziels. */
enum class SpokeType(val label: String, val color: Color) {
    Safe("Sicher", Si.ok),
    Alliance("Allianz", Si.info),
    UnsafeOwn("Unsicher (eigen)", Si.gold),
    UnsafeForeign("Unsicher (fremd)", Si.alarm),
    Build("Im Bau", Si.purple),
    /**
     * Orphan and Free share one color, so only their labels tell them apart.
     */
    Orphan("Verwaist", Si.faint),
    Free("Freier Platz", Si.faint),
}
