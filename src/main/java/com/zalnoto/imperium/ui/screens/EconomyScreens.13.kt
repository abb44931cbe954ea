package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.DefenseState
import com.zalnoto.imperium.data.ResearchState
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.ShipyardState
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

/** Forschung: Banner, laufende Forschung und eine Kachel je Technologie. */
@Composable
fun ResearchScreen(d: ResearchState, state: GameUiState, vm: AppViewModel) {
    // The planet's resources take precedence when present; otherwise the snapshot from the
    // research state applies.
    val snap: ResourceSnapshot = state.planetSnapshot ?: d.snapshot
    ScreenScroll {
        BannerHead(
            Img.banner("forschung"), "research",
            "Forschungszentrum", "Forschung",
            "Technologien wirken imperiumsweit auf alle Planeten.",
            listOf(
                HeadStat("research", "Erforscht", "${d.technologies.count { it.level > 0 }}", Si.gold,
                    suffix = "/${d.technologies.size}"),
                HeadStat("lock", "Gesperrt", "${d.technologies.count { !it.unlocked }}", Si.faint),
            ),
        )
        // Laufende Forschung + Hinweis, dass immer nur eine Forschung gleichzeitig läuft.
        d.queue?.let { q ->
            QueueCard(
                q.tech_name ?: (q.tech_key ?: "").cleanName(), "Forschung läuft",
                Img.research(q.tech_key ?: ""), q, Si.info,
                { vm.researchCancel(q) },
            )
            BusyHint(
                "Es wird schon geforscht (${q.tech_name ?: (q.tech_key ?: "").cleanName()}). " +
                    "Die nächste Forschung kannst du danach starten – sie gilt für alle Planeten.",
            )
        }

        // The grid below is still rendered, just empty.
        if (d.technologies.isEmpty()) {
            EmptyNote("Forschungsliste konnte nicht geladen werden. Bitte den Bereich neu öffnen.", "research")
        }

        // Sorting by the negated flag puts unlocked technologies first, because false sorts before
        // true; sortedBy is stable, so the given order holds within each group.
        TileGrid(d.technologies.sortedBy { !it.unlocked }, minWidth = 230.dp) { t ->
            ResearchTile(t, snap, queueBlocked = d.queueBlock != null) { vm.researchStart(t.key) }
        }
    }
}

/** Werft: Banner, Auftragsliste und eine Kachel je Schiff. */
@Composable
fun ShipyardScreen(d: ShipyardState, state: GameUiState, vm: AppViewModel) {
    // The planet's resources take precedence when present; otherwise the snapshot from the
    // shipyard state applies.
    val snap: ResourceSnapshot = state.planetSnapshot ?: d.snapshot
    ScreenScroll {
        BannerHead(
            Img.banner("werft"), "ship",
            "Orbitale Werft", "Werft",
            "Schiffe für Abbau, Transport, Spionage und Kampf in Auftrag geben.",
            listOf(
                HeadStat("ship", "Schiffe", shortNum(d.ships.sumOf { it.count }), Si.gold),
                HeadStat("check", "Freigeschaltet", "${d.ships.count { it.unlocked }}",
                    Si.ok, suffix = "/${d.ships.size}"),
            ),
        )
        // Leere oder fehlende Liste: auf den einzelnen Auftrag zurückfallen.
        val queue = (d.queue_list ?: emptyList()).ifEmpty { listOfNotNull(d.queue) }
        QueueListCard(queue, "Werftauftrag") { Img.ship(it) }
        // The latest finish time across all orders, or null when the queue is empty or no order
        // has f_unix.
        val shipyardReadyAt = queue.mapNotNull { it.f_unix }.maxOrNull()
        TileGrid(d.ships.sortedBy { !it.unlocked }, minWidth = 250.dp) { s ->
            ShipBuild(s, snap, shipyardReadyAt) { c -> vm.shipyardBuild(s.key, c) }
        }
    }
}

/** Verteidigung: Banner, Auftragsliste und eine Kachel je Anlage. */
@Composable
fun DefenseScreen(d: DefenseState, state: GameUiState, vm: AppViewModel) {
    // The planet's resources take precedence when present; otherwise the snapshot from the defense
    // state applies.
    val snap: ResourceSnapshot = state.planetSnapshot ?: d.snapshot
    ScreenScroll {
        BannerHead(
            Img.banner("verteidigung"), "defense",
            "Planetare Abwehr", "Verteidigung",
            "Türme und Schilde schützen Rohstoffe und stationierte Flotten vor Angriffen.",
            listOf(HeadStat("defense", "Anlagen", nf(d.defense_units.sumOf { it.count }), Si.gold)),
        )
        // Leere oder fehlende Liste: auf den einzelnen Auftrag zurückfallen.
        val queue = (d.queue_list ?: emptyList()).ifEmpty { listOfNotNull(d.queue) }
        QueueListCard(queue, "Bauauftrag") { Img.defense(it) }
        // The latest finish time across all orders, or null when the queue is empty or no order
        // has f_unix.
        val defenseReadyAt = queue.mapNotNull { it.f_unix }.maxOrNull()
        // Unlike research and ships, defense units keep their given order, locked ones included.
        TileGrid(d.defense_units, minWidth = 260.dp) { dd ->
            DefenseBuild(dd, snap, defenseReadyAt) { c -> vm.defenseBuild(dd.key, c) }
        }
    }
}
