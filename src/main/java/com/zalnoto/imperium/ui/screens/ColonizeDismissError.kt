/*
 * No-argument callback that clears the error through the view model's dismissError.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class ColonizeDismissError(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissError()
    }
}
