/*
 * Leaves link mode and clears the password state, so a password typed while linking is not kept
 * afterwards.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class GoogleStepLinkModeReset(
    private val linkMode: MutableState<Boolean>,
    private val pass: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        linkMode.value = false
        pass.value = ""
    }
}
