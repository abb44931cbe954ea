/*
 * Callback that reads the shared count at call time and asks the view model to station that many
 * agents.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState

import com.zalnoto.imperium.vm.AppViewModel

/** Agenten stationieren. */
internal class WarptunnelStationAgents(
    private val vm: AppViewModel,
    private val n: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
        vm.stationWarptunnelAgents(n.intValue)
    }
}
