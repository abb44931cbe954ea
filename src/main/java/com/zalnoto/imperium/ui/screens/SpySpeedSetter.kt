/*
 * Passes each integer speed it receives, unchanged, to the view model's spy speed setter.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class SpySpeedSetter(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(speed: Int) {
        vm.setSpySpeed(speed)
    }
}
