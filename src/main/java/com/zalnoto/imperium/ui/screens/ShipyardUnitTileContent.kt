package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.ShipInfo
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.vm.AppViewModel

// ===========================================================================
// Schiffswerft
// ===========================================================================

@Composable
internal fun ShipyardUnitTileContent(snap: ResourceSnapshot, queueEnd: Long?, vm: AppViewModel,
                                    ): @Composable (ShipInfo) -> Unit = { s ->
    BuildUnitTile(
        Img.unit(s.typ),
        s.typ, s.count, s.cost, s.build_time_sec, s.unlocked, snap, queueEnd,
        { n -> vm.shipyardBuild(s.typ, n) })
}
