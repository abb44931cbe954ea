package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.modifierMaterializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.rememberRemaining
import com.zalnoto.imperium.ui.theme.Si

import kotlin.jvm.functions.Function3

/**
 * Column body for the warp tunnel panel: every build-queue job, then every remove-queue job, as
 * job rows with 8.dp spacing.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
internal class WarptunnelColumnContent(
	private val state: com.zalnoto.imperium.data.WarptunnelsState,
	private val model: com.zalnoto.imperium.vm.AppViewModel
) : Function3<ColumnScope, Composer, Int, Unit> {
	@OptIn(InternalComposeApi::class)
	override operator fun invoke(`$this$SiPanel`: ColumnScope, `$composer`: Composer, `$changed`: Int) {
		sourceInformation(`$composer`, "C293@14241L719:WarptunnelScreen.kt#ovyc5o")
		// The body is reused only when the composer allows skipping and the change bits match.
		// Otherwise the whole column and both queues are composed again.
		if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
			`$composer`.skipToGroupEnd()
		} else {
			if (isTraceInProgress()) {
				traceEventStart(817793211, `$changed`, -1, "com.zalnoto.imperium.ui.screens.WarptunnelScreen.<anonymous>.<anonymous> (WarptunnelScreen.kt:293)")
			}
			val verticalArrangement = Arrangement.spacedBy(8.dp)
			// Fixed change flags for the column. Here 48 shr 3 = 6, so the measure policy gets 6
			// and 0xe = 6. Also 48 shl 3 and 0x70 = 0, so the layout gets 0.
			val columnChanged = 48
			// Column with 8.dp spacing, laid out directly on the composer
			`$composer`.startReplaceableGroup(-483455358)
			sourceInformation(`$composer`, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
			val modifier: Modifier = Modifier
			val horizontalAlignment = Alignment.Start
			val measurePolicy = columnMeasurePolicy(verticalArrangement, horizontalAlignment, `$composer`, columnChanged shr 3 and 0xe or (columnChanged shr 3 and 0x70))
			val layoutChanged = columnChanged shl 3 and 0x70
			`$composer`.startReplaceableGroup(-1323940314)
			sourceInformation(`$composer`, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
			val compositeKeyHash = `$composer`.compoundKeyHash
			val localMap = `$composer`.currentCompositionLocalMap
			val factory = ComposeUiNode.Constructor
			val skippableUpdate = modifierMaterializerOf(modifier)
			val nodeChanged = layoutChanged shl 9 and 0x1c00 or 6
			// The node is a ComposeUiNode, so the composer's applier is checked before a node is
			// created or reused.
			if (`$composer`.applier !is Applier<*>) {
				invalidApplier()
			}
			`$composer`.startReusableNode()
			// A new layout node is created only on first insertion. On later passes the existing
			// node is reused.
			if (`$composer`.inserting) {
				`$composer`.createNode(factory)
			} else {
				`$composer`.useNode()
			}
			val updater = Updater<ComposeUiNode>(`$composer`)
			// The measure policy, composition locals and key hash are set before the modifier is
			// materialized onto the node.
			updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
			updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
			updater.set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
			skippableUpdate(SkippableUpdater<ComposeUiNode>(`$composer`), `$composer`, nodeChanged shr 3 and 0x70)
			`$composer`.startReplaceableGroup(2058660585)
			sourceInformationMarkerStart(`$composer`, 276693656, "C79@3979L9:Column.kt#2w3rfo")
			sourceInformationMarkerStart(`$composer`, -805201286, "C:WarptunnelScreen.kt#ovyc5o")
			`$composer`.startReplaceableGroup(112573219)
			sourceInformation(`$composer`, "*295@14383L44,296@14452L156")
			// Each queue sits in its own group, so a change in build-queue length does not shift
			// the slots of the remove-queue rows.
			for (element in state.build_queue) {
				val remaining = rememberRemaining(element.seconds_remaining, element.id, `$composer`, 0, 0)
				JobRow(
					title = "Bau: ${element.a_name} ⇄ ${element.b_name}",
					subtitle = "${nf(element.warp_builders)} Builder",
					seconds = remaining,
					tint = Si.purple,
					if (element.cancelable) WarptunnelBuildCancel(model, element) else null,
					`$composer`,
					0
				)
			}
			`$composer`.endReplaceableGroup()
			`$composer`.startReplaceableGroup(112583823)
			sourceInformation(`$composer`, "*299@14715L44,300@14784L136")
			for (element in state.remove_queue) {
				val remaining = rememberRemaining(element.seconds_remaining, element.id, `$composer`, 0, 0)
				JobRow(
					title = "Abbau: ${element.a_name} ⇄ ${element.b_name}",
					subtitle = "${nf(element.dismantle_builders)} Builder",
					seconds = remaining,
					tint = Si.danger,
					WarptunnelDismantleCancel(model, element),
					`$composer`,
					0
				)
			}
			`$composer`.endReplaceableGroup()
			// These end calls close the groups and node opened above, in reverse order. They must
			// stay balanced with the start calls.
			sourceInformationMarkerEnd(`$composer`)
			sourceInformationMarkerEnd(`$composer`)
			`$composer`.endReplaceableGroup()
			`$composer`.endNode()
			`$composer`.endReplaceableGroup()
			`$composer`.endReplaceableGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		}
	}
}
