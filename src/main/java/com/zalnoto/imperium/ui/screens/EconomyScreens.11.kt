package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.BuildingsState
import com.zalnoto.imperium.ui.components.ArtCard
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState

@Composable
fun BuildingsScreen(d: BuildingsState, state: GameUiState, vm: AppViewModel) {
    // The live planet snapshot from the UI state wins over the one loaded with the buildings.
    val snap = state.planetSnapshot ?: d.snapshot
    ScreenScroll {
        val banner = Img.banner("gebaeude")
        BannerHead(banner, "building", "Planetare Infrastruktur", "Gebäude",
            "Gebäude schalten Boni, Tunnelplätze und Verteidigung frei. Immer nur ein Ausbau gleichzeitig.",
            listOf(
                HeadStat("building", "Gebäude", "${d.buildings.count { it.level > 0 }}", Si.gold, "/${d.buildings.size}"),
                HeadStat("upgrade", "Stufen gesamt", "${d.buildings.sumOf { it.level }}", Si.info)
            ))
        val q = d.queue
        if (q != null) {
            // Falls back from gebaeude_typ to typ to empty, so no match is found and the raw type
            // is shown at target level 1.
            val typ = q.gebaeude_typ ?: q.typ ?: ""
            val b = d.buildings.firstOrNull { it.typ == typ }
            QueueCard(
                cleanName(b?.name ?: typ),
                "Ausbau auf Stufe ${(b?.level ?: 0) + 1}",
                Img.building(typ),
                q
            )
            BusyHint("Es läuft schon ein Gebäudeausbau. Weitere Gebäude kannst du danach in Auftrag geben – Minen haben eine eigene Bauschleife.")
        }
        TileGrid(d.buildings, 230.dp) { b ->
            ArtCard(Img.building(b.typ), b.typ) {
                Column(Modifier.padding(10.dp)) {
                    Text(cleanName(b.name), fontWeight = FontWeight.Medium)
                    Text("Stufe ${b.level}", color = Si.muted)
                    val nextCosts = b.next_costs
                    // Missing cost fields count as zero, and a missing snapshot counts as zero
                    // stock, so any positive cost then disables the button. A null next_costs
                    // always disables it. Example: metal cost 500 against 400 in stock disables
                    // it.
                    val canUpgrade = !d.locked && nextCosts != null && (nextCosts.metal ?: 0.0) <= (snap?.metal ?: 0.0) &&
                        (nextCosts.crystal ?: 0.0) <= (snap?.crystal ?: 0.0) && (nextCosts.gas ?: 0.0) <= (snap?.gas ?: 0.0)
                    Button(onClick = { vm.enqueueBuilding(b.typ) }, enabled = canUpgrade) { Text("Ausbau") }
                }
            }
        }
    }
}
