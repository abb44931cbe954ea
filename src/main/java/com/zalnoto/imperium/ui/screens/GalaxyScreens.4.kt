package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiDialog
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import kotlinx.coroutines.delay

/**
 * Globale Modals der Galaxie:
 *  - Aktionsmenü einer angeklickten Zelle.
 *  - Flottendialog mit Schiffsauswahl, Geschwindigkeit und Start.
 *  - Kolonisierungs-, Spionage- und Recycling-Dialog.
 *  - Galaxie-Meldung als Toast außerhalb der Galaxy Map.
 *
 * Alle Dialoge werden mit [GameUiState] parametriert.
 */

@Composable
fun GalaxyDialogs(
    state: GameUiState,
    vm: AppViewModel,
) {
    // Each dialog is shown while its state field is non-null. The fields are independent, so
    // several dialogs can be composed at once.
    state.galaxyActionCell?.let { c ->
        SiDialog(
            title = if (c.occupied) c.planet_name ?: c.coords_label else "Freier Orbit ${c.coords_label}",
            onClose = { vm.dismissGalaxyAction() },
            iconKey = "galaxy",
            accent = cellColor(c),
            figure = Img.planet(c.planet_id, small = false),
            actions = {
                if (c.actions.isEmpty()) {
                    // This close button appears only when the cell has no actions, so the action
                    // area is never empty.
                    SiButton("Schließen", onClick = { vm.dismissGalaxyAction() })
                }
                c.actions.forEach { a ->
                    val meta = ACTION_META[a] ?: Triple(a, "info", BtnKind.Muted)
                    // An action missing from ACTION_META still gets a button, showing its raw key
                    // with an info icon and the muted style.
                    val (label, icon, kind) = meta
                    SiButton(label, kind = kind, leadingIcon = icon, fullWidth = true, onClick = { vm.runGalaxyAction(a) })
                }
            },
            content = {
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    KeyValue("Koordinate", c.coords_label)
                    if (c.occupied) {
                        // The owner shows "–" when no name is present. The ally tag is appended as
                        // " [TAG]" only when it is not blank.
                        KeyValue(
                            "Besitzer",
                            (c.owner_name ?: "–") + (c.ally_tag?.takeIf { it.isNotBlank() }?.let { " [$it]" } ?: ""),
                            color = cellColor(c),
                        )
                    }
                    // Debris is listed only when its total is above 0. The recycle dialog shows it
                    // whenever it is present.
                    c.debris?.takeIf { it.total > 0 }?.let { d ->
                        KeyValue("Trümmer", "${nf(d.metall)} M · ${nf(d.kristall)} K", color = Si.tritium)
                    }
                }
                when {
                    // Order matters here: the active planet is also one of the player's own
                    // planets, so it must be checked before is_me.
                    c.is_current_planet -> Text("Das ist dein aktiver Planet.", style = SiType.small)
                    c.is_me -> Text(
                        "Einer deiner Planeten. Du kannst Flotten stationieren oder Rohstoffe transportieren.",
                        style = SiType.small,
                    )
                    !c.occupied -> Text("Hier kann eine Colony-Vanguard eine neue Kolonie gründen.", style = SiType.small)
                    else -> Text("Fremder Planet. Spionage vor einem Angriff wird empfohlen.", style = SiType.small)
                }
            },
        )
    }

    state.fleetContext?.let { ctx ->
        val counts = remember(ctx) { mutableStateMapOf<String, Int>() }
        // Both the counts map and the speed are keyed on ctx, so each new fleet context starts
        // with nothing selected and with the first offered speed. The speed falls back to 100 when
        // the context offers no options.
        var speed by remember(ctx) { mutableIntStateOf(ctx.speed_options.firstOrNull() ?: 100) }
        // Whether this is an attack is read from a case-insensitive substring of mission_typ. It
        // switches the accent and the start button to the alarm and danger styles.
        val isAttack = ctx.mission_typ.contains("Angriff", ignoreCase = true)
        // "Flotte starten" is enabled only when at least one ship type has a count above 0, the
        // target is not blocked as an ally, and a tunnel exists whenever one is required. The
        // flashes below explain each blocking case.
        SiDialog(
            title = "${ctx.mission_typ}: ${ctx.target_planet.name}",
            onClose = { vm.dismissFleetDialog() },
            iconKey = "fleet",
            accent = if (isAttack) Si.alarm else Si.info,
            maxWidth = 720.dp,
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = { vm.dismissFleetDialog() })
                SiButton(
                    "Flotte starten",
                    kind = if (isAttack) BtnKind.Danger else BtnKind.Primary,
                    leadingIcon = "send",
                    enabled = counts.values.any { it > 0 } &&
                        !ctx.ally_attack_blocked &&
                        (!ctx.tunnel_required || ctx.has_tunnel),
                    onClick = {
                        vm.startFleet(
                            ships = counts.filterValues { it > 0 }.mapValues { it.value },
                            speedPct = speed,
                        )
                    },
                )
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onClose = { vm.clearError() }) }
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    KeyValue("Start", "${ctx.start_planet.name} [${ctx.start_planet.coords_label}]")
                    KeyValue("Ziel", "${ctx.target_planet.name} [${ctx.target_planet.coords_label}]")
                    // Distance is tinted with the ok colour when the flight goes through a warp
                    // tunnel.
                    KeyValue(
                        "Strecke",
                        nf(ctx.distance_display),
                        color = if (ctx.has_tunnel) Si.ok else Si.text,
                    )
                    KeyValue("Tritium", nf(ctx.tritium_available), color = Si.tritium)
                    // The attack counter appears only when the context carries a rate, shown as
                    // used/max.
                    ctx.attack_rate?.let { ar -> KeyValue("Angriffe", "${ar.used}/${ar.max}") }
                }
                if (ctx.has_tunnel) SiFlash("Flug durch Warptunnel – deutlich kürzere Strecke.", tone = Tone.Ok)
                if (ctx.tunnel_required && !ctx.has_tunnel) SiFlash("Für dieses Ziel ist ein Warptunnel nötig.", tone = Tone.Danger)
                if (ctx.ally_attack_blocked) SiFlash("Angriffe auf Allianzmitglieder sind nicht erlaubt.", tone = Tone.Danger)

                Text("SCHIFFE", style = SiType.label)
                TileGrid(
                    items = ctx.ships.filter { it.count > 0 },
                    minWidth = 200.dp,
                    gap = 8.dp,
                    item = { ship ->
                        val cur = counts[ship.typ] ?: 0
                        SiTile(
                            soft = cur > 0,
                            border = if (cur > 0) Si.accent else Si.line,
                        ) {
                            UnitGlyph(typ = ship.typ, size = 28.dp, alt = true)
                            Column(Modifier.weight(1f)) {
                                Text(ship.typ, style = SiType.section)
                                Text("Verfügbar ${nf(ship.count)}", style = SiType.small)
                            }
                            // The Stepper's max is the ship's available count, so the selection
                            // can never exceed what is stationed. Only ships with a count above 0
                            // get a tile.
                            Stepper(
                                value = cur,
                                onChange = { counts[ship.typ] = it },
                                max = ship.count,
                            )
                        }
                    },
                )
                if (ctx.ships.none { it.count > 0 }) {
                    SiFlash("Auf diesem Planeten sind keine Schiffe stationiert.", tone = Tone.Warn)
                }
                if (ctx.speed_options.isNotEmpty()) {
                    Text("GESCHWINDIGKEIT", style = SiType.label)
                    // Segmented works with string keys, so the choice is parsed back to Int. A
                    // non-numeric key keeps the current speed instead of failing.
                    Segmented(
                        options = ctx.speed_options.map { it.toString() to "$it %" },
                        selected = speed.toString(),
                        onSelect = { speed = it.toIntOrNull() ?: speed },
                    )
                }
            },
        )
    }

    state.colonizeDialog?.let { d ->
        SiDialog(
            title = "Kolonie gründen auf ${d.preview.coords_label}",
            onClose = { vm.dismissColonizeDialog() },
            figure = Img.unit("colony_vanguard"),
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = { vm.dismissColonizeDialog() })
                SiButton("Kolonisieren", kind = BtnKind.Primary, leadingIcon = "send", onClick = { vm.colonize() })
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onClose = { vm.clearError() }) }
                Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    // The colonize dialog always offers the fixed speeds 100 down to 10 in steps
                    // of 10, and its start button has no enabled condition.
                    KeyValue("Colony-Vanguard", nf(d.preview.need_vanguard))
                    KeyValue("Tritium", nf(d.preview.need_fuel), color = Si.tritium)
                    KeyValue("Flugzeit", dur(d.preview.flight_seconds))
                }
                SpeedPicker(
                    options = listOf(100, 90, 80, 70, 60, 50, 40, 30, 20, 10),
                    value = d.speedPct,
                    onChange = { vm.setColonizeSpeed(it) },
                )
            },
        )
    }

    // When the preview offers no speed options, the spy and recycle dialogs fall back to
    // 100/75/50/25 %.
    state.spyDialog?.let { d ->
        SiDialog(
            title = "Spionage: ${d.preview.target_name}",
            onClose = { vm.dismissSpyDialog() },
            accent = Si.purple,
            figure = Img.unit("cipher_infiltrator"),
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = { vm.dismissSpyDialog() })
                SiButton(
                    "Sonde starten",
                    kind = BtnKind.Primary,
                    leadingIcon = "eye",
                    enabled = d.preview.cipher_available > 0,
                    onClick = { vm.startSpyProbe() },
                )
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onClose = { vm.clearError() }) }
                Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    KeyValue("Ziel", d.preview.coords_label)
                    KeyValue(
                        "Cipher verfügbar",
                        nf(d.preview.cipher_available),
                        color = if (d.preview.cipher_available > 0) Si.ok else Si.danger,
                    )
                    // Flight time scales inversely with the speed percentage: 600 s base at 50 %
                    // gives 600 * 100 / 50 = 1200 s. The 100L keeps the product in Long, and
                    // maxOf(1, …) prevents a division by zero when speedPct is 0.
                    KeyValue("Flugzeit", dur(d.preview.base_travel_seconds * 100L / maxOf(1, d.speedPct)))
                    KeyValue("Tritium", nf(d.preview.base_fuel), color = Si.tritium)
                }
                val opts = d.preview.speed_options.ifEmpty { listOf(100, 75, 50, 25) }
                SpeedPicker(value = d.speedPct, options = opts, onChange = { vm.setSpySpeed(it) })
            },
        )
    }

    state.recycleDialog?.let { d ->
        SiDialog(
            title = "Trümmerfeld ${d.preview.coords_label} bergen",
            onClose = { vm.dismissRecycleDialog() },
            accent = Si.tritium,
            figure = Img.unit("recycle_collector"),
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = { vm.dismissRecycleDialog() })
                SiButton(
                    "Collector starten",
                    kind = BtnKind.Primary,
                    leadingIcon = "send",
                    enabled = d.preview.collectors_available > 0,
                    onClick = { vm.startCollector() },
                )
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onClose = { vm.clearError() }) }
                Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    d.preview.debris?.let { db ->
                        KeyValue("Trümmer", "${nf(db.metall)} M · ${nf(db.kristall)} K", color = Si.tritium)
                    }
                    // The start button is disabled at zero collectors. The count stepper below
                    // still keeps its max at least 1, so its range stays valid with min = 1.
                    KeyValue("Collector", nf(d.preview.collectors_available))
                    KeyValue("Empfohlen", nf(d.preview.recommended_collectors), color = Si.gold)
                    KeyValue("Flugzeit", dur(d.preview.flight_seconds))
                }
                Text("ANZAHL COLLECTOR", style = SiType.label)
                Stepper(
                    value = d.count,
                    onChange = { vm.setCollectorCount(it) },
                    modifier = Modifier.width(260.dp),
                    min = 1,
                    max = maxOf(1, d.preview.collectors_available),
                    wide = true,
                )
                val opts = d.preview.speed_options.ifEmpty { listOf(100, 75, 50, 25) }
                SpeedPicker(value = d.speedPct, options = opts, onChange = { vm.setRecycleSpeed(it) })
            },
        )
    }

    state.galaxyMessage?.let { msg ->
        // Nur als Floating Toast anzeigen, wenn wir NICHT auf der Galaxy Map sind.
        if (state.selectedNavKey != "galaxy") {
            // The effect is keyed on msg, so a different message restarts the 4-second timer. It
            // lives only while the toast branch is composed, so switching to the galaxy screen
            // cancels the auto-dismiss.
            LaunchedEffect(msg) {
                delay(4000)
                vm.dismissGalaxyMessage()
            }
            Box(
                modifier = Modifier.fillMaxSize().padding(bottom = 16.dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                SiFlash(msg, tone = Tone.Ok, onClose = { vm.dismissGalaxyMessage() }, modifier = Modifier.width(480.dp))
            }
        }
    }
}
