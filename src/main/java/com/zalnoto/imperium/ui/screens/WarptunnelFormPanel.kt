/*
 * Renders the warp tunnel planning form, where the player picks a row, sector and column and a
 * number of warp builders, sees a preview, scans the target and asks for a build. The panel keeps
 * no state of its own. Each picker reads its value from GameUiState and sends changes to an
 * AppViewModel setter, so a shown value only changes once the view model publishes new state. The
 * preview values and the builder count come in through the constructor, and the confirmBuild flag
 * is owned by the caller.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

@Composable
internal fun FormPanel(
    m: Modifier,
    d: WarptunnelsState,
    state: GameUiState,
    vm: AppViewModel,
    builders: Int,
    previewDistance: Int?,
    isStartHub: Boolean,
    buildSeconds: Int?,
    confirmBuild: MutableState<Boolean>,
) {
    SiPanel(m, "Neuen Tunnel bauen", "build") {
        with(WarptunnelFormPanel(d, state, vm, builders, previewDistance, isStartHub, buildSeconds, confirmBuild)) { Content() }
    }
}

/**
 * Content is a ColumnScope extension, so it must be called inside a Column, and that scope is what
 * lets the inner rows use Modifier.weight.
 */
class WarptunnelFormPanel(
    private val warptunnelsState: WarptunnelsState,
    private val gameState: GameUiState,
    private val viewModel: AppViewModel,
    private val builders: Int,
    private val previewDist: Int?,
    private val isStart: Boolean,
    private val buildSec: Int?,
    private val confirmBuild: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.Content() {
        // The warning is only advisory: the form stays editable, and whether Bauen can be pressed
        // depends on cannot_build_tunnel and previewDist rather than on this flag.
        if (!warptunnelsState.has_warptunnel_source) {
            SiFlash(
                "Auf diesem Planeten steht kein Warptunnel-Geb\u00e4ude. Baue es unter Geb\u00e4ude.",
                Tone.Warn
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
        Text(
            text = "ZEILE",
            style = SiType.label
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Each option is a key/label pair with both parts equal, so the row letter itself is
        // passed to setWtBuildRow.
        Segmented(
            listOf("A", "B", "C", "D", "E").map { it to it },
            gameState.wtBuildRow,
            WarptunnelBuildRowSetter(viewModel)
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "SEKTOR",
                    style = SiType.label
                )
                Spacer(modifier = Modifier.height(4.dp))
                // wtBuildSector is held as text. Empty or non-numeric text shows as 1 without
                // being written back, so "" displays 1 while the state stays "". Any change from
                // the stepper writes the number back as a string.
                Stepper(
                    value = gameState.wtBuildSector.toIntOrNull() ?: 1,
                    onChange = WarptunnelBuildSectorSetter(viewModel),
                    min = 1,
                    max = 100,
                    mono = true
                )
            }
            Column {
                Text(
                    text = "SPALTE",
                    style = SiType.label
                )
                Spacer(modifier = Modifier.height(4.dp))
                Segmented(
                    (1..5).map { it.toString() to it.toString() },
                    gameState.wtBuildCol,
                    WarptunnelBuildColSetter(viewModel)
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "WARP-BUILDER (" + nf(warptunnelsState.warp_builder_stock) + " VERF\u00dcGBAR)",
            style = SiType.label
        )
        Spacer(modifier = Modifier.height(4.dp))
        // maxOf keeps the range valid when the stock is 0, giving 1..1 instead of a maximum below
        // the minimum.
        Stepper(
            value = builders,
            onChange = WarptunnelBuildBuildersSetter(viewModel),
            modifier = Modifier.fillMaxWidth(),
            min = 1,
            max = maxOf(1, warptunnelsState.warp_builder_stock),
            enabled = true,
            mono = true
        )
        Spacer(modifier = Modifier.height(10.dp))
        SiWell {
            // A null distance or build time appears as a dash.
            TunnelStats(previewDist, isStart, buildSec)
        }
        val r = gameState.wtCheckResult
        if (r != null) {
            Spacer(modifier = Modifier.height(8.dp))
            // The planet name with its owner is shown when the scan found a planet. Otherwise the
            // scan message is shown, or "kein Planet" if that message is blank. For example, a
            // null planet with message "" gives "Scan <coords>: kein Planet".
            val target = r.planet?.let { it.name + " (" + it.owner_name + ")" }
                ?: r.message.ifBlank { "kein Planet" }
            SiFlash(
                "Scan " + r.coords_label + ": " + target,
                if (r.can_build) Tone.Ok else Tone.Warn
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // warptunnelCheck returns nothing here; its outcome only appears once wtCheckResult is
            // set and the scan flash above recomposes.
            SiButton(
                "Pr\u00fcfen",
                viewModel::warptunnelCheck,
                Modifier.weight(1f),
                icon = "radar",
                compact = true
            )
            // Building only asks for confirmation; the dialog itself lives in the screen
            val onBuild = remember { OpenConfirmBuild(confirmBuild) }
            // The boolean argument requires both !cannot_build_tunnel and a non-null previewDist,
            // so the button stays inactive until a distance preview exists.
            SiButton(
                "Bauen",
                onBuild,
                Modifier.weight(1f),
                BtnKind.Primary,
                "build",
                !warptunnelsState.cannot_build_tunnel && previewDist != null,
                true
            )
        }
    }
}
