/*
 * Passes each integer count it receives, unchanged, to the view model's recycle count setter.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class RecycleCountSetter(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(count: Int) {
        vm.setRecycleCount(count)
    }
}
