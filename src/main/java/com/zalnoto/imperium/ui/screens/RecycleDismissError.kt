/*
 * No-argument callback calling the same dismissError used by the colonize and spy error callbacks.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class RecycleDismissError(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissError()
    }
}
