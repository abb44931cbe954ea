/*
 * Callback that stores the tunnel chosen for dismantling in the shared state, replacing any
 * earlier choice.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.MutableState

import com.zalnoto.imperium.data.WarptunnelLink

internal class WarptunnelDismantleSelect(
	private val dismantle: MutableState<WarptunnelLink?>
) : Function1<WarptunnelLink, Unit> {
	override operator fun invoke(link: WarptunnelLink) {
		dismantle.value = link
	}
}
