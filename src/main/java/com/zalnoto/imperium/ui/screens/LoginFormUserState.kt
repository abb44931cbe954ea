/*
 * Factory object that returns a new, empty Compose string state each time it is invoked.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object LoginFormUserState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
