/*
 * Click callback that switches the Google step into link mode by setting the shared linkMode state
 * to true.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class GoogleStepLinkModeOn(private val linkMode: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        linkMode.value = true
    }
}
