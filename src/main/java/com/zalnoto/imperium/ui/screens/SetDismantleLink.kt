/*
 * Returns a callback that stores each given link in the dismantle state, replacing the previous
 * one.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

import com.zalnoto.imperium.data.WarptunnelLink

internal fun SetDismantleLink(dismantle: MutableState<WarptunnelLink?>): (WarptunnelLink) -> Unit = {
    dismantle.value = it
}
