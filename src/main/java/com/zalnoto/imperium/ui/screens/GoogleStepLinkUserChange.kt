/*
 * Text-change callback that writes each new value into the shared linkUser state unchanged.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class GoogleStepLinkUserChange(private val linkUser: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        linkUser.value = value
    }
}
