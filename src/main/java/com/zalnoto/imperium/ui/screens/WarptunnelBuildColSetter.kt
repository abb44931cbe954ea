/*
 * Callback that hands a column string unchanged to the view model.
 */
package com.zalnoto.imperium.ui.screens

internal class WarptunnelBuildColSetter(
	private val model: com.zalnoto.imperium.vm.AppViewModel
) : Function1<String, Unit> {
	override operator fun invoke(value: String) {
		model.setWtBuildCol(value)
	}
}
