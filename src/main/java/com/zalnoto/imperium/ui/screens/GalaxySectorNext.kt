/*
 * No-argument callback that calls galaxySectorNext on the view model.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class GalaxySectorNext(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.galaxySectorNext()
    }
}
