/*
 * Callback that forwards an Int builder count to the view model as text.
 */
package com.zalnoto.imperium.ui.screens

internal class WarptunnelBuildBuildersSetter(
	private val model: com.zalnoto.imperium.vm.AppViewModel
) : Function1<Int, Unit> {
	override operator fun invoke(builders: Int) {
		model.setWtBuildBuilders(builders.toString())
	}
}
