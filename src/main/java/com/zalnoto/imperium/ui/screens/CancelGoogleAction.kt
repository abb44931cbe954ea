/*
 * Wraps the view model's Google cancel call as a no-argument function that a click handler can
 * invoke.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

/** Ruft AppViewModel.cancelGoogle auf. */
internal class CancelGoogleAction(private val vm: AppViewModel) : () -> Unit {
    override fun invoke() = vm.cancelGoogle()
}
