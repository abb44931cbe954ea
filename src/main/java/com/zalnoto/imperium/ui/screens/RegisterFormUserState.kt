/*
 * Invoking this object creates an independent empty Compose string state, never a shared one.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RegisterFormUserState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
