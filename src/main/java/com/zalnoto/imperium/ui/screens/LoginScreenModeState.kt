/*
 * Factory object returning a new Compose string state that starts at "login" on each invocation.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LoginScreenModeState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("login")
    }
}
