/*
 * Draws the warp tunnel hub: an animated canvas, the current planet's orb at the centre and one
 * clickable node per spoke on an ellipse. A single clock state, advanced by a coroutine, feeds
 * five looping 0..1 phases with different periods. The phases reach HubCanvasDraw as State
 * objects, so only drawing reads them. Centre, radii and node points are computed once from the
 * measured box and passed both to the canvas and to the offset helpers, so the strands and the
 * overlaid composables line up. HubLegend shows the colour of every SpokeType.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.PlanetOrb
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Endlos laufender Wert 0..1 mit der Periode [ms], aus der Hub-Uhr [clock] (Millisekunden). */
@Composable
private fun loop(clock: State<Long>, ms: Int): State<Float> = remember { derivedStateOf { clock.value % ms / ms.toFloat() } }

/**
 * Netzwerk-Hub: der aktuelle Planet als Kern, je Spoke eine Basis-Node auf einer Ellipse, mit
 * den Strängen aus HubCanvasDraw dazwischen. Ein Tipp auf eine Node meldet ihren Index.
 */
@Composable
internal fun Hub(
    d: WarptunnelsState,
    spokes: List<Spoke>,
    selected: Int?,
    label: String?,
    previewDist: Int?,
    onSelect: (Int) -> Unit,
) {
    // density converts the dp radii to pixels for the geometry below.
    val density = LocalDensity.current
    // Die Uhr läuft über delay statt über Frames; gelesen wird sie nur beim Zeichnen.
    val clock = remember { mutableLongStateOf(0L) }
    // The effect starts once when Hub enters composition and is cancelled when it leaves. Each
    // tick adds exactly 40, whatever time actually passed.
    LaunchedEffect(Unit) { while (true) { delay(40); clock.longValue += 40 } }
    // Each phase is clock modulo period, divided by the period. At clock 3000, core = 600/2400 =
    // 0.25 and dash = 0/1200 = 0. loop's remember has no keys, so each call keeps the clock and
    // period it first received.
    val core = loop(clock, 2400); val dash = loop(clock, 1200); val fast = loop(clock, 1600)
    val alarm = loop(clock, 1800); val flow = loop(clock, 3000)
    // The hub has a fixed 260 dp height, and all geometry below uses this box's pixel constraints.
    BoxWithConstraints(Modifier.fillMaxWidth().height(260.dp)) {
        val w = constraints.maxWidth.toFloat(); val h = constraints.maxHeight.toFloat()
        // nodeR and coreR are the pixel radii of a spoke node and of the planet core.
        val nodeR = with(density) { 16.dp.toPx() }; val coreR = with(density) { 22.dp.toPx() }
        // The core sits 0.3 core radii above the box centre; with coreR = 44 px, it moves up 13.2
        // px.
        val cx = w / 2f; val cy = h / 2f - coreR * .3f
        // The ellipse radii leave a node radius plus 8 px inside each edge. With w = 800 and nodeR
        // = 32, rx = 400 − 32 − 8 = 360.
        val rx = w / 2f - nodeR - 8f; val ry = h / 2f - nodeR - 8f
        // Erste Node oben, die übrigen gleichmäßig im Uhrzeigersinn.
        val pts = spokes.indices.map { i ->
            val a = -PI / 2 + 2 * PI * i / spokes.size
            // With 4 spokes, i = 0 gives angle −π/2 and (c, s) = (0, −1), the top; i = 1 gives
            // angle 0, the right. Screen y grows downward, so rising angles run clockwise. With no
            // spokes the map has no iterations, so there is no division by zero.
            val c = cos(a).toFloat(); val s = sin(a).toFloat()
            // The cos/sin pair is kept with the point as the node's direction from the centre.
            HubPt(cx + rx * c, cy + ry * s, c, s)
        }
        // The canvas is composed first, so the orb, the label and the nodes are drawn on top of
        // it.
        Canvas(Modifier.matchParentSize(), onDraw = HubCanvasDraw(cx, cy, rx, ry, coreR, spokes, pts,
            selected, previewDist, density, nodeR, core, dash, fast, alarm, flow))
        Box(Modifier.offset(HubCoreOffset(cx, cy, coreR)).size(with(density) { (coreR * 2).toDp() })) {
            // With no current planet, the orb gets id 0.
            PlanetOrb(d.current_planet?.id ?: 0, with(density) { (coreR * 2).toDp() }, Si.gold, active = true)
        }
        // The label box is 180 dp wide, with the text centred at the offset from HubLabelOffset.
        if (label != null) Box(Modifier.offset(HubLabelOffset(cx, cy, coreR, density)).width(180.dp),
            contentAlignment = Alignment.TopCenter) { Text(label, style = SiType.tiny.copy(color = Si.gold)) }
        spokes.forEachIndexed { i, s ->
            val ring = if (selected == i) Si.goldHi else s.type.color
            Box(
                Modifier.offset(HubNodeOffset(pts[i], nodeR)).size(with(density) { (nodeR * 2).toDp() })
                    .background(Si.panel, CircleShape).border(2.dp, ring, CircleShape)
                    .clickable(onClick = HubSelectAction(onSelect, i)),
                contentAlignment = Alignment.Center,
            ) { Text(s.name.take(2).uppercase(), style = SiType.tiny.copy(color = s.type.color)) }
            // Spokes flagged warn get an alarm icon at HubBadgeOffset.
            if (s.warn) Box(Modifier.offset(HubBadgeOffset(pts[i], nodeR))) {
                SiIcon("alert", color = Si.alarm, size = 12.dp)
            }
        }
    }
}

/** Farb-Legende der Spoke-Typen. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HubLegend() {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The legend lists every SpokeType entry in declaration order.
        SpokeType.entries.forEach { t ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(Modifier.size(8.dp).background(t.color, CircleShape))
                Text(t.label, style = SiType.tiny)
            }
        }
    }
}
