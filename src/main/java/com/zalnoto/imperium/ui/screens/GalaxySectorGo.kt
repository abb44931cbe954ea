/*
 * No-argument callback that calls goGalaxySector on the view model.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.vm.AppViewModel

internal class GalaxySectorGo(
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.goGalaxySector()
    }
}
