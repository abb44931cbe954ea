/*
 * No-argument callback that asks the view model to confirm colonizing.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class ColonizeConfirm(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.confirmColonize()
    }
}
