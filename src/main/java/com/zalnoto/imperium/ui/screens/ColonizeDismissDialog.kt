/*
 * No-argument callback that closes the colonize dialog through the view model.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class ColonizeDismissDialog(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissColonizeDialog()
    }
}
