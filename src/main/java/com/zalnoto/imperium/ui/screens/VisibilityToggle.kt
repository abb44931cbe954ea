/*
 * Callable that inverts the wrapped Boolean state on each call, so two calls restore it.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

internal class VisibilityToggle(private val show: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        show.value = !show.value
    }
}
