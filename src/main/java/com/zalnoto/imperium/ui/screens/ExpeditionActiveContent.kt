/*
 * Renders the running expeditions as a spaced column of gold-tinted wells, each filled by
 * ExpeditionCardContent with a remaining time derived from the caller's now value.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel

/**
 * Inhalt des Panels für aktive Expeditionen.
 * Listet laufende Expeditionen mit ihrer Restzeit.
 */
@Composable
internal fun ExpeditionActiveContent(d: ExpeditionsState, now: Long, vm: AppViewModel) {
    // With no active expeditions the note is shown, and the column below is still emitted but
    // stays empty.
    if (d.active.isEmpty()) {
        EmptyNote("Keine Expedition unterwegs.", icon = "satellite")
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (e in d.active) {
            // Clamped at zero once arrival has passed: ankunft_ts 1000 and now 1200 yield 0, not
            // -200.
            val rem = (e.ankunft_ts - now).coerceAtLeast(0L)
            SiWell(accent = Si.gold.copy(alpha = 0.35f)) {
                ExpeditionCardContent(e, rem, vm)
            }
        }
    }
}
