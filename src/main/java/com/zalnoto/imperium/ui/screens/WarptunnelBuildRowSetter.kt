/*
 * Callback that hands a row string unchanged to the view model.
 */
package com.zalnoto.imperium.ui.screens

internal class WarptunnelBuildRowSetter(
	private val model: com.zalnoto.imperium.vm.AppViewModel
) : Function1<String, Unit> {
	override operator fun invoke(value: String) {
		model.setWtBuildRow(value)
	}
}
