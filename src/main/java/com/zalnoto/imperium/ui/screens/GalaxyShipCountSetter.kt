package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.zalnoto.imperium.data.FleetShipOption

/** Updates the requested count for a single fleet option in the dialog. */
internal class GalaxyShipCountSetter(
    private val counts: SnapshotStateMap<String, Int>,
    private val option: FleetShipOption,
) : (Int) -> Unit {
    /**
     * Keyed by db_col, so options sharing a column overwrite each other; zero is stored, not
     * removed.
     */
    override fun invoke(newValue: Int) {
        counts[option.db_col] = newValue
    }
}
