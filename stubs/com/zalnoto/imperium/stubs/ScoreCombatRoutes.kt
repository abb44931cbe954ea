// Stand-in for the game server (not the real one): scoreboard (points from planets, research and
// fleets) and the combat simulator (a plain attack / shield / hull rule).
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.CombatSimAttacker
import com.zalnoto.imperium.data.CombatSimContext
import com.zalnoto.imperium.data.CombatSimDefender
import com.zalnoto.imperium.data.CombatSimFormDto
import com.zalnoto.imperium.data.CombatSimResult
import com.zalnoto.imperium.data.CombatSimUnit
import com.zalnoto.imperium.data.CombatSimulateRequest
import com.zalnoto.imperium.data.ScoreboardEntry
import com.zalnoto.imperium.data.ScoreboardState

private val DIM_TITLE = mapOf("total" to "Gesamtpunkte", "eco" to "Wirtschaft", "mil" to "Militär", "res" to "Forschung")
private const val MAX_ROUNDS = 6

internal fun GameServer.scoreCombatRoutes() {
    get("scoreboard") {
        val view = query("view") ?: "total"
        val alliance = view == "allianz"
        val dim = (if (alliance) query("dim") else view)?.takeIf { it in DIM_TITLE } ?: "total"
        val audience = query("audience") ?: "all"
        val scored = world.players.map { it to world.points(it, dim) }
        val ranked = if (alliance) {
            scored.filter { it.first.allyTag != null }.groupBy { it.first.allyTag!! }.entries
                .mapIndexed { i, (tag, members) ->
                    ScoreboardEntry(0, i + 1, tag, tag, members.sumOf { it.second }, members.size, is_me = tag == me.allyTag)
                }
        } else {
            scored.filter { (p, _) -> audience == "all" || p.bot == (audience == "bot") }
                .map { (p, pts) -> ScoreboardEntry(0, p.id, p.name, p.allyTag.orEmpty(), pts, is_me = p === me, is_bot = p.bot) }
        }
        val entries = ranked.sortedByDescending { it.points }.mapIndexed { i, e -> e.copy(rank = i + 1) }
        ScoreboardState(view, dim, audience, (if (alliance) "Allianzen · " else "") + DIM_TITLE.getValue(dim), entries)
    }
    get("combat/simulator") {
        val p = me.current
        val r = me.research
        val own = Catalog.units.associate { it.key to ((p.ships[it.key] ?: 0) + (p.defense[it.key] ?: 0)) }
        CombatSimContext(
            Catalog.units.map { CombatSimUnit(it.key, it.name) },
            CombatSimFormDto(
                CombatSimAttacker(Catalog.ships.associate { it.key to (p.ships[it.key] ?: 0) },
                    r["biochemische_waffen"] ?: 0, r["nanoverbund_panzerung"] ?: 0, r["flotten_kommando"] ?: 0),
                CombatSimDefender(own, r["biochemische_waffen"] ?: 0, r["nanoverbund_panzerung"] ?: 0,
                    r["turm_upgrade"] ?: 0, p.buildings["defence_tower"] ?: 0, r["flotten_kommando"] ?: 0),
            ),
        )
    }
    post("combat/simulate") {
        val form = body<CombatSimulateRequest>().form
        val a = form.attacker
        val d = form.defender
        val att = Side(a.ships, a.biochemische_waffen, a.nanoverbund_panzerung, a.flotten_kommando, 0, 0)
        val def = Side(d.ships, d.biochemische_waffen, d.nanoverbund_panzerung, d.flotten_kommando, d.turm_upgrade, d.defence_tower)
        if (!att.alive()) fail("VALIDATION", "Bitte mindestens ein angreifendes Schiff angeben.")
        var rounds = 0
        while (rounds < MAX_ROUNDS && att.alive() && def.alive()) {
            val hitA = att.damage()
            val hitD = def.damage()
            def.take(hitA)
            att.take(hitD)
            rounds++
        }
        val won = att.alive() && !def.alive()
        val message = when {
            won -> "Der Angreifer hat gewonnen."
            !att.alive() && !def.alive() -> "Beide Seiten wurden vernichtet."
            !att.alive() -> "Der Verteidiger hat gewonnen."
            else -> "Unentschieden nach $MAX_ROUNDS Runden."
        }
        CombatSimResult(won, message, "Runden: $rounds. Verluste Angreifer: ${att.losses()}. Verluste Verteidiger: ${def.losses()}.", form)
    }
}

/** Points of a player in one dimension: resources spent / 1000 on mines and buildings (eco), units (mil), research (res). */
private fun World.points(p: Player, dim: String): Int {
    fun spent(specs: List<Spec>, levels: Map<String, Int>) =
        specs.sumOf { s -> (0 until (levels[s.key] ?: 0)).sumOf { Catalog.costAt(s, it).values.sum() } }
    fun units(counts: Map<String, Int>) = counts.entries.sumOf { (k, n) -> n * (Catalog.unit(k)?.cost?.values?.sum() ?: 0L) }
    val eco = p.planets.sumOf { pl -> spent(Catalog.mines, pl.mines.mapValues { it.value.level }) + spent(Catalog.buildings, pl.buildings) }
    val mil = p.planets.sumOf { units(it.ships) + units(it.defense) } + missions.filter { it.owner === p }.sumOf { units(it.ships) }
    val res = spent(Catalog.techs, p.research)
    return ((when (dim) { "eco" -> eco; "mil" -> mil; "res" -> res; else -> eco + mil + res }) / 1000).toInt()
}

/**
 * One side of a fight. Each round a side deals the summed attack of its units, spread over the
 * other side's stacks by their share of units; a unit's shield soaks its part of each hit, what
 * is left kills whole units by hull. Each tech level adds 10 %: bio attack, nano hull, fleet
 * command shields; turm upgrade adds attack and hull of towers (turm_*), defence tower their shields.
 */
private class Side(ships: Map<String, Int>?, bio: Int, nano: Int, fk: Int, turm: Int, tower: Int) {
    val start = ships.orEmpty().filter { it.value > 0 && Catalog.unit(it.key) != null }
    val count = start.toMutableMap()
    private val atk = start.keys.associateWith { k -> Catalog.unit(k)!!.attack * (1 + 0.1 * bio + if (tower(k)) 0.1 * turm else 0.0) }
    private val shield = start.keys.associateWith { k -> Catalog.unit(k)!!.shield * (1 + 0.1 * fk + if (tower(k)) 0.1 * tower else 0.0) }
    private val hull = start.keys.associateWith { k -> Catalog.unit(k)!!.hull * (1 + 0.1 * nano + if (tower(k)) 0.1 * turm else 0.0) }

    private fun tower(k: String) = k.startsWith("turm")
    fun alive() = count.values.any { it > 0 }
    fun damage() = count.entries.sumOf { (k, n) -> n * atk.getValue(k) }
    fun take(total: Double) {
        val units = count.values.sum().toDouble()
        for ((k, n) in count.entries.filter { it.value > 0 }) {
            val part = total * n / units - n * shield.getValue(k)
            if (part > 0) count[k] = n - minOf(n, (part / hull.getValue(k)).toInt())
        }
    }
    fun losses() = start.entries.filter { count.getValue(it.key) < it.value }
        .joinToString(", ") { (k, n) -> "${n - count.getValue(k)}× ${Catalog.unit(k)!!.name}" }.ifEmpty { "keine" }
}
