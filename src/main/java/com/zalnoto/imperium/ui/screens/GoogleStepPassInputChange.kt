/*
 * Text-change callback that stores each new value in the pass state it was given.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class GoogleStepPassInputChange(private val pass: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        pass.value = value
    }
}
