/*
 * Forwards a click to the view model with the captured cell; when the cell is null, the click does
 * nothing.
 */
package com.zalnoto.imperium.ui.screens

import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.vm.AppViewModel

internal class GalaxyCellClick(
    private val cell: GalaxyCell?,
    private val vm: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        cell?.let { vm.onGalaxyCellClick(it) }
    }
}
