/*
 * Adapts viewModel.dismissFleetDialog into a no-argument function value, holding only the view
 * model reference.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

/** Dismisses the fleet dialog. */
internal class GalaxyDismissFleetDialog(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissFleetDialog()
    }
}
