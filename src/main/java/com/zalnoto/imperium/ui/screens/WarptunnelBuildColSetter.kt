package com.zalnoto.imperium.ui.screens

/**
 * Passes the column text unchanged to the view model's build-column setter.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WarptunnelBuildColSetter(
	private val receiver: com.zalnoto.imperium.vm.AppViewModel
) : Function1<String, Unit> {
	override operator fun invoke(value: String) {
		receiver.setWtBuildCol(value)
	}
}
