/*
 * Text-change callback that stores each new value in the shared name state unchanged.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class GoogleStepNameChange(private val name: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}
