/*
 * Cancel callback for the dismantle prompt: it sets the pending tunnel link to null and never
 * calls the view model.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

import com.zalnoto.imperium.data.WarptunnelLink

/** Abbau-Abfrage ohne Aktion schließen. */
internal class WarptunnelDismantleCancel(
    private val dismantle: MutableState<WarptunnelLink?>,
) : Function0<Unit> {
    override fun invoke() {
        dismantle.value = null
    }
}
