/*
 * Confirm callback for the dismantle prompt: it sends the tunnel id and the current count from
 * shared state to the view model, then clears the pending link.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.vm.AppViewModel

/** Bestätigung: Abbau des Tunnels starten. */
internal class WarptunnelDismantleConfirm(
    private val vm: AppViewModel,
    private val t: WarptunnelLink,
    private val n: MutableIntState,
    private val dismantle: MutableState<WarptunnelLink?>,
) : Function0<Unit> {
    override fun invoke() {
        vm.warptunnelStartDismantle(t.id, n.intValue)
        // Reset only after the request is sent, so the next prompt starts with no pending link.
        dismantle.value = null
    }
}
