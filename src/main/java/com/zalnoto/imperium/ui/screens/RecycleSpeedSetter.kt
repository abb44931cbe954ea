/*
 * Passes each integer speed it receives, unchanged, to the view model's recycle speed setter.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class RecycleSpeedSetter(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(speed: Int) {
        vm.setRecycleSpeed(speed)
    }
}
