/*
 * Builds the form for launching cloud-skimmer expedition missions: a target row, sector and
 * column, then ships per mission, mission count, stay hours and an optional speed, followed by a
 * totals well and a start button. Each control reads its value from uiState or the constructor
 * arguments and writes changes back through view-model setters, mostly as strings. The start
 * button only sets confirmStart to true, and whatever observes that flag carries the flow on. The
 * totals and the button's enabled state both compare ships times count with the available
 * skimmers.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

/**
 * All inputs are plain vals read during composition, so ships, count and skimmer must already be
 * current for the stepper limits, totals and button state to agree.
 */
internal class ExpeditionSiPanelContent(
    val uiState: GameUiState,
    val vm: AppViewModel,
    val expedition: ExpeditionsState,
    val skimmer: Int,
    val ships: Int,
    val count: Int,
    val confirmStart: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AssetImage(Img.unit("cloud_skimmer"), Modifier.width(72.dp).height(52.dp))
            Spacer(Modifier.width(10.dp))
            // With no planet the per-ship load shows as 0.
            Column { Text("Cloud-Skimmer", style = SiType.h3); Text("Ladung ${nf(expedition.planet?.skimmer_load ?: 0)} je Schiff", style = SiType.small) }
        }
        Spacer(Modifier.height(10.dp))
        Text("ZIEL", style = SiType.label)
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Each option pairs a value with its label, and here both are the same letter.
            Segmented(listOf("A", "B", "C", "D", "E").map { it to it }, uiState.exStartRow, { vm.setExStartRow(it) })
            // The sector is held as a string, so empty or non-numeric input shows as 1, and the
            // stepper keeps it within 1 to 100.
            Stepper(uiState.exStartSector.toIntOrNull() ?: 1, { vm.setExStartSector(it.toString()) }, Modifier.weight(1f), 1, 100, compact = true)
        }
        Spacer(Modifier.height(6.dp))
        Segmented((1..5).map { it.toString() to "Sp. $it" }, uiState.exStartCol, { vm.setExStartCol(it) })
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f)) {
                Text("SCHIFFE / MISSION", style = SiType.label.copy(fontSize = 9.5.sp))
                Spacer(Modifier.height(4.dp))
                // The upper bound is floored at 1, so with 0 skimmers the range stays 1..1 instead
                // of becoming empty.
                Stepper(ships, { vm.setExStartShips(it.toString()) }, min = 1, max = maxOf(1, skimmer), compact = true)
            }
            Column(Modifier.weight(1f)) {
                Text("MISSIONEN", style = SiType.label.copy(fontSize = 9.5.sp))
                Spacer(Modifier.height(4.dp))
                // Mission count is capped by the free slots, with the same floor of 1.
                Stepper(count, { vm.setExStartCount(it.toString()) }, min = 1, max = maxOf(1, expedition.slots_left), compact = true)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("AUFENTHALT (STUNDEN)", style = SiType.label)
        Spacer(Modifier.height(4.dp))
        // An unparsable stay falls back to 1, and the stepper allows 1 to 24 hours.
        Stepper(uiState.exStartStay.toIntOrNull() ?: 1, { vm.setExStartStay(it.toString()) }, Modifier.fillMaxWidth(), 1, 24, compact = true)
        if (expedition.speed_options.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // Keeps only multiples of 20, for example [10, 20, 50, 60, 100] becomes [20, 60, 100].
            val speeds = expedition.speed_options.filter { it % 20 == 0 || it == 100 }
            SpeedPicker(speeds, uiState.exStartSpeed, vm::setExStartSpeed)
        }
        Spacer(Modifier.height(10.dp))
        SiWell { ExpeditionSiWellContent(ships, count, skimmer, expedition) }
        Spacer(Modifier.height(10.dp))
        // The button is enabled only with a free slot and enough skimmers for every mission, for
        // example 3 ships × 2 missions needs 6, so 5 skimmers disables it.
        SiButton("Starten", remember { { confirmStart.value = true } }, Modifier.fillMaxWidth(), BtnKind.Primary, icon = "send",
            enabled = expedition.slots_left > 0 && skimmer >= ships * count)
    }
}

/** Summe der geplanten Missionen: eingesetzte Skimmer und gesamte Ladekapazität. */
@Composable
private fun ExpeditionSiWellContent(ships: Int, count: Int, skimmer: Int, expedition: ExpeditionsState) {
    // Turns to the danger colour when the requested total exceeds the available skimmers, for
    // example 6 / 5.
    KeyValue("Skimmer gesamt", "${nf(ships * count)} / ${nf(skimmer)}", color = if (ships * count > skimmer) Si.danger else Si.text)
    // Capacity is ships × count × per-ship load, for example 3 × 2 × 500 = 3000, or 0 with no
    // planet.
    KeyValue("Ladekapazität", nf(ships * count * (expedition.planet?.skimmer_load ?: 0)))
}
