package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import com.zalnoto.imperium.data.ResearchState
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.TechInfo
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.vm.AppViewModel

// ===========================================================================
// Forschung
// ===========================================================================

@Composable
internal fun ResearchTechTileContent(snap: ResourceSnapshot, state: ResearchState, vm: AppViewModel,
                                    ): @Composable (TechInfo) -> Unit = { t ->
    UpgradeTile(
        Img.research(t.tech_key),
        cleanName(t.name), t.level, t.cost, t.duration_sec, snap,
        busy = state.queue_busy, locked = !t.unlocked, action = "Forschen",
        onClick = { vm.researchStart(t.tech_key) })
}
