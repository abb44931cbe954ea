package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

@Composable
internal fun FormPanel(
    m: Modifier,
    d: WarptunnelsState,
    state: GameUiState,
    vm: AppViewModel,
    builders: Int,
    previewDistance: Int?,
    isStartHub: Boolean,
    buildSeconds: Int?,
    confirmBuild: MutableState<Boolean>,
) {
    SiPanel(m, "Neuen Tunnel bauen", "build") {
        SiWell {
            // A null distance or build time appears as a dash.
            TunnelStats(previewDistance, isStartHub, buildSeconds)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CheckAction(vm)
            // confirmed reads confirmBuild.value here, so this panel recomposes when onConfirm
            // sets it true.
            StartProduction(
                state,
                d = d,
                builders = builders,
                confirmed = confirmBuild.value,
                onConfirm = OpenConfirmBuild(confirmBuild),
            )
        }
    }
}
