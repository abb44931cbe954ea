/*
 * Renders one building as an upgrade tile from its image, cleaned name, level, cost and duration,
 * plus the shared resource snapshot and queue state, with a BuildingStartAction as its action.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import com.zalnoto.imperium.data.BuildingInfo
import com.zalnoto.imperium.data.BuildingsState
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.vm.AppViewModel

/** Gebäude-Kachel. */
class BuildingTileContent(
    private val snap: ResourceSnapshot,
    private val d: BuildingsState,
    private val vm: AppViewModel,
) : @Composable (BuildingInfo) -> Unit {
    @Composable
    override fun invoke(b: BuildingInfo) {
        // Level 0 picks the label "Bauen" and any other level picks "Ausbauen"; every tile drawn
        // by this instance gets the same queue_busy value.
        UpgradeTile(
            Img.building(b.typ),
            cleanName(b.name),
            b.level,
            b.cost,
            b.duration_sec,
            snap,
            d.queue_busy,
            false,
            if (b.level == 0) "Bauen" else "Ausbauen",
            BuildingStartAction(vm, b),
        )
    }
}
