/*
 * No-argument callback that asks the view model to go to the home galaxy sector.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class GalaxyHomeSector(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.goGalaxyHomeSector()
    }
}
