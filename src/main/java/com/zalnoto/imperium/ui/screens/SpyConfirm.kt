/*
 * No-argument callback that asks the view model to confirm spying.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class SpyConfirm(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.confirmSpy()
    }
}
