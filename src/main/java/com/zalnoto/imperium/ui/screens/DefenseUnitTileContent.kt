package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import com.zalnoto.imperium.data.DefenseUnitInfo
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.vm.AppViewModel

/** Baukachel für eine Verteidigungseinheit. */
@Composable
internal fun DefenseUnitTileContent(snap: ResourceSnapshot, queueEnd: Long?, vm: AppViewModel,
                                   ): @Composable (DefenseUnitInfo) -> Unit = { u ->
    BuildUnitTile(
        Img.defense(u.typ),
        u.typ, u.count, u.cost, u.build_time_sec, u.unlocked, snap, queueEnd,
        { n -> vm.defenseBuild(u.typ, n) })
}
