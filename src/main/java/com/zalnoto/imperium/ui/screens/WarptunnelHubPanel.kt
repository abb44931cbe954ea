/*
 * Renders the warp tunnel network panel for the current planet: a hub of spokes, a legend, and
 * then either the tapped spoke's details or a hint. The selection is a shared nullable index. The
 * hub writes it through a remembered callback, and the panel reads it back to pick a spoke.
 * Dismantle requests from the detail view go into a shared link state. All inputs are fixed
 * constructor values, so new data needs a new panel instance.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

import kotlin.Triple

internal class WarptunnelHubPanel(
    private val d: WarptunnelsState,
    private val spokes: List<Spoke>,
    private val target: Triple<Int, Int, Int>?,
    private val previewDist: Int?,
    private val selected: MutableState<Int?>,
    private val vm: AppViewModel,
    private val state: GameUiState,
    private val dismantle: MutableState<WarptunnelLink?>,
) {
    @Composable
    operator fun invoke(m: Modifier) {
        // With no current planet, the title shows a dash.
        val name = d.current_planet?.name ?: "–"
        SiPanel(m, "Netzwerk von $name", "fleet", null, 12.dp, null) {
            // Ziel-Beschriftung nur, wenn auch eine Vorschau-Strecke vorliegt
            val label = target?.takeIf { previewDist != null }?.let { t ->
                "Ziel [${state.wtBuildRow}:${t.first}:${t.third}]"
            }
            // Keyed on the state object, so the callback is rebuilt only when a different
            // selection state is passed in, not on each recomposition.
            val onSelect = remember(selected) { SelectHubIndex(selected) }
            // The label is null unless both target and previewDist exist; for example, target (4,
            // 9, 7) with wtBuildRow 2 gives "Ziel [2:4:7]", and the triple's middle value is
            // unused.
            Hub(d, spokes, selected.value, label, previewDist, onSelect)
            Spacer(Modifier.height(8.dp)); HubLegend()
            // Im Hub angetippter Tunnel: Details und Aktionen direkt darunter.
            val s = selected.value?.let { spokes.getOrNull(it) }
            // An index outside spokes, such as 5 with three spokes, becomes null through getOrNull
            // and shows the hint instead.
            if (s != null) {
                Spacer(Modifier.height(10.dp))
                // Unkeyed remember creates the dismantle callback once for this call site and
                // reuses it on recomposition.
                SpokeDetail(s, vm, remember { SetDismantleLink(dismantle) })
            } else {
                Text(
                    "Tippe ein Ziel an, um Details und Aktionen zu sehen. Die Strecke zeigt, wie weit Flotten durch den Tunnel fliegen statt normal.",
                    modifier = Modifier.padding(top = 6.dp),
                    style = SiType.tiny,
                )
            }
        }
    }
}
