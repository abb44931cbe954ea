/*
 * Adapts viewModel.dismissError into a no-argument function value usable wherever a () -> Unit is
 * expected.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

/** Dismisses the galaxy screen error. */
internal class GalaxyDismissError(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissError()
    }
}
