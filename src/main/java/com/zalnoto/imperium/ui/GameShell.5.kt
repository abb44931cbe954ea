package com.zalnoto.imperium.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.ui.components.PlanetOrb
import com.zalnoto.imperium.ui.components.RES_DEFS
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.components.amount
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2
import com.zalnoto.imperium.vm.GameUiState

/* =====================================================================
 *  GAME SHELL — top resource bar
 * ===================================================================== */

@Composable
private fun TopBar(state: GameUiState, onPlanets: () -> Unit, onRefresh: () -> Unit) {
    val planets = state.planets
    val cur = planets?.current_planet
    val live = state.planetSnapshot

    Row(
        Modifier.fillMaxWidth().height(54.dp).background(
            Brush.verticalGradient(listOf(Color(0xF0070D1A), Color(0xD90B1426)))
        ).drawBehind(topBarDrawBehind).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Planet selector
        Row(
            Modifier.clip(RoundedCornerShape(12.dp)).background(Si.well)
                .border(1.dp, Si.line, RoundedCornerShape(12.dp))
                .clickable(onClick = onPlanets).padding(start = 4.dp, top = 4.dp, end = 10.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Planet id 0 is used when no current planet is loaded.
            PlanetOrb(cur?.id ?: 0, 34.dp, ring = 1.5.dp)
            Spacer(Modifier.width(8.dp))
            Column {
                // An ellipsis stands in until the current planet is known.
                Text(cur?.name ?: "\u2026", maxLines = 1, style = SiType.body.copy(fontSize = 14.sp, fontFamily = exo2))
                Text(cur?.let { coordLabel(it.galaxy, it.system, it.position) } ?: "", style = SiType.tiny)
            }
            Spacer(Modifier.width(6.dp))
            // The planet count appears only when there is more than one planet.
            planets?.planets?.let { if (it.size > 1) Text("${it.size}", style = SiType.tiny.copy(color = Si.gold)) }
            SiIcon("chevron-down", color = Si.muted, size = 14.dp)
        }

        Spacer(Modifier.width(14.dp))

        // Resources; without a live snapshot the planet's stored amounts are shown
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            for (def in RES_DEFS) {
                // In the fallback, a missing planet or amount reads as 0, and every key other than
                // metall and kristall reads the planet's tritium.
                val v = if (live != null) amount(live, def.key) else when (def.key) {
                    "metall" -> cur?.metall?.toLong() ?: 0L
                    "kristall" -> cur?.kristall?.toLong() ?: 0L
                    else -> cur?.tritium?.toLong() ?: 0L
                }
                ResPill(def.icon, def.label, shortNum(v), def.color, Modifier.weight(1f))
            }
            // Prefers the snapshot's free drone count. Otherwise it uses total drones minus
            // deployed ones, and 0 when no planet is loaded.
            val drones = live?.freie_drohnen ?: (cur?.let { it.drohne - it.drohnen_im_einsatz } ?: 0)
            ResPill("satellite", "Drohnen", nf(drones), Si.energie, Modifier.weight(0.9f))
        }

        Spacer(Modifier.width(10.dp))
        // Alert + user
        val alerts = (state.badges?.com_incoming_attack_count ?: 0) + (state.badges?.com_incoming_fwarn_count ?: 0)
        if (alerts > 0) {
            Row(
                Modifier.clip(RoundedCornerShape(999.dp)).background(Si.alarm.copy(alpha = 0.16f))
                    .border(1.dp, Si.alarm.copy(alpha = 0.7f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                SiIcon("alert", color = Si.alarm, size = 14.dp)
                Spacer(Modifier.width(5.dp))
                // One alert reads "1 Angriff" and any other count takes the plural "Angriffe".
                Text("$alerts Angriff${if (alerts == 1) "" else "e"}", style = SiType.tiny.copy(color = Si.alarm))
            }
            Spacer(Modifier.width(8.dp))
        }
        Text(state.me?.username ?: "", maxLines = 1, style = SiType.small)
        Spacer(Modifier.width(8.dp))
        SiIconButton("refresh", onRefresh, size = 36.dp)
    }
}

@Composable
private fun ResPill(icon: String, label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Row(
        modifier.heightIn(min = 38.dp).clip(RoundedCornerShape(10.dp)).background(Si.well)
            .border(1.dp, Si.line, RoundedCornerShape(10.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SiIcon(icon, color = color, size = 16.dp)
        Spacer(Modifier.width(6.dp))
        Column {
            Text(label.uppercase(), style = SiType.tiny.copy(fontSize = 9.5.sp, letterSpacing = 0.4.sp))
            Text(value, style = SiType.strong.copy(fontWeight = FontWeight.ExtraBold, fontSize = 12.sp, color = color))
        }
    }
}

@Composable
fun SystemGauge(value: Int, max: Int, tone: Color?, label: String, showValue: Boolean, modifier: Modifier) {
	val t = Si
	// A null tone falls back to the theme's gold.
	val tone = tone ?: t.gold
	// The fill fraction is not clamped. For example, 45 of 60 gives 0.75. With max 0 it becomes
	// Infinity when value is positive and NaN when value is 0.
	val pct = value / max.toFloat()
	// Negative values show as "0" in the header label, while the footer label prints the raw
	// value.
	val v = if (value <= 0) "0" else "$value"
	// Fractions at or above 1 show as "100%", so 75 of 60 reads "100%". NaN rounds to 0 and shows
	// "0%". Anything else is rounded, so 0.756 gives "76%".
	val pct2 = if (pct >= 1.0f) "100%" else "${Math.round(pct * 100)}%"
	Column(
		modifier = modifier.height(72.dp).clip(RectangleShape)
			.background(if (t.bgCookie) Color(0x1AF5E6CCL) else Color(0x800A1426L))
			.drawBehind(medallionDrawBehind(Color(0x595BC7D5L))).padding(horizontal = 10.dp).padding(vertical = 6.dp).clip(
				RectangleShape),
		verticalArrangement = Arrangement.Center
	) {
		Row(verticalAlignment = Alignment.CenterVertically) {
			Text(
				label, style = SiType.tiny.copy(
					fontSize = 9.5.sp, letterSpacing = 0.6.sp, color = tone
				), modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis
			)
			if (showValue) Text(
				"$v/$max", style = SiType.strong.copy(
					fontWeight = FontWeight.Black, fontSize = 12.sp, fontFamily = exo2
				), maxLines = 1
			)
		}
		// The 9dp height minus the 5dp top padding leaves 4dp for the bar, which canvasDrawBehind
		// paints from the raw pct.
		Canvas(
			modifier = Modifier.fillMaxWidth().height(9.dp).padding(top = 5.dp).drawBehind(canvasDrawBehind(
					tone, pct
				))
		) {}
		Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
			// The value appears in exactly one place: here when showValue is false, or in the
			// header when it is true.
			if (!showValue) Text(
				"$value/$max", style = SiType.small.copy(
					fontFamily = exo2, fontWeight = FontWeight.Bold, fontSize = 10.5.sp
				), maxLines = 1
			) else Spacer(modifier = Modifier.weight(1f))
			Box(Modifier.weight(1f))
			// The percentage is capped at 58dp wide and truncated with an ellipsis rather than
			// wrapping.
			Text(
				pct2, style = SiType.tiny.copy(
					color = tone, fontWeight = FontWeight.ExtraBold, fontFamily = exo2
				), modifier = Modifier.widthIn(max = 58.dp), maxLines = 1, overflow = TextOverflow.Ellipsis,
				softWrap = false
			)
		}
	}
}
