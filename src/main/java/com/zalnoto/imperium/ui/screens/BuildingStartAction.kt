/*
 * A no-argument callback that, when run, asks the view model to start this building's type.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.BuildingInfo
import com.zalnoto.imperium.vm.AppViewModel

class BuildingStartAction(
    private val vm: AppViewModel,
    private val b: BuildingInfo,
) : () -> Unit {
    override fun invoke() {
        vm.buildingStart(b.typ)
    }
}
