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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.GalaxyState
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.Galaxy3DView
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.components.WellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

private val ROWS = listOf("A", "B", "C", "D", "E")

private val ACTION_META = mapOf(
    "attack" to Triple("Angriff", "combat", BtnKind.Danger),
    "transport" to Triple("Transport", "ship", BtnKind.Muted),
    "station" to Triple("Stationieren", "home-pin", BtnKind.Muted),
    "spy" to Triple("Spionage", "eye", BtnKind.Muted),
    "recycle" to Triple("Trümmer bergen", "refresh", BtnKind.Muted),
    "colonize" to Triple("Kolonisieren", "plus", BtnKind.Primary),
)

/**
 * The first matching branch wins, so the current planet shows gold even when it is also your own,
 * and your own beats alliance and occupied.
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
    // The grid is looked up by (y, z) pair. If two cells share a position, the later one in the
    // list wins. Positions with no cell come back as null and draw an empty frame.
    val cells = d.cells.associateBy { it.y to it.z }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SlimHead(Img.banner("galaxy"), "galaxy", "Galaxie-Karte", "Sektor ${d.sector}") {
            // sector header: previous / input + submit / next / home
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                SiIconButton("chevron-left", vm::prevSector, tint = Si.text, size = 38.dp)
                Row(
                    Modifier.width(118.dp).height(38.dp).clip(WellShape).background(Si.well).border(1.dp, Si.line, WellShape).padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BasicTextField(
                        value = state.galaxySectorInput, onValueChange = vm::setSectorInput,
                        singleLine = true,
                        textStyle = SiType.num.copy(fontSize = 15.sp),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        cursorBrush = SolidColor(Si.gold), modifier = Modifier.weight(1f),
                    )
                    // The LOS box is the only way to submit the typed sector. The number keyboard
                    // options set no IME action.
                    Box(
                        Modifier.fillMaxHeight().clickable { vm.submitSector() }.background(Si.gold).padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text("LOS", style = SiType.button.copy(color = Si.goldInk, fontSize = 11.sp)) }
                }
                SiIconButton("chevron", vm::nextSector, tint = Si.text, size = 38.dp)
                SiIconButton("home", vm::homeSector, tint = Si.gold, size = 38.dp)
            }
        }
        // The message stays until its dismiss callback clears galaxyMessage.
        state.galaxyMessage?.let {
            SiFlash(it, Tone.Ok, vm::dismissGalaxyMessage)
        }
        val inPreview = LocalInspectionMode.current
        // The 3D/grid toggle and its gesture hint are hidden entirely while the 3D view is flagged
        // unavailable.
        if (!state.galaxy3dUnavailable) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Segmented(
                    listOf("3d" to "3D", "grid" to "Raster"),
                    if (state.galaxy3d) "3d" else "grid",
                    { vm.setGalaxy3d(it == "3d") },
                )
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
            Galaxy3DView(
                d, vm::onGalaxyCellClick, vm::galaxySectorStep, vm::galaxy3dFailed,
                Modifier.weight(1f).fillMaxWidth().clip(RoundedCornerShape(14.dp)).border(1.dp, Si.line, RoundedCornerShape(14.dp)),
            )
        } else {
            // weight(1f) gives the grid the height left after the header and flash, which is the
            // maxHeight the row height is computed from.
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                // Five rows plus header and legend share the available height
                val cellH = maxOf(58.dp, minOf(110.dp, (maxHeight - 96.dp) / 5))
                Column(
                    Modifier.fillMaxSize().clip(RoundedCornerShape(14.dp))
                        .background(Brush.radialGradient(listOf(Color(0xFF14213D), Si.space0)))
                        .border(1.dp, Si.line, RoundedCornerShape(14.dp))
                        .verticalScroll(rememberScrollState())
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The 26 dp start padding equals the 20 dp row label plus the 6 dp spacing, so
                    // the column numbers line up over the cells.
                    Row(Modifier.padding(start = 26.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        for (z in 1..5) {
                            Text(z.toString(), Modifier.weight(1f), style = SiType.label, textAlign = TextAlign.Center)
                        }
                    }
                    ROWS.forEachIndexed { yi, row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(row, Modifier.width(20.dp), style = SiType.h3.copy(color = Si.muted))
                            for (z in 1..5) {
                                // Rows are indexed from 0 but y starts at 1, so row A is y = 1 and
                                // row E is y = 5.
                                val c = cells[(yi + 1) to z]
                                // A tap on a position with no cell does nothing.
                                GalaxyCellView(c, Modifier.weight(1f), cellH, { if (c != null) vm.onGalaxyCellClick(c) })
                            }
                        }
                    }
                    Row(
                        Modifier.padding(start = 26.dp, top = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Legend colours follow the same order and palette as cellColor, so each
                        // swatch matches a cell border.
                        Legend(Si.gold, "Aktiv"); Legend(Si.goldHi, "Eigener")
                        Legend(Si.info, "Allianz"); Legend(Si.danger, "Fremd")
                        Legend(Si.steel2, "Frei", dashed = true)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            SiIcon("refresh", tint = Si.tritium, size = 12.dp)
                            Spacer(Modifier.width(5.dp))
                            Text("Trümmer", style = SiType.small)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            SiIcon("fleet", tint = Si.purple, size = 12.dp)
                            Spacer(Modifier.width(5.dp))
                            Text("Warptunnel", style = SiType.small)
                        }
                        Spacer(Modifier.weight(1f))
                        // Counts the occupied entries in the sector list against the 25 positions
                        // of the 5 × 5 grid.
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

@Composable
private fun Legend(c: Color, label: String, dashed: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // An outline-only swatch stands for free cells, which show a border but no inner dot.
        Box(Modifier.size(10.dp).then(if (dashed) Modifier.border(1.dp, c) else Modifier.background(c)))
        Spacer(Modifier.width(5.dp))
        Text(label, style = SiType.label.copy(color = Si.muted, fontSize = 9.sp))
    }
}

/** One system of the sector grid; a missing cell keeps the neutral frame. */
@Composable
private fun GalaxyCellView(c: GalaxyCell?, modifier: Modifier = Modifier, cellH: Dp, onClick: () -> Unit) {
    // A missing cell gets the same neutral border as a free one.
    val border = if (c != null) cellColor(c) else Si.steel2
    Box(
        modifier.height(cellH).clip(WellShape).background(Si.well).border(1.dp, border, WellShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Only occupied cells get the centre dot, drawn in the same colour as their border.
        if (c != null && c.occupied) Box(Modifier.size(10.dp).background(border))
    }
}
