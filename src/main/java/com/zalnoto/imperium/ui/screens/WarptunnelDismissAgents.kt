/*
 * Stateless callback object that forwards each invocation to the view model's agent dismissal.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

/** Verweis auf AppViewModel.dismissWtAgents. */
internal class WarptunnelDismissAgents(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.dismissWtAgents()
    }
}
