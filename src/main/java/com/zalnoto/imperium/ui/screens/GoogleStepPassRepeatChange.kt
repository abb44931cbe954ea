/*
 * Text-change callback that stores each new value in whichever pass state it was constructed with.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class GoogleStepPassRepeatChange(private val pass: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        pass.value = value
    }
}
