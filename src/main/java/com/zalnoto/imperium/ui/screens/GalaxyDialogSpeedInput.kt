/*
 * Writes the string, parsed with toInt, into the shared speed state; non-numeric or empty text
 * throws NumberFormatException.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableIntState

internal class GalaxyDialogSpeedInput(
    private val speedState: MutableIntState,
) : (String) -> Unit {
    override fun invoke(key: String) {
        speedState.intValue = key.toInt()
    }
}
