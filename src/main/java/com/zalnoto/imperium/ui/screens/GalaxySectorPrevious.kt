/*
 * No-argument callback that calls galaxySectorPrev on the view model.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class GalaxySectorPrevious(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.galaxySectorPrev()
    }
}
