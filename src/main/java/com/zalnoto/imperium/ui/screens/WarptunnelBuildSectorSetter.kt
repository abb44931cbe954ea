/*
 * Callback that forwards an Int sector number to the view model as text.
 */
package com.zalnoto.imperium.ui.screens

internal class WarptunnelBuildSectorSetter(
	private val model: com.zalnoto.imperium.vm.AppViewModel
) : Function1<Int, Unit> {
	override operator fun invoke(sector: Int) {
		model.setWtBuildSector(sector.toString())
	}
}
