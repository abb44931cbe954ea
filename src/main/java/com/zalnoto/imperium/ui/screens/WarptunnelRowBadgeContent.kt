package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.theme.Si

import kotlin.jvm.functions.Function3

/**
 * Header badge for the tunnel panel, showing used over maximum tunnel slots.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WarptunnelRowBadgeContent(
	private val state: com.zalnoto.imperium.data.WarptunnelsState
) : Function3<RowScope, Composer, Int, Unit> {
	override operator fun invoke(`$this$SiPanel`: RowScope, `$composer`: Composer, `$changed`: Int) {
		sourceInformation(`$composer`, "C308@15167L66:WarptunnelScreen.kt#ovyc5o")
		if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
			`$composer`.skipToGroupEnd()
		} else {
			if (isTraceInProgress()) {
				traceEventStart(-738161932, `$changed`, -1, "com.zalnoto.imperium.ui.screens.WarptunnelScreen.<anonymous>.<anonymous> (WarptunnelScreen.kt:308)")
			}
			// Both numbers are printed as they are, for example "3 / 5". Used above maximum is not
			// clamped.
			SiBadge(text = "${state.tunnel_slots_used} / ${state.tunnel_slots_max}", tint = Si.gold, modifier = null, accentBar = false, `$composer`, 0, 12)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		}
	}
}
