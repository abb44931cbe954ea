package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.MiningState
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

@Composable
private fun UnitStrip(title: String, icon: String, units: List<Triple<String, Int, String>>) {
    // The badge sums unit counts, not entries: (a,3),(b,5) shows 8.
    val total = units.sumOf { it.second }
    SiPanel(
        title = title, icon = icon,
        trailing = { SiBadge("${nf(total)}", Si.info) }
    ) {
        if (units.isEmpty()) EmptyNote("Nichts stationiert.")
        else {
            // Largest stacks come first; equal counts keep their incoming order.
            val sorted = units.sortedByDescending { it.second }
            TileGrid(sorted, 92.dp, 8.dp) { (key, count, at) ->
                UnitTile(key, count, at, cleanName(key))
            }
        }
    }
}

// --- Mining ---------------------------------------------------------------

@Composable
fun MiningScreen(d: MiningState, state: GameUiState, vm: AppViewModel) {
    // A missing production map counts as empty, so every rate then shows 0 per hour.
    val prod = d.production_per_minute ?: emptyMap()
    // A snapshot in the shared UI state takes precedence over the one delivered with the mining
    // data.
    val snap = state.planetSnapshot ?: d.snapshot

    // Production is reported per minute; the screen shows it per hour.
    fun perHour(k: String): Long = ((prod[k] ?: 0.0) * 60).toLong()

    ScreenScroll {
        BannerHead(Img.banner("space_mining"), "mining", "Space Mining", "Rohstofff\u00f6rderung",
            "Minen ausbauen und Drohnen als Arbeiter einteilen. Mehr Arbeiter = mehr F\u00f6rderung.",
            stats = listOf(
                HeadStat("res-metall", "Metall / h", shortNum(perHour("m")), Si.metall),
                HeadStat("res-kristall", "Kristall / h", shortNum(perHour("k")), Si.kristall),
                HeadStat("res-tritium", "Tritium / h", shortNum(perHour("t")), Si.tritium),
                HeadStat("satellite", "Drohnen frei",
                    nf(snap.freie_drohnen), Si.energie)))

        // Es ist insgesamt nur ein Minenausbau gleichzeitig möglich, nicht einer pro Mine.
        d.queue?.let { q ->
            val typ = q.gebaeude_typ ?: q.typ ?: ""
            // Types without a MINE_META entry fall back to the cleaned raw type as display name.
            QueueCard(MINE_META[typ]?.first ?: cleanName(typ),
                "Ausbau auf die n\u00e4chste Stufe",
                Img.mine(typ), q)
            // The hint appears only while a queue entry exists, alongside its card.
            BusyHint("Es l\u00e4uft schon ein Minenausbau. Die n\u00e4chste Mine kannst du danach " +
                "ausbauen \u2013 wie im Browser ist immer nur ein Minenausbau gleichzeitig m\u00f6glich.")
        }

        Row(horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top) {
            // Every mine card gets weight 1f, so all mines split the row width equally whatever
            // their count.
            d.mines.forEach { m ->
                MineCard(m, snap, perHour(MINE_META[m.typ]?.second ?: ""),
                    d.queue_busy, vm, Modifier.weight(1f))
            }
        }
    }
}
