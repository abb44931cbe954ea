/*
 * Wraps a mission-cancel tap as a no-argument function that asks the view model to cancel this
 * mission's id.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.ComMission
import com.zalnoto.imperium.vm.AppViewModel

internal class CancelMissionClick(private val vm: AppViewModel, private val mission: ComMission) : () -> Unit {
    override fun invoke() {
        vm.cancelMission(mission.id)
    }
}
