package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.vm.AppViewModel

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

/**
 * Content of one grid tile, showing one Spoke with its tunnel link in a TunnelCard.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WarptunnelTunnelCardContent(
	private val model: com.zalnoto.imperium.vm.AppViewModel,
	private val dismantleDelegate: MutableState<WarptunnelLink>
) : Function3<Pair<Spoke, WarptunnelLink>, Composer, Int, Unit> {
	override operator fun invoke(it: Pair<Spoke, WarptunnelLink>, `$composer`: Composer, `$changed`: Int) {
		sourceInformation(`$composer`, "C317@15708L18,317@15672L55:WarptunnelScreen.kt#ovyc5o")
		// This content is skipped only when the change bits equal 2 and the composer allows
		// skipping.
		if (`$changed` and 0xb == 2 && `$composer`.skipping) {
			`$composer`.skipToGroupEnd()
		} else {
			if (isTraceInProgress()) {
				traceEventStart(-336393729, `$changed`, -1, "com.zalnoto.imperium.ui.screens.WarptunnelScreen.<anonymous>.<anonymous>.<anonymous> (WarptunnelScreen.kt:317)")
			}
			val (sp, t) = it
			// Remembered callback that stores the tunnel chosen for dismantling
			`$composer`.startReplaceableGroup(112616909)
			sourceInformation(`$composer`, "CC(remember):WarptunnelScreen.kt#9igjgp")
			// The selector is built on first composition and then reused, so TunnelCard gets the
			// same callback each time. It keeps the delegate it first captured.
			var onDismantle = `$composer`.rememberedValue()
			if (onDismantle == Composer.Empty) {
				onDismantle = WarptunnelDismantleSelect(dismantleDelegate)
				`$composer`.updateRememberedValue(onDismantle)
			}
			@Suppress("UNCHECKED_CAST")
			val function = onDismantle as Function1<WarptunnelLink, Unit>
			`$composer`.endReplaceableGroup()
			TunnelCard(
				sp,
				t,
				model,
				function,
				`$composer`,
				WarptunnelLink.`$stable` or 0xc00 or (WarptunnelLink.`$stable` shl 3) or (AppViewModel.`$stable` shl 6)
			)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		}
	}
}
