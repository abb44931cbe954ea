/*
 * No-argument callback that closes the spy dialog through the view model.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class SpyDismissDialog(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissSpyDialog()
    }
}
