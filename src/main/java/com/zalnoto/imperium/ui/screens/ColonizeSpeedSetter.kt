/*
 * Passes each integer speed it receives, unchanged, to the view model's colonize speed setter.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class ColonizeSpeedSetter(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(speed: Int) {
        vm.setColonizeSpeed(speed)
    }
}
