/*
 * Renders the expeditions screen: a banner with free slots, skimmer count and tritium, an optional
 * flash message, a start-form panel, and a column with active expeditions and the archive. Form
 * values come from GameUiState text fields and are clamped here before they appear in the start
 * dialog. Two local flags decide whether the start and clear-archive confirmation dialogs show.
 * Each dialog resets its flag and then calls the matching view model action. Archive entries each
 * get a delete button and a loot row drawn by Loot.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.ConfirmDialog
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.SiWell
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.rememberNowSec
import com.zalnoto.imperium.ui.components.toneOf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

@Composable
fun ExpeditionScreen(d: ExpeditionsState, state: GameUiState, vm: AppViewModel) {
    val nowSec = rememberNowSec()
    // Without a planet, the skimmer count shown is 0.
    val skimmer = d.planet?.cloud_skimmer ?: 0
    // Empty or non-numeric text becomes 1, and values below 1 are raised to 1. For example, "abc"
    // gives 1, "0" gives 1 and "5" gives 5; the same applies to nCount below.
    val nShips = (state.exStartShips.toIntOrNull() ?: 1).coerceAtLeast(1)
    val nCount = (state.exStartCount.toIntOrNull() ?: 1).coerceAtLeast(1)
    // remember keeps these flags across recompositions only while this composable stays in the
    // composition.
    val askStart = remember { mutableStateOf(false) }
    val askClear = remember { mutableStateOf(false) }

    ScreenScroll {
        val banner = Img.banner("expedition")
        BannerHead(banner, "satellite", "Expeditions-Kommando", "Expeditionen",
            "Cloud-Skimmer sammeln in Gasnebeln Rohstoffe. Je länger der Aufenthalt, desto mehr Beute – und Risiko.",
            stats = listOf(
                HeadStat("satellite", "Slots frei", "${d.slots_left}",
                    if (d.slots_left > 0) Si.ok else Si.gold, extra = "/${d.max_slots}"),
                HeadStat("ship", "Cloud-Skimmer", nf(skimmer), Si.info),
                HeadStat("res-tritium", "Tritium", nf(d.planet?.tritium ?: 0), Si.tritium),
            ))

        state.exMessage?.let {
            SiFlash(it, toneOf(it), onDismiss = vm::dismissExMessage)
        }

        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            // Startformular
            SiPanel(modifier = Modifier.width(360.dp), title = "Expedition starten", icon = "send") {
                // The form runs inside an ExpeditionSiPanelContent scope built from the clamped
                // counts and the askStart flag, which drives the dialog at the end of this
                // function.
                with(ExpeditionSiPanelContent(state, vm, d, skimmer, nShips, nCount, askStart)) { Content() }
            }

            // Spalte: Unterwegs + Archiv
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                SiPanel(title = "Unterwegs", icon = "satellite",
                    headerRight = { SiBadge("${d.active_count} / ${d.max_slots}", Si.gold) }) {
                    ExpeditionActiveContent(d, nowSec, vm)
                }
                SiPanel(title = "Archiv", icon = "clock",
                    headerRight = { ExpeditionArchiveControls(d, vm, askClear) }) {
                    // The call returns a ColumnScope lambda, and the trailing () invokes it inside
                    // the panel; without it nothing would be drawn.
                    expeditionArchiveContent(d, vm)()
                }
            }
        }
    }

    // The dialogs sit outside ScreenScroll. The text uses the clamped mission and ship counts but
    // the raw row, sector, column and stay strings.
    if (askStart.value) ConfirmDialog("Expedition starten?",
        "${nf(nCount)} Mission(en) mit je ${nf(nShips)} Cloud-Skimmer nach " +
            "[${state.exStartRow}:${state.exStartSector}:${state.exStartCol}], ${state.exStartStay} h Aufenthalt.",
        "Starten", onConfirm = { askStart.value = false; vm.expeditionStart() }, onDismiss = { askStart.value = false })
    if (askClear.value) ConfirmDialog("Archiv leeren?", "Alle Einträge im Expeditions-Archiv werden gelöscht.",
        "Alle löschen", danger = true,
        onConfirm = { askClear.value = false; vm.expeditionDeleteAllArchive() }, onDismiss = { askClear.value = false })
}

@Composable
internal fun Loot(m: Int, k: Int, t: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        SiIcon("res-metall", size = 11.dp, color = Si.metall)
        Text(nf(m), style = SiType.tiny.copy(color = Si.metall))
        SiIcon("res-kristall", size = 11.dp, color = Si.kristall)
        Text(nf(k), style = SiType.tiny.copy(color = Si.kristall))
        SiIcon("res-tritium", size = 11.dp, color = Si.tritium)
        Text(nf(t), style = SiType.tiny.copy(color = Si.tritium))
    }
}

/**
 * Returns a composable lambda with a ColumnScope receiver instead of drawing directly, so the
 * caller must invoke it within a column scope.
 */
internal fun expeditionArchiveContent(state: ExpeditionsState, vm: AppViewModel): @Composable ColumnScope.() -> Unit = {
    if (state.archive.isEmpty()) {
        EmptyNote("Noch keine abgeschlossenen Expeditionen.")
    }
    TileGrid(state.archive, minWidth = 280.dp, gap = 8.dp) { e ->
        SiWell {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(e.target_label, style = SiType.body.copy(fontSize = 13.sp))
                    // The loss suffix appears only when ship_loss is above 0; 10 ships with a loss
                    // of 3 reads "… · 10 Skimmer · −3".
                    Text("von ${e.start_name} · ${nf(e.ships)} Skimmer${if (e.ship_loss > 0) " · −${nf(e.ship_loss)}" else ""}", style = SiType.small)
                }
                // This is an icon-only button whose click action is bound to this archive entry.
                SiButton("", onClick = ExpeditionArchiveDeleteAction(vm, e), icon = "trash", kind = BtnKind.Ghost, small = true)
            }
            Loot(e.loot_m, e.loot_k, e.loot_t)
            // Blank messages are skipped, and longer ones are cut to two lines.
            if (e.message.isNotBlank()) Text(e.message, maxLines = 2, style = SiType.tiny)
        }
    }
}
