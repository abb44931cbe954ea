package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState

/**
 * Holds the state and converts text input into its integer value.
 */
internal class GalaxyDialogSpeedInput(
    private val speedDelegate: MutableIntState,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Writing intValue updates the state for everything that reads it.
        speedDelegate.intValue = it.toInt()
    }
}
