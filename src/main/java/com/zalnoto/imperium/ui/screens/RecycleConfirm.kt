/*
 * No-argument callback that asks the view model to confirm recycling.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class RecycleConfirm(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.confirmRecycle()
    }
}
