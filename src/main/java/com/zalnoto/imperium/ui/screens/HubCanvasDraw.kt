/*
 * Paints the hub each frame: a dashed ellipse, a gold core halo with a pulsing ring, and one
 * quadratic curve per spoke from (cx, cy) to the entry of pts at the same index, so pts needs at
 * least as many entries as spokes. The spoke type picks the style, the animation States are read
 * inside the draw call, and ctrl and quad keep each curve and its moving dots on one shape.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si

/**
 * Zeichnet Äquator, Kern-Halo und die Leitungsstränge (Quadratic-Bezier,
 * von der Mitte zum jeweiligen Ziel gebogen). Unsichere fremde Strecke mit
 * Glüh-Kern, wandernden Funken und Alarm-Ringen; Bau-Strecke mit laufenden
 * Strichen; freie/verwaiste Strecke gestrichelt, als Vorschau-Ziel gold;
 * sonst Neon-Rohr mit Fluss-Paket.
 */
internal class HubCanvasDraw(
    private val cx: Float,
    private val cy: Float,
    private val rx: Float,
    private val ry: Float,
    private val coreR: Float,
    private val spokes: List<Spoke>,
    private val pts: List<HubPt>,
    private val selected: Int?,
    private val previewDist: Int?,
    private val density: Density,
    private val nodeR: Float,
    private val core: State<Float>,
    private val dash: State<Float>,
    private val fast: State<Float>,
    private val alarm: State<Float>,
    private val flow: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(draw: DrawScope) {
        // Pixels per dp; the equator and core ring strokes stay in raw pixels.
        val dp = density.density
        // Äquator
        draw.drawOval(
            color = Si.steel1.copy(alpha = .5f),
            topLeft = Offset(cx - rx, cy - ry),
            size = Size(rx * 2, ry * 2),
            style = Stroke(1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(2f, 8f))),
        )
        // Kern + Puls-Ring
        draw.drawCircle(
            brush = Brush.radialGradient(
                listOf(Si.gold.copy(alpha = .28f), Color.Transparent),
                center = Offset(cx, cy), radius = coreR * 2.4f),
            radius = coreR * 2.4f, center = Offset(cx, cy))
        // For a pulse running 0 to 1, the ring grows from 1.05 to 1.5 core radii while its alpha
        // falls from .5 to 0.
        val pulse = core.value
        draw.drawCircle(
            color = Si.gold.copy(alpha = (1f - pulse) * .5f),
            radius = (1.05f + pulse * .45f) * coreR,
            center = Offset(cx, cy), style = Stroke(1.5f))

        // Stränge von der Mitte zur Basis
        spokes.forEachIndexed { i, s ->
            val p = pts[i]
            val ctl = ctrl(cx, density, cy, p)
            val d = Path().apply {
                moveTo(cx, cy)
                quadraticBezierTo(ctl.x, ctl.y, p.x, p.y)
            }
            // Only the presence of previewDist matters here, not its value.
            val previewOnSlot = s.slot && previewDist != null
            val col = if (previewOnSlot) Si.gold else s.type.color
            // With a selection, every other spoke drops to a quarter of its alpha.
            val dim = if (selected != null && selected != i) .25f else 1f

            // The halo width is dp·10/2.2 + 6 px, about 15.1 px at density 2.
            if (s.type == SpokeType.UnsafeForeign) {
                // Unsichere fremde Strecke: Halo, Kern, Strichlauf
                draw.drawPath(d, col.copy(alpha = .35f * dim),
                    style = Stroke(dp * 10f / 2.2f + 6f, cap = StrokeCap.Round))
                draw.drawPath(d, col.copy(alpha = .95f * dim),
                    style = Stroke(4f * dp, cap = StrokeCap.Round))
                // The phase dash·14 dp equals the 2 + 12 dp pattern length, so dash going 0 to 1
                // shifts the dashes one full period; Build and the preview use −dash·11 dp, their
                // own pattern length, and run the other way.
                draw.drawPath(d, Color(0xFFFFD2D2).copy(alpha = .9f * dim),
                    style = Stroke(2f * dp, cap = StrokeCap.Round,
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(2f * dp, 12f * dp), dash.value * 14f * dp)))
                // Funken wandern von der Basis zur Mitte
                for (k in 0 until 3) {
                    // Three sparks sit a third of a cycle apart, e.g. fast = .9 gives t = .9, .233
                    // and .567.
                    val t = (fast.value + k / 3f) % 1f
                    // Base and core are swapped relative to the path, so the sparks travel toward
                    // the core.
                    val sp = quad(Offset(p.x, p.y), ctl, Offset(cx, cy), t)
                    draw.drawCircle(Color(0xFFFF3B3B).copy(alpha = .55f * dim),
                        7f * dp, sp)
                    draw.drawCircle(Color(0xFFFFF0F0).copy(alpha = dim), 3.4f * dp, sp)
                }
                // Alarm-Ringe um die Basis
                repeat(2) { k ->
                    val t = (alarm.value + k * .5f) % 1f
                    // Two rings sit half a cycle apart; each grows from .9 to 1.7 times (nodeR +
                    // 4) while its alpha fades from .9 to 0, e.g. nodeR 20 gives 21.6 to 40.8 px.
                    draw.drawCircle(Si.alarm.copy(alpha = (1f - t) * .9f * dim),
                        (nodeR + 4f) * (t * .8f + .9f), Offset(p.x, p.y), style = Stroke(2f * dp))
                }
            } else if (s.type == SpokeType.Build) {
                // Bau: laufende Striche
                draw.drawPath(d, col.copy(alpha = .9f * dim),
                    style = Stroke(2.5f * dp, cap = StrokeCap.Round,
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(5f * dp, 6f * dp), -dash.value * 11f * dp)))
            } else if (s.type == SpokeType.Free || s.type == SpokeType.Orphan) {
                // Free and orphan spokes show a moving gold dash only when previewOnSlot holds,
                // otherwise a static, faint dash in the type colour.
                if (previewOnSlot) draw.drawPath(d, Si.gold.copy(alpha = .9f * dim),
                    style = Stroke(2f * dp,
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(6f * dp, 5f * dp), -dash.value * 11f * dp)))
                else draw.drawPath(d, col.copy(alpha = .55f * dim),
                    style = Stroke(1.5f * dp,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(3f * dp, 6f * dp))))
            } else {
                // Neon-Rohr: breites Halo, heller Kern
                draw.drawPath(d, col.copy(alpha = .25f * dim),
                    style = Stroke(7f * dp, cap = StrokeCap.Round))
                draw.drawPath(d, col.copy(alpha = .8f * dim),
                    style = Stroke(2.5f * dp, cap = StrokeCap.Round))
                // ein Paket je Strecke, von der Mitte zur Basis
                val t = (flow.value + i * .17f) % 1f
                // The i·.17 shift staggers the spokes, e.g. flow = .9 puts spoke 1 at t = .07.
                val pk = quad(Offset(cx, cy), ctl, Offset(p.x, p.y), t)
                draw.drawCircle(col.copy(alpha = .5f * dim), 5f * dp, pk)
                draw.drawCircle(col.copy(alpha = dim), 2.6f * dp, pk)
            }
        }
    }
}

/** Kontrollpunkt der Strecke: Mitte zwischen Kern und Basis, 18 dp quer zur Richtung versetzt. */
private fun ctrl(cx: Float, density: Density, cy: Float, p: HubPt): Offset {
    val bend = with(density) { 18.dp.toPx() }
    // (−sin, cos) is perpendicular to (cos, sin), so the midpoint is pushed 18 dp sideways; for
    // cos 1 and sin 0 it moves straight down in screen y.
    return Offset((cx + p.x) / 2f - p.sin * bend, (cy + p.y) / 2f + p.cos * bend)
}

/** Punkt bei t (0..1) auf der quadratischen Bezierkurve a → b mit Kontrollpunkt c. */
private fun quad(a: Offset, c: Offset, b: Offset, t: Float): Offset {
    // The weights u², 2ut and t² sum to 1; t = .5 gives .25a + .5c + .25b.
    val u = 1f - t
    return a * (u * u) + c * (2f * u * t) + b * (t * t)
}
