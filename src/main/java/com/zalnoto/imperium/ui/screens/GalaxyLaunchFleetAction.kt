/*
 * Builds a launch request from the dialog's count map and speed state, reading both when invoked
 * so the latest values go out.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zalnoto.imperium.vm.AppViewModel

/** Launches the fleet from the fleet dialog. */
internal class GalaxyLaunchFleetAction(
    private val viewModel: AppViewModel,
    private val counts: SnapshotStateMap<String, Int>,
    private val speedState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Zero and negative counts are dropped: {a=3, b=0} sends {a=3}.
        val nonZero = counts.filterValues { it > 0 }
        viewModel.launchFleet(nonZero, speedState.intValue)
    }
}
