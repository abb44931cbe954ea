package com.zalnoto.imperium.ui.screens

/**
 * Passes the row text unchanged to the view model's build-row setter.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WarptunnelBuildRowSetter(
	private val receiver: com.zalnoto.imperium.vm.AppViewModel
) : Function1<String, Unit> {
	override operator fun invoke(value: String) {
		receiver.setWtBuildRow(value)
	}
}
