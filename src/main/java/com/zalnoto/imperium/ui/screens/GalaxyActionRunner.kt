/*
 * Packages one galaxy action string as a no-argument callback that forwards it to onGalaxyAction
 * when invoked.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

/** Runs the chosen galaxy action. */
internal class GalaxyActionRunner(
    private val viewModel: AppViewModel,
    private val action: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.onGalaxyAction(action)
    }
}
