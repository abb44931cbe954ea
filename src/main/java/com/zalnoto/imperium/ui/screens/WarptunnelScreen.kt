/*
 * Warp tunnel page. The build form's drafts (row, sector, column and builder count, held as
 * strings) are turned by WarptunnelMath into a target, its distance from the start planet and a
 * build time. That preview feeds the form, the hub and the confirm dialog. Three states remembered
 * by the screen hold the build confirmation, the hub selection and the tunnel picked for
 * dismantling; the dialogs at the end read them, and build or dismantle reach the VM only after
 * confirmation. spokesOf turns WarptunnelsState into the ordered spokes shared by the hub and the
 * tunnel list.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.ConfirmDialog
import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiDialog
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.toneOf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import com.zalnoto.imperium.vm.WarptunnelMath

/**
 * Warptunnel: Agenten-Panel (wenn offen), Bauformular neben dem Hub, Bau-/Abbau-Aufträge und die
 * Tunnel-Liste. Bau und Abbau fragen erst nach.
 */
@Composable
fun WarptunnelScreen(d: WarptunnelsState, state: GameUiState, vm: AppViewModel) {
    // FormPanel receives this flag, and the confirm dialog below sets it back to false.
    val confirmBuild = remember { mutableStateOf(false) }
    // Index into spokes for the hub selection; null means nothing is selected.
    val selected = remember { mutableStateOf<Int?>(null) }
    // A non-null tunnel here opens the dismantle dialog.
    val dismantle = remember { mutableStateOf<WarptunnelLink?>(null) }
    // A non-numeric entry becomes 1, then the value is clamped to 1..stock, where a stock of 0
    // still allows 1. Example: "12" with a stock of 5 gives 5.
    val builders = (state.wtBuildBuilders.toIntOrNull() ?: 1).coerceIn(1, maxOf(1, d.warp_builder_stock))
    // Sector and column default to 1 when they are not numbers; target may still be null.
    val target = WarptunnelMath.targetCoords(state.wtBuildRow, state.wtBuildSector.toIntOrNull() ?: 1, state.wtBuildCol.toIntOrNull() ?: 1)
    // Ein Ziel gleich dem Startplaneten hat keine Strecke.
    val isStart = target == Triple(d.start_gx, d.start_gy, d.start_gz)
    // No distance is computed without a target or when the target is the start planet.
    val previewDist = target?.takeIf { !isStart }?.let {
        WarptunnelMath.calculateTravelDistanceUnits(d.start_gx, d.start_gy, d.start_gz, it.first, it.second, it.third)
    }
    // The build time is null whenever previewDist is null, and the dialog then shows "–".
    val buildSec = previewDist?.let {
        WarptunnelMath.buildSecondsForDistanceAndBuilders(it, builders, d.min_build_seconds, d.distance_per_builder_per_sec)
    }
    // spokesOf runs again on every recomposition of this screen.
    val spokes = spokesOf(d)

    ScreenScroll {
        // The agents panel shows while wtAgents is set. Its count is remembered per tunnel_id, so
        // opening another tunnel resets it to 1.
        state.wtAgents?.let { a ->
            val n = remember(a.tunnel_id) { mutableIntStateOf(1) }
            SiPanel(title = "Agenten: ${a.tunnel_label}", icon = "user",
                headerRight = { SiIconButton("close", WarptunnelDismissAgents(vm)) }) {
                KeyValue("Entfernung", nf(a.distance))
                KeyValue("Benötigte Agenten", nf(a.required_agents))
                KeyValue("Stationiert", "${nf(a.stationed_on_planet)} von ${nf(a.total_my_agents)}")
                // Any remaining need is shown in the warn colour, and zero in the ok colour.
                KeyValue("Noch nötig", nf(a.remaining_needed), color = if (a.remaining_needed > 0) Si.warn else Si.ok)
                KeyValue("Cipher verfügbar", nf(a.cipher_available))
                if (a.coverage_complete) SiFlash("Der Tunnel ist vollständig abgedeckt.", Tone.Ok)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The stepper runs from 1 to the available cipher count, with at least 1 as
                    // the upper bound.
                    Stepper(n.intValue, WarptunnelAgentCountChange(n), Modifier.weight(1f), 1, maxOf(1, a.cipher_available), mono = true)
                    // Stationing is disabled when no cipher is available.
                    SiButton("Stationieren", WarptunnelStationAgents(vm, n), kind = BtnKind.Primary, icon = "user",
                        enabled = a.cipher_available > 0)
                }
            }
        }
        // Dismissing the warp tunnel message goes through WtMessageDismissAction.
        state.wtMessage?.let { SiFlash(it, toneOf(it), onDismiss = WtMessageDismissAction(vm)) }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            FormPanel(Modifier.width(360.dp), d, state, vm, builders, previewDist, isStart, buildSec, confirmBuild)
            // The result of WarptunnelHubPanel(...) is invoked with the weight modifier, so the
            // hub takes the rest of the row beside the 360 dp form.
            WarptunnelHubPanel(d, spokes, target, previewDist, selected, vm, state, dismantle)(Modifier.weight(1f))
        }
        // The queue panel shows only when the build or the remove queue has entries.
        if (d.build_queue.isNotEmpty() || d.remove_queue.isNotEmpty()) {
            SiPanel(title = "Bau & Abbau", icon = "clock") { WarptunnelColumnContent(d, vm) }
        }
        SiPanel(title = "Tunnel", icon = "fleet", headerRight = { WarptunnelRowBadgeContent(d) }) {
            // Only spokes with a tunnel become pairs, so build, orphan and free spokes are left
            // out, and the order follows spokesOf.
            WarptunnelTunnelListContent(spokes.mapNotNull { s -> s.tunnel?.let { s to it } }, d, vm, dismantle)
        }
    }

    // The flag is reset before warptunnelBuild is called, so the dialog closes whether or not the
    // build succeeds.
    if (confirmBuild.value) ConfirmDialog("Tunnel bauen?",
        "Warptunnel nach [${state.wtBuildRow}:${state.wtBuildSector}:${state.wtBuildCol}] mit ${nf(builders)} Warp-Buildern, " +
            "Bauzeit ${buildSec?.let { dur(it) } ?: "–"}.",
        "Bauen", onConfirm = { confirmBuild.value = false; vm.warptunnelBuild() }, onDismiss = { confirmBuild.value = false })
    // The builder count is remembered per tunnel id, so picking another tunnel starts again at 1.
    dismantle.value?.let { t ->
        val n = remember(t.id) { mutableIntStateOf(1) }
        SiDialog("Tunnel abbauen?", WarptunnelDismantleCancel(dismantle), iconKey = "trash", accent = Si.danger, actions = {
            SiButton("Abbrechen", WarptunnelDismantleCancel(dismantle))
            SiButton("Abbauen", WarptunnelDismantleConfirm(vm, t, n, dismantle), kind = BtnKind.Danger, icon = "trash")
        }) {
            Text("${t.from_name} ⇄ ${t.to_name}", style = SiType.body)
            Text("WARP-BUILDER (${nf(d.warp_builder_stock)} VERFÜGBAR)", style = SiType.label)
            // The dismantle stepper runs from 1 to the warp builder stock, with at least 1 as the
            // upper bound.
            Stepper(n.intValue, WarptunnelDismantleCountChange(n), Modifier.fillMaxWidth(), 1, maxOf(1, d.warp_builder_stock), mono = true)
        }
    }
}

/**
 * Hub-Ziele des aktuellen Planeten: die Tunnel je Kategorie, laufende Bauten, belegte Plätze ohne
 * sichtbaren Tunnel (verwaist) und freie Plätze; der erste freie Platz ist das Vorschau-Ziel.
 */
private fun spokesOf(d: WarptunnelsState): List<Spoke> {
    // here is the current planet's id; each tunnel's far end is judged against it.
    val here = d.current_planet?.id
    // The category order here (safe, alliance, own unsafe, foreign unsafe) is the order of the
    // tunnels in the hub and the list.
    val tunnels = listOf(
        SpokeType.Safe to d.tunnels_safe, SpokeType.Alliance to d.tunnels_alliance,
        SpokeType.UnsafeOwn to d.tunnels_unsafe_own, SpokeType.UnsafeForeign to d.tunnels_unsafe_foreign,
    ).flatMap { (type, list) ->
        list.map { t ->
            val out = t.from_id == here
            // When this planet is the tunnel's start, the spoke shows the destination, otherwise
            // the start. Foreign tunnels get a note, and they are flagged warn only while
            // is_known_foreign is false.
            Spoke(type, if (out) t.to_id else t.from_id, if (out) t.to_name else t.from_name,
                if (out) t.to_coords else t.from_coords, if (out) t.to_owner else t.from_owner, t.distance, t,
                if (type == SpokeType.UnsafeForeign) "Fremder Tunnel – Gegner können ihn nutzen." else "",
                warn = type == SpokeType.UnsafeForeign && !t.is_known_foreign)
        }
    }
    // Each queued build becomes a spoke carrying its name and countdown label.
    val builds = d.build_queue.map { Spoke(SpokeType.Build, name = it.b_name, note = it.countdown_label) }
    // Orphans are the used slots that no tunnel or build accounts for, never fewer than 0.
    // Example: 5 used, 3 tunnels and 1 build give 1 orphan.
    val orphans = List(maxOf(0, d.tunnel_slots_used - tunnels.size - builds.size)) {
        Spoke(SpokeType.Orphan, name = "Verwaist", note = "Zielplanet existiert nicht mehr.")
    }
    // Free slots are max − used − builds, never fewer than 0. Example: 8 max, 5 used and 1 build
    // give 2 free slots, and only the first gets slot = true.
    val free = List(maxOf(0, d.tunnel_slots_max - d.tunnel_slots_used - builds.size)) {
        Spoke(SpokeType.Free, name = "Frei", slot = it == 0)
    }
    // This concatenation order sets each spoke's hub index, so the first tunnel sits at the top
    // node.
    return tunnels + builds + orphans + free
}
