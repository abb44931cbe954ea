/*
 * Renders the galaxy map screen and the galaxy dialogs with Jetpack Compose. It reads everything
 * from GalaxyState and GameUiState and sends each user action to AppViewModel, through handler
 * factories or method references. GalaxyScreen draws a sector header with navigation, an optional
 * 3D/grid toggle, and then either the 3D view or a 5×5 grid of GalaxyCellView tiles keyed by (y,
 * z). GalaxyDialogs is composed on its own and shows each dialog whose state field is non-null:
 * the action menu, fleet, colonize, spy and recycle dialogs. It also shows the galaxy message as a
 * timed toast when the "galaxy" nav key is not selected. The fleet dialog keeps its ship counts
 * and speed in local state remembered per fleet context, while the other dialogs read their speed
 * and count back from view-model state.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.GalaxyState
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.Galaxy3DView
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.PlanetOrb
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiDialog
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import kotlinx.coroutines.delay

/**
 * Row letters of the grid. The index yi maps to cell y = yi + 1, so "A" is y = 1 and "E" is y = 5.
 * The list size also fixes the grid at five rows.
 */
private val ROWS = listOf("A", "B", "C", "D", "E")

/**
 * Maps each key in GalaxyCell.actions to a button label, icon key and button kind. GalaxyDialogs
 * gives an unknown key a fallback: the raw key as label, the "info" icon and the Muted kind. So an
 * action missing from this map still gets a button.
 */
private val ACTION_META = mapOf(
    "attack" to Triple("Angriff", "combat", BtnKind.Danger),
    "transport" to Triple("Transport", "ship", BtnKind.Muted),
    "station" to Triple("Stationieren", "home-pin", BtnKind.Muted),
    "spy" to Triple("Spionage", "eye", BtnKind.Muted),
    "recycle" to Triple("Trümmer bergen", "refresh", BtnKind.Muted),
    "colonize" to Triple("Kolonisieren", "plus", BtnKind.Primary),
)

/**
 * The first matching flag wins, so the order is a priority. Current planet beats own, own beats
 * alliance, and alliance beats any other occupied cell. A cell with both is_current_planet and
 * is_me set is therefore gold, not goldHi. A null cell never reaches this function; GalaxyCellView
 * colours it steel1 itself.
 */
private fun cellColor(c: GalaxyCell): Color = when {
    c.is_current_planet -> Si.gold
    c.is_me -> Si.goldHi
    c.is_alliance -> Si.info
    c.occupied -> Si.danger
    else -> Si.steel2
}

// --- GALAXY ------------------------------------------------------------
@Composable
fun GalaxyScreen(d: GalaxyState, state: GameUiState, vm: AppViewModel) {
    // Indexes the cells by (y, z) so that each grid slot is a single map lookup. If two cells
    // share coordinates, associateBy keeps the later one. A slot with no entry yields null and
    // renders as a disabled empty tile.
    val cells = d.cells.associateBy { it.y to it.z }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The trailing lambda becomes SlimHead's actions slot, placed at the right end of the
        // banner row.
        SlimHead(Img.banner("galaxy"), "galaxy", "Galaxie-Karte", "Sektor ${d.sector}") {
            // sector header: previous / input + submit / next / home
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The previous, next and home buttons each get the handler that their factory
                // builds from vm. The home button alone is tinted gold.
                SiIconButton("chevron-left", GalaxySectorPrevious(vm), tint = Si.text, size = 38.dp)
                Row(
                    Modifier.width(118.dp).height(38.dp).clip(wellShape).background(Si.well).border(1.dp, Si.line, wellShape).padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The field is fully controlled. Its text is state.galaxySectorInput, and
                    // every edit goes through GalaxySectorInputSetter(vm), so what is shown
                    // changes only when that state changes. The number keyboard is only a keyboard
                    // hint; the field itself does not filter characters.
                    BasicTextField(
                        value = state.galaxySectorInput, onValueChange = GalaxySectorInputSetter(vm),
                        singleLine = true,
                        textStyle = SiType.num.copy(fontSize = 15.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        cursorBrush = SolidColor(Si.gold), modifier = Modifier.weight(1f),
                    )
                    // The sector is submitted only by tapping this "LOS" box. The text field sets
                    // no keyboard action. The box uses fillMaxHeight, so it spans the full 38dp
                    // height of the well.
                    Box(
                        Modifier.fillMaxHeight().clickable(onClick = GalaxySectorGo(vm)).background(Si.gold).padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text("LOS", style = SiType.button.copy(color = Si.goldInk, fontSize = 11.sp)) }
                }
                SiIconButton("chevron", GalaxySectorNext(vm), tint = Si.text, size = 38.dp)
                SiIconButton("home", GalaxyHomeSector(vm), tint = Si.gold, size = 38.dp)
            }
        }
        // The message shows inline here. GalaxyDialogs skips its toast for the same message while
        // selectedNavKey is "galaxy".
        state.galaxyMessage?.let {
            SiFlash(it, Tone.Ok, vm::dismissGalaxyMessage)
        }
        // LocalInspectionMode is true while rendering in the IDE preview.
        val inPreview = LocalInspectionMode.current
        // The 3D/grid toggle exists only while galaxy3dUnavailable is false. Once that flag is
        // set, the toggle disappears together with its hint text.
        if (!state.galaxy3dUnavailable) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Segmented works with string keys, so the choice is mapped back: "3d" sets true,
                // and any other key sets false.
                Segmented(
                    listOf("3d" to "3D", "grid" to "Raster"),
                    if (state.galaxy3d) "3d" else "grid",
                    { vm.setGalaxy3d(it == "3d") },
                )
                // The gesture hint takes the remaining width via weight and is cut to two lines.
                if (state.galaxy3d) {
                    Text(
                        "Ziehen dreht · zwei Finger zoomen · schnell wischen wechselt den Sektor",
                        Modifier.weight(1f), style = SiType.tiny, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // The 3D view is skipped in the IDE preview
        if (state.galaxy3d && !inPreview) {
            // Galaxy3DView receives the sector data and three view-model callbacks: one for cell
            // taps, one for sector steps and one to report a failure. Its weight of 1f lets it
            // fill the height left under the header and toggle.
            Galaxy3DView(
                d, vm::onGalaxyCellClick, vm::galaxySectorStep, vm::galaxy3dFailed,
                Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(14.dp)).border(1.dp, Si.line, RoundedCornerShape(14.dp)),
            )
        } else {
            // This grid is also what the preview shows when galaxy3d is true. cellH is clamped to
            // the range 58–110dp. With 500dp available, (500 − 96) / 5 = 80.8dp. With 300dp it
            // would be 40.8dp, so it is raised to 58dp and the column scrolls instead.
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                // Five rows plus header and legend share the available height
                val cellH = maxOf(58.dp, minOf(110.dp, (maxHeight - 96.dp) / 5))
                // The modifier order matters. Clip comes before the background so the gradient
                // gets rounded corners, and verticalScroll comes before padding so the 10dp
                // padding scrolls with the content.
                Column(
                    Modifier.fillMaxSize().clip(RoundedCornerShape(14.dp))
                        .background(Brush.radialGradient(listOf(Color(0xFF14213D), Si.space0)))
                        .border(1.dp, Si.line, RoundedCornerShape(14.dp))
                        .verticalScroll(rememberScrollState())
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The start padding of 26dp equals the 20dp row-letter width plus the 6dp row
                    // spacing, so each column number sits above its column of cells.
                    Row(Modifier.padding(start = 26.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        for (z in 1..5) {
                            Text(z.toString(), Modifier.weight(1f), style = SiType.label, textAlign = TextAlign.Center)
                        }
                    }
                    // yi is zero-based, while cell y coordinates start at 1; the lookup below adds
                    // 1.
                    ROWS.forEachIndexed { yi, row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(row, Modifier.width(20.dp), style = SiType.h3.copy(color = Si.muted))
                            for (z in 1..5) {
                                // For example, row "C" (yi = 2) at z = 4 looks up the key (3, 4).
                                // A missing key gives null.
                                val c = cells[(yi + 1) to z]
                                // c may be null. GalaxyCellView then disables clicking, so the
                                // handler built by GalaxyCellClick is never invoked for an empty
                                // slot.
                                GalaxyCellView(c, Modifier.weight(1f), cellH, GalaxyCellClick(c, vm))
                            }
                        }
                    }
                    // The five colour swatches use the same colours that cellColor returns, in the
                    // same priority order.
                    Row(
                        Modifier.padding(start = 26.dp, top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Legend(Si.gold, "Aktiv"); Legend(Si.goldHi, "Eigener")
                        Legend(Si.info, "Allianz"); Legend(Si.danger, "Fremd")
                        // "Frei" is the only swatch drawn dashed, which sets it apart from the
                        // solid rings used for occupied planets.
                        Legend(Si.steel2, "Frei", dashed = true)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // These two entries use the same icon keys and colours as the debris
                            // and warp-tunnel markers in GalaxyCellView.
                            SiIcon("refresh", color = Si.tritium, size = 12.dp)
                            Spacer(Modifier.width(5.dp))
                            Text("Trümmer", style = SiType.small)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            SiIcon("fleet", color = Si.purple, size = 12.dp)
                            Spacer(Modifier.width(5.dp))
                            Text("Warptunnel", style = SiType.small)
                        }
                        // The weighted spacer pushes the occupancy summary to the right edge of
                        // the legend row.
                        Spacer(Modifier.weight(1f))
                        // Only cells present with occupied set are counted. The "/25" is fixed by
                        // the 5×5 grid, not by how many cells d holds.
                        Text(
                            "${d.cells.count { it.occupied }}/25 belegt · Heimat ${state.galaxyHomeSector}",
                            style = SiType.tiny,
                        )
                    }
                }
            }
        }
    }
}

/** Schmaler Kopf: Banner-Streifen mit Icon, Eyebrow und Titel, rechts die Steuerung. */
@Composable
private fun SlimHead(image: String, icon: String, eyebrow: String, title: String, actions: @Composable () -> Unit) {
    // The same 14dp rounded shape is used for clipping and for the border, so the banner image and
    // the outline share the same corners.
    val shape = RoundedCornerShape(14.dp)
    Box(Modifier.fillMaxWidth().height(62.dp).clip(shape).border(1.dp, Si.line, shape)) {
        // The banner image fills the whole box and lies underneath the gradient row.
        AssetImage(image, Modifier.fillMaxSize())
        // The gradient runs from space0 on the left to transparent on the right, over the banner
        // image behind the icon and titles.
        Row(
            Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Si.space0, Color.Transparent))).padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SiIcon(icon, color = Si.gold, size = 18.dp)
            Spacer(Modifier.width(10.dp))
            // The text column takes the remaining width, so a long title is ellipsized instead of
            // pushing the actions out of the row.
            Column(Modifier.weight(1f)) {
                Text(eyebrow.uppercase(), style = SiType.eyebrow)
                Text(title, style = SiType.h3, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            actions()
        }
    }
}

// Legend entry: a small coloured circle, optionally dashed, beside a label.
@Composable
private fun Legend(c: Color, label: String, dashed: Boolean = false) {
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(12.dp)
                .drawBehind {
                    // drawCircle with no radius uses half the smaller side of the box, so the 12dp
                    // box gives a circle of about 6dp radius, and the 2dp stroke is centred on it.
                    // The dash intervals of 4f and 4f are in pixels, not dp.
                    drawCircle(
                        color = c,
                        style = Stroke(
                            width = 2.dp.toPx(),
                            pathEffect = if (dashed) PathEffect.dashPathEffect(floatArrayOf(4f, 4f)) else null
                        )
                    )
                }
        )
        Spacer(Modifier.width(8.dp))
        Text(label, style = SiType.small)
    }
}

/**
 * Draws one grid slot. An occupied cell shows an orb, its name and its owner; an empty or missing
 * slot shows a placeholder with the coordinates. Debris and warp-tunnel markers are stacked at the
 * right edge.
 */
@Composable
private fun GalaxyCellView(
    c: GalaxyCell?, modifier: Modifier, cellH: Dp = 58.dp, onClick: () -> Unit
) {
    // occupied requires a non-null cell. A missing slot and an existing empty cell share the empty
    // layout, but only the existing cell is clickable and shows its coordinates.
    val occupied = c != null && c.occupied
    // col is used only in the occupied branches: the gradient tint, border, orb and owner text.
    // Empty tiles use well and lineSoft instead.
    val col = if (c != null) cellColor(c) else Si.steel1
    val shape = RoundedCornerShape(10.dp)
    // Clip comes before background and clickable, so both the fill and the ripple follow the 10dp
    // rounded shape. Padding comes last, so the whole tile stays tappable. The border alpha is 0.9
    // for the current planet and 0.45 for other occupied cells.
    val m = modifier
        .height(cellH)
        .clip(shape)
        .background(
            if (occupied) Brush.horizontalGradient(
                listOf(col.copy(alpha = 0.16f), Si.well)
            ) else Brush.horizontalGradient(
                listOf(Si.well, Si.well)
            )
        )
        .border(
            1.dp,
            if (occupied) col.copy(alpha = if (c?.is_current_planet == true) 0.9f else 0.45f) else Si.lineSoft,
            shape
        )
        .clickable(enabled = c != null, onClick = onClick)
        .padding(horizontal = 6.dp)

    Row(
        m,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // c != null is repeated because the separate occupied val gives no smart cast; this check
        // lets the code below read c's fields directly.
        if (occupied && c != null) {
            PlanetOrb(
                planetId = c.planet_id, size = 38.dp, color = col,
                ring = 1.5.dp, active = c.is_current_planet
            )
            Spacer(Modifier.width(6.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    c.planet_name ?: "?",
                    style = SiType.body.copy(fontSize = 12.sp, fontFamily = exo2),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Builds the owner line as the owner name followed by " [TAG]" only when the
                // alliance tag is non-blank. With a null owner and no tag, the line is empty.
                val own = c.owner_name ?: ""
                val alliance = c.ally_tag?.takeIf { it.isNotBlank() }?.let { " [$it]" } ?: ""
                Text(
                    "$own$alliance",
                    style = SiType.tiny.copy(color = col.copy(alpha = 0.9f), fontSize = 10.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        } else {
            // The dashed ring from GalaxyCellDashedStroke surrounds a faint plus icon and marks a
            // free slot.
            Box(
                Modifier
                    .size(30.dp)
                    .drawBehind(GalaxyCellDashedStroke()), contentAlignment = Alignment.Center
            ) {
                SiIcon("plus", color = Si.faint, size = 12.dp)
            }
            Spacer(Modifier.width(6.dp))
            // A missing slot shows empty text, because it has no coords_label to fall back to.
            Text(c?.coords_label ?: "", style = SiType.tiny, modifier = Modifier.weight(1f))
        }
        Column(horizontalAlignment = Alignment.End) {
            // A null cell, null debris or a total of 0 all count as no debris. Both markers can
            // show at once, one above the other.
            val hasDeb = (c?.debris?.total ?: 0) > 0
            val hasWt = c?.has_warptunnel == true
            if (hasDeb) SiIcon(
                "refresh",
                color = Si.tritium,
                size = 12.dp
            )
            if (hasWt) SiIcon(
                "fleet",
                color = Si.purple,
                size = 12.dp
            )
        }
    }
}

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
    // The title is the planet name, falling back to coords_label when the cell is occupied;
    // otherwise it is "Freier Orbit" plus the coordinates. A close button is added only when the
    // cell offers no actions. Otherwise the actions area holds only action buttons, and closing
    // relies on onClose.
    state.galaxyActionCell?.let { c ->
        SiDialog(
            title = if (c.occupied) c.planet_name ?: c.coords_label else "Freier Orbit ${c.coords_label}",
            onClose = GalaxyDismissGalaxyAction(vm),
            iconKey = "galaxy",
            accent = cellColor(c),
            figure = Img.planet(c.planet_id, small = false),
            actions = {
                if (c.actions.isEmpty()) {
                    SiButton("Schließen", onClick = GalaxyDismissGalaxyAction(vm))
                }
                c.actions.forEach { a ->
                    val meta = ACTION_META[a] ?: Triple(a, "info", BtnKind.Muted)
                    // Each button gets its own handler from GalaxyActionRunner for its action key
                    // a.
                    val (label, icon, kind) = meta
                    SiButton(label, kind = kind, icon = icon, modifier = Modifier.fillMaxWidth(), onClick = GalaxyActionRunner(vm, a))
                }
            },
            content = {
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    // The debris entry appears only when its total is above 0. The owner entry
                    // appears only for occupied cells.
                    KeyValue("Koordinate", c.coords_label)
                    if (c.occupied) {
                        KeyValue(
                            "Besitzer",
                            (c.owner_name ?: "–") + (c.ally_tag?.takeIf { it.isNotBlank() }?.let { " [$it]" } ?: ""),
                            color = cellColor(c),
                        )
                    }
                    c.debris?.takeIf { it.total > 0 }?.let { d ->
                        KeyValue("Trümmer", "${nf(d.metall)} M · ${nf(d.kristall)} K", color = Si.tritium)
                    }
                }
                when {
                    // The current-planet test comes before is_me, matching cellColor's priority,
                    // so the active planet never gets the generic own-planet text.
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

    // counts and speed are remembered with ctx as the key, so a new fleet context (not equal to
    // the last) starts with an empty selection. Recomposing with the same context keeps the
    // selection. The speed starts at the first option, or at 100 when the list is empty.
    state.fleetContext?.let { ctx ->
        val counts = remember(ctx) { mutableStateMapOf<String, Int>() }
        val speed = remember(ctx) { mutableIntStateOf(ctx.speed_options.firstOrNull() ?: 100) }
        // This substring match, ignoring case, only changes the accent colour and the launch
        // button's kind.
        val isAttack = ctx.mission_typ.contains("Angriff", ignoreCase = true)
        // The launch button needs at least one ship count above 0, no ally block, and a tunnel
        // whenever one is required. For example, with tunnel_required true and has_tunnel false,
        // it stays disabled whatever ships are chosen. GalaxyLaunchFleetAction receives the live
        // counts map and the speed state, not copies.
        SiDialog(
            title = "${ctx.mission_typ}: ${ctx.target_planet.name}",
            onClose = GalaxyDismissFleetDialog(vm),
            iconKey = "fleet",
            accent = if (isAttack) Si.alarm else Si.info,
            maxWidth = 720.dp,
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = GalaxyDismissFleetDialog(vm))
                SiButton(
                    "Flotte starten",
                    kind = if (isAttack) BtnKind.Danger else BtnKind.Primary,
                    icon = "send",
                    enabled = counts.values.any { it > 0 } &&
                        !ctx.ally_attack_blocked &&
                        (!ctx.tunnel_required || ctx.has_tunnel),
                    onClick = GalaxyLaunchFleetAction(vm, counts, speed),
                )
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onDismiss = GalaxyDismissError(vm)) }
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                    KeyValue("Start", "${ctx.start_planet.name} [${ctx.start_planet.coords_label}]")
                    KeyValue("Ziel", "${ctx.target_planet.name} [${ctx.target_planet.coords_label}]")
                    // The distance turns green when the route uses a warp tunnel.
                    KeyValue(
                        "Strecke",
                        nf(ctx.distance_display),
                        color = if (ctx.has_tunnel) Si.ok else Si.text,
                    )
                    KeyValue("Tritium", nf(ctx.tritium_available), color = Si.tritium)
                    // The attack quota is shown as used/max only when the context carries one.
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
                    // Only ships with a count above 0 get a tile; its stepper's max is the
                    // available count, so the selection can never exceed what is stationed.
                    tile = { ShipOptionWell(it, counts) },
                )
                if (ctx.ships.none { it.count > 0 }) {
                    // This check uses the same predicate as the tile filter, so the warning
                    // appears exactly when no ship tile was rendered.
                    SiFlash("Auf diesem Planeten sind keine Schiffe stationiert.", tone = Tone.Warn)
                }
                if (ctx.speed_options.isNotEmpty()) {
                    // When speed_options is empty, this picker is hidden and the speed stays at
                    // the default of 100. Options here are labelled with " %", unlike SpeedPicker,
                    // which shows bare numbers.
                    Text("GESCHWINDIGKEIT", style = SiType.label)
                    // Segmented works with string keys, so the choice is parsed back to Int.
                    Segmented(
                        options = ctx.speed_options.map { it.toString() to "$it %" },
                        selected = speed.intValue.toString(),
                        onSelect = GalaxyDialogSpeedInput(speed),
                    )
                }
            },
        )
    }

    // The speed list is fixed at 100 down to 10 in steps of 10. The flight time shown is
    // preview.flight_seconds as delivered and is not recomputed from speedPct here.
    state.colonizeDialog?.let { d ->
        SiDialog(
            title = "Kolonie gründen auf ${d.preview.coords_label}",
            onClose = ColonizeDismissDialog(vm),
            figure = Img.unit("colony_vanguard"),
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = ColonizeDismissDialog(vm))
                SiButton("Kolonisieren", kind = BtnKind.Primary, icon = "send", onClick = ColonizeConfirm(vm))
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onDismiss = ColonizeDismissError(vm)) }
                Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    KeyValue("Colony-Vanguard", nf(d.preview.need_vanguard))
                    KeyValue("Tritium", nf(d.preview.need_fuel), color = Si.tritium)
                    KeyValue("Flugzeit", dur(d.preview.flight_seconds))
                }
                SpeedPicker(
                    options = listOf(100, 90, 80, 70, 60, 50, 40, 30, 20, 10),
                    value = d.speedPct,
                    onChange = ColonizeSpeedSetter(vm),
                )
            },
        )
    }

    // The launch button is enabled only while at least one cipher is available. The same count
    // turns the "Cipher verfügbar" value green or red.
    state.spyDialog?.let { d ->
        SiDialog(
            title = "Spionage: ${d.preview.target_name}",
            onClose = SpyDismissDialog(vm),
            accent = Si.purple,
            figure = Img.unit("cipher_infiltrator"),
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = SpyDismissDialog(vm))
                SiButton(
                    "Sonde starten",
                    kind = BtnKind.Primary,
                    icon = "eye",
                    enabled = d.preview.cipher_available > 0,
                    onClick = SpyConfirm(vm),
                )
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onDismiss = SpyDismissError(vm)) }
                Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    KeyValue("Ziel", d.preview.coords_label)
                    KeyValue(
                        "Cipher verfügbar",
                        nf(d.preview.cipher_available),
                        color = if (d.preview.cipher_available > 0) Si.ok else Si.danger,
                    )
                    // The flight time scales inversely with speed in Long arithmetic. For example,
                    // 3600 s at 50 % gives 3600 × 100 / 50 = 7200 s. maxOf(1, …) stops a speed of
                    // 0 from dividing by zero.
                    KeyValue("Flugzeit", dur(d.preview.base_travel_seconds * 100L / maxOf(1, d.speedPct)))
                    // The fuel shown is base_fuel as delivered and is not scaled by speed.
                    KeyValue("Tritium", nf(d.preview.base_fuel), color = Si.tritium)
                }
                val opts = d.preview.speed_options.ifEmpty { listOf(100, 75, 50, 25) }
                SpeedPicker(value = d.speedPct, options = opts, onChange = SpySpeedSetter(vm))
            },
        )
    }

    // The stepper keeps min = 1 and a max of at least 1. With zero collectors available it still
    // allows 1, but the launch button is disabled. Missing speed options fall back to
    // 100/75/50/25, as in the spy dialog.
    state.recycleDialog?.let { d ->
        SiDialog(
            title = "Trümmerfeld ${d.preview.coords_label} bergen",
            onClose = RecycleDismissDialog(vm),
            accent = Si.tritium,
            figure = Img.unit("recycle_collector"),
            actions = {
                SiButton("Abbrechen", kind = BtnKind.Ghost, onClick = RecycleDismissDialog(vm))
                SiButton(
                    "Collector starten",
                    kind = BtnKind.Primary,
                    icon = "send",
                    enabled = d.preview.collectors_available > 0,
                    onClick = RecycleConfirm(vm),
                )
            },
            content = {
                state.error?.let { SiFlash(it, tone = Tone.Danger, onDismiss = RecycleDismissError(vm)) }
                Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                    // The debris entry is left out when the preview has no debris.
                    d.preview.debris?.let { db ->
                        KeyValue("Trümmer", "${nf(db.metall)} M · ${nf(db.kristall)} K", color = Si.tritium)
                    }
                    KeyValue("Collector", nf(d.preview.collectors_available))
                    KeyValue("Empfohlen", nf(d.preview.recommended_collectors), color = Si.gold)
                    KeyValue("Flugzeit", dur(d.preview.flight_seconds))
                }
                Text("ANZAHL COLLECTOR", style = SiType.label)
                Stepper(
                    value = d.count,
                    onChange = RecycleCountSetter(vm),
                    modifier = Modifier.width(260.dp),
                    min = 1,
                    max = maxOf(1, d.preview.collectors_available),
                    wide = true,
                )
                val opts = d.preview.speed_options.ifEmpty { listOf(100, 75, 50, 25) }
                SpeedPicker(value = d.speedPct, options = opts, onChange = RecycleSpeedSetter(vm))
            },
        )
    }

    // The toast appears only away from the "galaxy" nav key. On that key, GalaxyScreen shows the
    // message inline instead.
    state.galaxyMessage?.let { msg ->
        // Nur als Floating Toast anzeigen, wenn wir NICHT auf der Galaxy Map sind.
        if (state.selectedNavKey != "galaxy") {
            // The effect is keyed on msg, so a new message restarts the four-second timer while an
            // unchanged message does not. If the nav key switches to "galaxy" before the timer
            // ends, the effect leaves composition and is cancelled, and the message stays.
            LaunchedEffect(msg) {
                delay(4000)
                vm.dismissGalaxyMessage()
            }
            Box(
                modifier = Modifier.fillMaxSize().padding(bottom = 16.dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // The close button on the toast dismisses the message at once, without waiting for
                // the timer.
                SiFlash(msg, tone = Tone.Ok, onDismiss = { vm.dismissGalaxyMessage() }, modifier = Modifier.width(480.dp))
            }
        }
    }
}

// Read and write the speed state held by GalaxyDialogs.
fun galaxyDialogsSpeedGet(speed: MutableIntState): Int = speed.intValue

/**
 * Writing intValue updates snapshot state, so readers such as the speed Segmented recompose with
 * the new selection.
 */
fun galaxyDialogsSpeedSet(speed: MutableIntState, value: Int) { speed.intValue = value }

/**
 * Kleiner Geschwindigkeits-Picker: zeigt die Optionen als Segmented und
 * meldet die gewählte Geschwindigkeit über [onChange].
 */
@Composable
fun SpeedPicker(options: List<Int>, value: Int, onChange: (Int) -> Unit) {
    // The option keys are built from Ints, so it.toInt() always parses the selected key back to
    // the same Int.
    Text("GESCHWINDIGKEIT", style = SiType.label)
    Row(Modifier.fillMaxWidth()) {
        Segmented(
            options.map { it.toString() to it.toString() },
            value.toString(),
            { onChange(it.toInt()) },
        )
    }
}
