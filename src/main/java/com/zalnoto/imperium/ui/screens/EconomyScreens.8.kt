package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.rememberNowSec
import com.zalnoto.imperium.ui.components.rememberPulse
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

// Command-center screen: a banner with stats, a threat panel, the activity and
// fleet panels, and the stationed units and bonuses.
@Composable
fun ComScreen(d: ComState, state: GameUiState, vm: AppViewModel) {
    // One shared timestamp feeds the threat, activity and fleet panels, so their countdowns tick
    // on the same second.
    val now = rememberNowSec()
    ScreenScroll {
        // Uebersicht
        BannerHead(
            Img.banner("com"), "radar", "Command Center", d.planet_name.ifBlank { "Com Center" },
            "Lagebild deines Planeten: laufende Auftr\u00e4ge, Flotten in Bewegung und Bedrohungen.",
            listOf(
                HeadStat("fleet", "Missionen", d.missions.size.toString(), Si.info),
                HeadStat("satellite", "Expeditionen", d.expeditions.size.toString(), Si.gold),
                HeadStat(
                    "alert", "Bedrohungen", d.incoming_threats.size.toString(),
                    if (d.incoming_threats.isEmpty()) Si.ok else Si.alarm
                )
            )
        )

        // Feindliche Flotten (nur bei Bedrohung)
        if (d.incoming_threats.isNotEmpty()) {
            // The pulse is only created while threats exist. A pulse of 0 gives a border alpha of
            // 1.0 and a pulse of 1 gives 0.6, so the border fades between them.
            val pulse = rememberPulse(1600)
            SiPanel(
                icon = "alert", title = "Feindliche Flotten im Anflug",
                borderTint = Si.alarm.copy(alpha = 0.6f + (1 - pulse) * 0.4f)
            ) {
                threatDetails(d, now)
            }
        }

        // Zweispaltig: Aktivitaeten + Flottenbewegungen | Stationierte Einheiten + Boni
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The weights 1.35 and 1.0 give the left column 1.35/2.35, about 57% of the row width.
            Column(Modifier.weight(1.35f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                SiPanel(icon = "clock", title = "Aktivit\u00e4ten") { activityBody(d, now, vm) }
                SiPanel(icon = "fleet", title = "Flottenbewegungen", headerRight = { fleetHeader(d) }) {
                    fleetBody(d, now, vm)
                }
            }
            Column(Modifier.weight(1.0f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Each entry becomes (name, count, image), with the image looked up by unit name.
                UnitStrip("Stationierte Flotte", "ship", d.stationed_fleet.map { Triple(it.name, it.count, Img.unit(it.name)) })
                UnitStrip("Verteidigung", "defense", d.stationed_defense.map { Triple(it.name, it.count, Img.defense(it.name)) })
                // The bonus panel is left out entirely when bonuses are null or have no sections.
                d.bonuses?.takeIf { it.sections.isNotEmpty() }?.let { b ->
                    SiPanel(icon = "upgrade", title = "Aktive Boni", headerRight = { bonusHeader(b) }) { bonusBody(b) }
                }
            }
        }
    }
}
