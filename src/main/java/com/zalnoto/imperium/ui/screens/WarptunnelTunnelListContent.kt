package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.vm.AppViewModel

import kotlin.jvm.functions.Function3

/**
 * Tunnel list panel body: an empty-state note when there are no tunnels, followed by the tile
 * grid.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WarptunnelTunnelListContent(
	private val tunnels: List<Pair<Spoke, WarptunnelLink>>,
	private val state: WarptunnelsState,
	private val model: AppViewModel,
	private val dismantleDelegate: MutableState<WarptunnelLink>
) : Function3<ColumnScope, Composer, Int, Unit> {
	override operator fun invoke(`$this$SiPanel`: ColumnScope, `$composer`: Composer, `$changed`: Int) {
		sourceInformation(`$composer`, "C316@15606L135:WarptunnelScreen.kt#ovyc5o")
		if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
			`$composer`.skipToGroupEnd()
		} else {
			if (isTraceInProgress()) {
				traceEventStart(-398007063, `$changed`, -1, "com.zalnoto.imperium.ui.screens.WarptunnelScreen.<anonymous>.<anonymous> (WarptunnelScreen.kt:309)")
			}
			// The optional note sits in its own group, so its appearing or vanishing does not
			// shift the grid's slots.
			`$composer`.startReplaceableGroup(-319658510)
			sourceInformation(`$composer`, "310@15292L287")
			// With no visible tunnels but used slots above zero, the note says a slot is taken but
			// its tunnel is not shown. With zero used slots, it says there are no tunnels yet.
			if (tunnels.isEmpty()) {
				EmptyNote(text =
					if (state.tunnel_slots_used > 0) {
						"Ein Tunnelplatz ist belegt, aber der Tunnel ist nicht sichtbar – vermutlich existiert der Zielplanet nicht mehr."
					} else {
						"Noch keine Tunnel an diesem Planeten."
					},
					icon = "fleet",
					tint = null,
					`$composer`,
					48,
					4
				)
			}
			`$composer`.endReplaceableGroup()
			// The grid is composed even when the list is empty. Its lambda key matches the trace
			// key used in WarptunnelTunnelCardContent.
			TileGrid(items = tunnels, minCell = 300.dp, cardHeight = 0.0f, content = composableLambda(`$composer`, -336393729, true, WarptunnelTunnelCardContent(model = model, dismantleDelegate)
			), `$composer`, 3128, 4)
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		}
	}
}
