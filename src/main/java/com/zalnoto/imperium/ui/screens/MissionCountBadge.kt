/*
 * Gives a badge composable showing missions plus expeditions, so 2 missions and 3 expeditions read
 * 5.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.theme.Si

internal fun MissionCountBadge(state: ComState): @Composable () -> Unit = {
    SiBadge("${state.missions.size + state.expeditions.size}", Si.info)
}
