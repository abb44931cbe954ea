/*
 * No-argument callback that closes the recycle dialog through the view model.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class RecycleDismissDialog(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissRecycleDialog()
    }
}
