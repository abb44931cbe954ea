/*
 * Renders two game screens from view-model state: a ranked scoreboard and a two-sided combat
 * simulator form. Both screens only read the state objects passed in and send every user change
 * back through AppViewModel setter calls, so what they show changes only when the state they
 * receive changes. The scoreboard derives its mode and dimension from GameUiState and lists
 * entries in the order given. Podium, Badge and ScoreRow draw those entries and share placeColor
 * for medal colours. The simulator builds one SimSide per party from the form, passing label,
 * level and setter triples plus a per-unit count map keyed by unit column.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalnoto.imperium.data.ScoreboardEntry
import com.zalnoto.imperium.data.ScoreboardState
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.Segmented
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.SiProgress
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import com.zalnoto.imperium.vm.ScreenContent

import java.util.Locale

/**
 * Scoreboard + Combat simulator.
 *
 *   - [ScoreScreen]: "Galaktische Rangliste" — banner card, Spieler ↔
 *     Allianzen view switch, Top-3 podium panel next to the full rank table.
 *   - [CombatSimScreen]: two-sided split (attacker / defender) with level tiles
 *     for research and buildings and a unit grid per side.
 */

private val DIMS = listOf(
    "total" to "Gesamt",
    "eco" to "Wirtschaft",
    "mil" to "Militär",
    "res" to "Forschung",
)

// ── Scoreboard ────────────────────────────────────────────────────────────────
@Composable
fun ScoreScreen(d: ScoreboardState, state: GameUiState, vm: AppViewModel) {
    // scoreboardView holds either "allianz" or, in player mode, the dimension key itself; in
    // alliance mode the dimension is kept separately in scoreboardDim. Example: a view of "mil"
    // means player mode ranked by Militär.
    val alliance = state.scoreboardView == "allianz"
    val dim = if (alliance) state.scoreboardDim else state.scoreboardView
    val entries: List<ScoreboardEntry> = d.entries
    // Null when the current user is not among the entries, in which case listOfNotNull drops the
    // "Dein Rang" stat.
    val me = entries.firstOrNull { it.is_me }

    ScreenScroll {
        BannerHead(
            image = Img.banner("score"),
            eyebrow = "Galaktische Rangliste",
            eyebrowIcon = "score",
            title = "Scoreboard",
            subtitle = d.title,
            stats = listOfNotNull(
                HeadStat("score", if (alliance) "Allianzen" else "Spieler", entries.size.toString(), Si.info),
                me?.let { HeadStat("star", "Dein Rang", "#${it.rank}", Si.gold) },
            ),
        )

        // Toolbar (Spieler/Allianzen + Dimension [+ Audience for spieler mode])
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.horizontalScroll(rememberScrollState()),
        ) {
            // Switching to Spieler writes the current dimension into the view, so an alliance
            // ranking by "eco" becomes a player ranking by "eco". Switching to Allianzen writes
            // "allianz" and leaves scoreboardDim as it was.
            Segmented(
                listOf("spieler" to "Spieler", "allianz" to "Allianzen"),
                if (alliance) "allianz" else "spieler",
                { mode -> vm.setScoreboardView(if (mode == "allianz") "allianz" else dim) },
            )
            // In player mode the dimension is the view itself
            Segmented(DIMS, dim, { if (alliance) vm.setScoreboardDim(it) else vm.setScoreboardView(it) })
            // The audience filter is only offered in player mode; its value stays in state while
            // alliances are shown.
            if (!alliance) {
                Segmented(
                    listOf("all" to "Alle", "human" to "Menschen", "bot" to "Bots"),
                    state.scoreboardAudience,
                    { vm.setScoreboardAudience(it) },
                )
            }
        }

        // With no entries neither the podium nor the table is built, which also keeps maxOf below
        // from throwing on an empty list.
        if (entries.isEmpty()) {
            EmptyNote("Keine Einträge.", icon = "score")
        } else {
            // Podium panel next to the full table
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                // The podium keeps a fixed 360dp width while the table beside it takes the
                // remaining space.
                SiPanel(
                    modifier = Modifier.width(360.dp),
                    title = "Top 3",
                    icon = "star",
                ) {
                    // Places are looked up by rank within the first three entries, not by
                    // position. If rank 1, 2 or 3 is missing there, that slot stays empty, and if
                    // two of them share a rank only the first is shown.
                    val podium = entries.take(3)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // 2-1-3 visual layout
                        val order = listOf(2, 1, 3)
                        // Places are drawn in the order 2, 1, 3 so that first place stands in the
                        // middle.
                        order.forEach { place ->
                            val e = podium.firstOrNull { it.rank == place }
                            if (e != null) Podium(
                                e, place, alliance,
                                modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
                            )
                        }
                    }
                }
                SiPanel(
                    modifier = Modifier.weight(1f),
                    title = d.title.ifBlank { "Rangliste" },
                    icon = "view-list",
                ) {
                    // The largest score scales every progress bar, and the floor of 1 stops
                    // ScoreRow from dividing by zero when all scores are 0 or below. Example: with
                    // a top of 5000, a 1250-point entry gets a bar at 0.25.
                    val top = entries.maxOf { it.points }.coerceAtLeast(1)
                    entries.forEachIndexed { i, e ->
                        // Distance to the entry ranked directly above
                        val gap = if (i > 0) entries[i - 1].points - e.points else 0
                        // Relies on entries arriving sorted by rank. Example: scores of 5000 then
                        // 4200 give the second row a gap of 800, while the first row always gets 0
                        // and so shows no gap text.
                        ScoreRow(e, alliance, top, gap)
                        Spacer(Modifier.height(6.dp))
                    }
                }
            }
        }
    }
}

/**
 * Ranks above 3, as well as 0 or negative ranks, fall through to the else colour.
 */
private fun placeColor(place: Int): Color = when (place) {
    1 -> Si.podium
    2 -> Si.silver
    3 -> Si.bronze
    else -> Si.faint
}

@Composable
internal fun Podium(e: ScoreboardEntry, place: Int, alliance: Boolean, modifier: Modifier) {
    // Stand height and badge size grow with the place: place 1 gets a 64dp stand and a 58 badge,
    // place 2 gets 40dp and 46, and every other place gets 24dp and 46.
    val c = placeColor(place)
    val h = if (place == 1) 64.dp else if (place == 2) 40.dp else 24.dp
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(26.dp).clip(CircleShape).background(c), contentAlignment = Alignment.Center) {
            // The digit uses a fixed dark colour so it reads on any of the medal discs.
            Text(place.toString(), color = Color(0xFF14100A), fontSize = 13.sp, fontFamily = exo2)
        }
        Spacer(Modifier.height(4.dp))
        // The badge ring takes the place colour, whereas ScoreRow badges keep the default ring.
        Badge(e, alliance, size = if (place == 1) 58 else 46, ring = c)
        Spacer(Modifier.height(4.dp))
        // Names are held to one line with an ellipsis, and " (du)" is added after the current
        // user's own name.
        Text(
            e.name + (if (e.is_me) " (du)" else ""),
            style = SiType.body.copy(
                fontSize = 12.5.sp,
                fontFamily = exo2,
            ),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(shortNum(e.points), style = SiType.num.copy(color = c, fontSize = 14.sp))
        Spacer(Modifier.height(4.dp))
        // Podium stand
        Box(
            Modifier.fillMaxWidth().height(h)
                .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                .background(Brush.verticalGradient(listOf(c.copy(alpha = 0.25f), Color.Transparent)))
                .border(1.dp, c.copy(alpha = 0.45f), RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)),
        )
    }
}

@Composable
private fun Badge(e: ScoreboardEntry, alliance: Boolean, size: Int, ring: Color = Si.steel2) {
    // The hue comes from the id alone, so the same id always gets the same colour. Example: id 10
    // gives 470 % 360 = 110 degrees. Background and text share that hue but differ in saturation
    // and value.
    val h = (e.id * 47 % 360).toFloat()
    // Alliances show their tag, or the first three letters of the name when the tag is blank;
    // players show the first two letters of the name.
    val text = if (alliance) e.tag.ifBlank { e.name.take(3) } else e.name.take(2)
    Box(
        Modifier.size(size.dp).clip(CircleShape)
            .background(Color.hsv(h, 0.45f, 0.26f))
            .border(2.dp, ring, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Font size scales with the badge: size 32 gives 9.6sp and size 58 gives 17.4sp.
        Text(
            text.uppercase(Locale.GERMANY),
            color = Color.hsv(h, 0.4f, 0.95f),
            fontSize = (size * 0.3f).sp,
            fontFamily = exo2,
        )
    }
}

@Composable
internal fun ScoreRow(e: ScoreboardEntry, alliance: Boolean, top: Int, gap: Int) {
    // Only ranks 1 to 3 actually use this colour below; other ranks use their own fallback
    // colours.
    val medal = placeColor(e.rank)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .clip(wellShape)
            .background(if (e.is_me) Si.info.copy(alpha = 0.10f) else Si.well)
            .border(1.dp, if (e.is_me) Si.info.copy(alpha = 0.55f) else Color.Transparent, wellShape)
            .padding(horizontal = 10.dp, vertical = 7.dp),
    ) {
        // The rank number sits in a fixed 34dp column so names line up across rows.
        Text(
            e.rank.toString(),
            style = SiType.h3.copy(
                color = if (e.rank <= 3) medal else Si.faint,
                fontSize = 15.sp,
            ),
            modifier = Modifier.width(34.dp),
            textAlign = TextAlign.Center,
        )
        Badge(e, alliance, size = 32)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(e.name, style = SiType.body.copy(fontSize = 13.5.sp), modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
                // The bracketed tag is shown only in player mode, since in alliance mode the badge
                // already shows the tag.
                if (!alliance && e.tag.isNotBlank()) {
                    Spacer(Modifier.width(6.dp))
                    Text("[${e.tag}]", style = SiType.tiny.copy(color = Si.gold))
                }
                if (e.is_me) {
                    Spacer(Modifier.width(6.dp))
                    SiBadge("du", Si.info)
                }
                if (e.is_bot) {
                    Spacer(Modifier.width(6.dp))
                    SiBadge("Bot", Si.faint)
                }
                // The member count appears only for alliances with at least one member.
                if (alliance && e.members > 0) {
                    Spacer(Modifier.width(6.dp))
                    Text("${e.members} Mitgl.", style = SiType.tiny)
                }
            }
            Spacer(Modifier.height(3.dp))
            // The bar is the entry's share of the top score. Example: 4200 of 5000 gives 0.84.
            SiProgress(
                e.points.toFloat() / top,
                modifier = Modifier.width(220.dp),
                color = if (e.rank <= 3) medal else Si.steel3,
                height = 4.dp,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(nf(e.points), style = SiType.num)
            // The gap line appears only when the entry is strictly behind the one above, so ties
            // and the first row show nothing.
            if (gap > 0) Text("−" + shortNum(gap), style = SiType.tiny)
        }
    }
}

// ── Combat simulator ──────────────────────────────────────────────────────────
@Composable
fun CombatSimScreen(
    c: ScreenContent.CombatSim,
    state: GameUiState,
    vm: AppViewModel,
) {
    // This screen only reads the form; every edit is passed to a setter on vm.
    val f = c.form

    ScreenScroll {
        // Header stats sum each side's ship counts, and an empty map sums to 0.
        BannerHead(
            image = Img.banner("combat_sim"),
            eyebrow = "Taktische Simulation",
            eyebrowIcon = "combat",
            title = "Kampf-Simulator",
            subtitle = "Flotten gegenüberstellen und den Ausgang eines Kampfes vorab berechnen – ohne Risiko.",
            stats = listOf(
                HeadStat("combat", "Angreifer", nf(f.attacker.ships.values.sum()), Si.alarm),
                HeadStat("defense", "Verteidiger", nf(f.defender.ships.values.sum()), Si.info),
            ),
            actions = {
                TextButton(onClick = { vm.combatSimulate() }) { Text("Kampf simulieren") }
            },
        )

        // Result panel (only if a result has already been computed)
        c.result?.let { r ->
            val col = if (r.attacker_won) Si.alarm else Si.info
            // Shown only once c.result is non-null. Both the accent and the headline take their
            // colour from attacker_won.
            SiPanel(
                title = "Ergebnis",
                icon = "combat",
                headerRight = {
                    TextButton(onClick = { vm.dismissCombatResult() }) { Text("Zurücksetzen") }
                },
                accent = col,
            ) {
                Text(
                    if (r.attacker_won) "Angreifer gewinnt" else "Verteidiger gewinnt",
                    style = SiType.h3.copy(color = col),
                )
            }
        }

        // Both sides get the same unit list from context, each unit paired as column key and
        // label, and counts are looked up per side by that key. The attacker passes three level
        // triples and the defender five.
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            // Attacker side
            SimSide(
                title = "Angreifer",
                color = Si.alarm,
                icon = "combat",
                modifier = Modifier.weight(1f),
                levels = listOf(
                    Triple("Biochem. Waffen", f.attacker.biochemische_waffen) { v -> vm.combatSetAttBio(v) },
                    Triple("Nanoverbund", f.attacker.nanoverbund_panzerung) { v -> vm.combatSetAttNano(v) },
                    Triple("Flotten-Kommando", f.attacker.flotten_kommando) { v -> vm.combatSetAttFk(v) },
                ),
                units = c.context.units.map { it.db_col to it.label },
                counts = f.attacker.ships,
                onCount = { col, n -> vm.combatSetAttackerShip(col, n) },
            )
            // Defender side
            SimSide(
                title = "Verteidiger",
                color = Si.info,
                icon = "defense",
                modifier = Modifier.weight(1f),
                levels = listOf(
                    Triple("Biochem. Waffen", f.defender.biochemische_waffen) { v -> vm.combatSetDefBio(v) },
                    Triple("Nanoverbund", f.defender.nanoverbund_panzerung) { v -> vm.combatSetDefNano(v) },
                    Triple("Turm-Upgrade", f.defender.turm_upgrade) { v -> vm.combatSetDefTurm(v) },
                    Triple("Defence Tower", f.defender.defence_tower) { v -> vm.combatSetDefDt(v) },
                    Triple("Flotten-Kommando", f.defender.flotten_kommando) { v -> vm.combatSetDefFk(v) },
                ),
                units = c.context.units.map { it.db_col to it.label },
                counts = f.defender.ships,
                onCount = { col, n -> vm.combatSetDefenderShip(col, n) },
            )
        }
    }
}

@Composable
private fun SimSide(
    title: String,
    color: Color,
    icon: String,
    modifier: Modifier,
    levels: List<Triple<String, Int, (Int) -> Unit>>,
    units: List<Pair<String, String>>,
    counts: Map<String, Int>,
    onCount: (String, Int) -> Unit,
) {
    // The header badge shows the side's total ship count.
    SiPanel(
        modifier = modifier,
        title = title,
        icon = icon,
        accent = color,
        headerRight = { SiBadge(nf(counts.values.sum()), color) },
    ) {
        // Research and building levels
        Text("FORSCHUNG & GEBÄUDE", style = SiType.label)
        Spacer(Modifier.height(6.dp))
        // Each triple is destructured into label, current level and the setter that receives the
        // new level.
        TileGrid(levels, minWidth = 150.dp, gap = 8.dp) { (label, level, onLevel) ->
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier.fillMaxWidth()
                    .clip(wellShape)
                    .background(Si.well)
                    .padding(10.dp),
            ) {
                Text(label, style = SiType.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The decrement is clamped, so at level 0 the setter receives 0 again rather
                    // than -1.
                    Text("−", style = SiType.num, modifier = Modifier.clickable { onLevel((level - 1).coerceAtLeast(0)) })
                    Text(
                        nf(level),
                        style = SiType.num,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                    )
                    // Sends level + 1 to the setter; the displayed value only changes once the
                    // form passed in changes.
                    Text("+", style = SiType.num, modifier = Modifier.clickable { onLevel(level + 1) })
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        Text("EINHEITEN", style = SiType.label)
        Spacer(Modifier.height(6.dp))
        // Each unit pair is drawn by SimSideRow with this side's counts and the onCount callback,
        // which receives the unit column and the new count.
        TileGrid(units, minWidth = 150.dp, gap = 8.dp) { SimSideRow(it, counts, color, onCount) }
    }
}
