/*
 * Shows tunnel slot usage as a gold badge reading used over max, for example "2 / 5".
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable

import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.theme.Si

@Composable
internal fun WarptunnelRowBadgeContent(state: WarptunnelsState) {
    SiBadge("${state.tunnel_slots_used} / ${state.tunnel_slots_max}", Si.gold)
}
