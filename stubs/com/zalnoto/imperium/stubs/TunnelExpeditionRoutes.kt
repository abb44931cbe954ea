// Stand-in for the game server (not the real one): warp tunnels (list, check, build, dismantle,
// known marks, agents) and expeditions (start, cancel, archive).
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.AgentStationRequest
import com.zalnoto.imperium.data.CoordsParts
import com.zalnoto.imperium.data.ExpeditionActive
import com.zalnoto.imperium.data.ExpeditionArchiveEntry
import com.zalnoto.imperium.data.ExpeditionPlanetInfo
import com.zalnoto.imperium.data.ExpeditionStartRequest
import com.zalnoto.imperium.data.ExpeditionStartResult
import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.data.MissionResult
import com.zalnoto.imperium.data.WarptunnelAction
import com.zalnoto.imperium.data.WarptunnelAgentsState
import com.zalnoto.imperium.data.WarptunnelBuildQueueItem
import com.zalnoto.imperium.data.WarptunnelBuildRequest
import com.zalnoto.imperium.data.WarptunnelCheckResult
import com.zalnoto.imperium.data.WarptunnelDismantleRequest
import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelMarkKnownRequest
import com.zalnoto.imperium.data.WarptunnelPlanetInfo
import com.zalnoto.imperium.data.WarptunnelRemoveQueueItem
import com.zalnoto.imperium.data.WarptunnelTargetPlanet
import com.zalnoto.imperium.data.WarptunnelsState
import java.time.Instant
import java.util.Locale

private const val TUNNEL_SLOTS = 3
private const val BUILDERS = 5
private const val MIN_BUILD_SEC = 300
private const val EXP_SLOTS = 5
private const val ARCHIVE_PAGE = 5

internal class Tunnel(val id: Int, val owner: Player, val a: Planet, val b: Planet, val created: Long) {
    fun touches(p: Planet) = a === p || b === p
    fun other(p: Planet) = if (a === p) b else a
    val distance get() = distance(a.x, a.y, a.z, b.x, b.y, b.z)
}

/** A tunnel build from [a] to [b], or the dismantling of [tunnel]; [builders] come from [a]. */
internal class WtJob(
    val id: Int, val owner: Player, val a: Planet, val b: Planet, val builders: Int, val cost: Map<String, Long>, val end: Long,
    val tunnel: Tunnel? = null,
)

internal class TunnelStore {
    val tunnels = mutableListOf<Tunnel>()
    val jobs = mutableListOf<WtJob>()
    /** Free warp builders by planet id. */
    val builders = mutableMapOf<Int, Int>()
    /** (player id, tunnel id) of foreign tunnels marked as known. */
    val known = mutableSetOf<Pair<Int, Int>>()
    /** Cipher agents stationed for a tunnel: (planet id, tunnel id) → count. */
    val agents = mutableMapOf<Pair<Int, Int>, Int>()
    val seeded = mutableSetOf<Int>()
    fun free(p: Planet) = builders.getOrPut(p.id) { BUILDERS }
}

/**
 * The store with finished builds and dismantlings applied. Every human player gets a tunnel
 * Heimatwelt ⇄ Außenposten and a bot's tunnel to the Heimatwelt (once).
 */
internal val World.warp: TunnelStore
    get() = state("warp") { TunnelStore() }.also { s ->
        val t = now()
        for (p in players) if (!p.bot && p.planets.size > 1 && s.seeded.add(p.id)) {
            s.tunnels += Tunnel(nextId(), p, p.home, p.planets[1], t - 86400)
            players.lastOrNull { it.bot }?.let { s.tunnels += Tunnel(nextId(), it, it.home, p.home, t - 3600) }
        }
        for (j in s.jobs.filter { it.end <= t }) {
            s.jobs -= j
            s.builders[j.a.id] = s.free(j.a) + j.builders
            val gone = j.tunnel
            if (gone == null) {
                s.tunnels += Tunnel(j.id, j.owner, j.a, j.b, j.end)
                continue
            }
            s.tunnels -= gone
            for (k in s.agents.keys.filter { it.second == gone.id }) {
                planets().find { it.id == k.first }?.ships?.merge("cipher_infiltrator", s.agents.remove(k)!!, Int::plus)
            }
        }
    }

/** Whether a tunnel links [start] with the planet at x:y:z. */
internal fun World.tunnel(start: Planet, x: Int, y: Int, z: Int) =
    warp.tunnels.any { t -> t.touches(start) && t.other(start).let { it.x == x && it.y == y && it.z == z } }

/** The outcome of one expedition by mission id (the fleet itself is a Mission of typ "expedition"). */
internal class Exp(val stay: Long, val ships: Int) {
    var loss = 0
    var loot = emptyMap<String, Long>()
    var message = ""
}

internal class ExpStore {
    val exps = mutableMapOf<Int, Exp>()
    /** Finished expeditions by player id, newest first. */
    val archive = mutableMapOf<Int, MutableList<ExpeditionArchiveEntry>>()
    /** Landings a player has not seen on the expedition page yet. */
    val landed = mutableMapOf<Int, Int>()
    val seeded = mutableSetOf<Int>()
}

/** The store; every human player starts with one archived expedition. */
internal val World.expeditions: ExpStore
    get() = state("expeditions") { ExpStore() }.also { s ->
        for (p in players) if (!p.bot && s.seeded.add(p.id)) {
            s.archive.getOrPut(p.id) { mutableListOf() } += ExpeditionArchiveEntry(nextId(), "Gasnebel [${label(p.home.x % 100 + 1, 3, 3)}]",
                p.home.name, 2, 0, 4200, 2600, 900, "Die Skimmer kehrten mit voller Ladung aus dem Nebel zurück.")
        }
    }

internal fun GameServer.tunnelExpeditionRoutes() {
    get("warptunnels") { tunnels() }
    post("warptunnels/check") { plan(body()).check }
    post("warptunnels/build") {
        val p = plan(body())
        if (!p.check.can_build) fail("VALIDATION", p.check.message)
        val cur = me.current
        cur.pay(p.cost)
        val s = world.warp
        s.builders[cur.id] = s.free(cur) - p.builders
        val j = WtJob(world.nextId(), me, cur, p.target!!, p.builders, p.cost, world.now() + p.seconds)
        s.jobs += j
        MissionResult(j.id, Instant.ofEpochSecond(j.end).toString(), p.seconds, p.cost.getValue("tritium").toInt())
    }
    post("warptunnels/build/{id}/cancel") {
        val s = world.warp
        val j = s.jobs.find { it.id == intParam() && it.owner === me && it.tunnel == null } ?: fail("NOT_FOUND", "Bauauftrag nicht gefunden.")
        s.jobs -= j
        j.a.add(j.cost)
        s.builders[j.a.id] = s.free(j.a) + j.builders
        tunnels()
    }
    post("warptunnels/{id}/dismantle") {
        val s = world.warp
        val cur = me.current
        val t = s.tunnels.find { it.id == intParam() && it.touches(cur) } ?: fail("NOT_FOUND", "Tunnel nicht gefunden.")
        if (t.owner !== me) fail("FORBIDDEN", "Nur eigene Tunnel können abgebaut werden.")
        if (s.jobs.any { it.tunnel === t }) fail("QUEUE_BUSY", "Der Tunnel wird bereits abgebaut.")
        val n = body<WarptunnelDismantleRequest>().warp_builders
        if (n < 1 || n > s.free(cur)) fail("INVALID_AMOUNT", "Nicht genügend Warp-Builder (${s.free(cur)} verfügbar).")
        s.builders[cur.id] = s.free(cur) - n
        s.jobs += WtJob(world.nextId(), me, cur, t.other(cur), n, emptyMap(), world.now() + maxOf(MIN_BUILD_SEC / 2, t.distance / 2 / n), t)
        tunnels()
    }
    post("warptunnels/remove/{id}/cancel") {
        val s = world.warp
        val j = s.jobs.find { it.id == intParam() && it.owner === me && it.tunnel != null } ?: fail("NOT_FOUND", "Abbauauftrag nicht gefunden.")
        s.jobs -= j
        s.builders[j.a.id] = s.free(j.a) + j.builders
        tunnels()
    }
    post("warptunnels/{id}/known") {
        val t = visible(intParam())
        if (t.owner === me) fail("VALIDATION", "Eigene Tunnel sind immer bekannt.")
        if (body<WarptunnelMarkKnownRequest>().known) world.warp.known += me.id to t.id else world.warp.known -= me.id to t.id
        tunnels()
    }
    get("warptunnels/{id}/agents") { agents(visible(intParam())) }
    post("warptunnels/{id}/agents") {
        val t = visible(intParam())
        val cur = me.current
        val n = body<AgentStationRequest>().count
        if (n < 1 || n > (cur.ships["cipher_infiltrator"] ?: 0)) fail("INVALID_AMOUNT", "Nicht genügend Cipher-Agenten auf diesem Planeten.")
        cur.ships.merge("cipher_infiltrator", -n, Int::plus)
        world.warp.agents.merge(cur.id to t.id, n, Int::plus)
        agents(t)
    }

    get("expeditions") { expeditionsState(query("archive_page")?.toIntOrNull() ?: 1) }
    post("expeditions/start") {
        val b = body<ExpeditionStartRequest>()
        val (x, y, z) = checked(b.sector, rowOf(b.row), b.col)
        if (world.planetAt(x, y, z) != null) fail("VALIDATION", "Expeditionen führen nur in unbesiedelte Bereiche.")
        if (b.stay_hours !in 1..8) fail("VALIDATION", "Der Aufenthalt muss 1 bis 8 Stunden dauern.")
        if (b.ships_per_mission < 1 || b.mission_count < 1) fail("INVALID_AMOUNT", "Ungültige Anzahl.")
        val cur = me.current
        val slots = EXP_SLOTS - world.missions.count { it.owner === me && it.typ == "expedition" }
        if (slots <= 0) fail("LIMIT", "Alle Expeditions-Slots sind belegt.")
        var started = 0
        var fuel = 0
        try {
            repeat(minOf(b.mission_count, slots)) {
                val (m, f) = launch(cur, "expedition", x, y, z, "Gasnebel", mapOf("cloud_skimmer" to b.ships_per_mission), b.flight_speed_pct)
                world.expeditions.exps[m.id] = Exp(b.stay_hours * 3600L, b.ships_per_mission)
                started++
                fuel += f.fuel
            }
        } catch (e: GameServer.Fail) {
            if (started == 0) throw e
        }
        ExpeditionStartResult(started, b.mission_count, started < b.mission_count, fuel)
    }
    post("expeditions/{id}/cancel") {
        val m = world.missions.find { it.id == intParam() && it.owner === me && it.typ == "expedition" } ?: fail("NOT_FOUND", "Expedition nicht gefunden.")
        if (m.returning) fail("NOT_CANCELABLE", "Die Expedition ist bereits auf dem Rückweg.")
        m.turnBack(world.now())
        expeditionsState(1)
    }
    post("expeditions/archive/{id}/delete") {
        val id = intParam()
        if (world.expeditions.archive[me.id]?.removeIf { it.id == id } != true) fail("NOT_FOUND", "Eintrag nicht gefunden.")
        expeditionsState(1)
    }
    post("expeditions/archive/delete-all") {
        world.expeditions.archive.remove(me.id)
        expeditionsState(1)
    }

    // At the target the skimmers stay (loot: 40-100 % of the cargo room, full after 2 h; now and then a loss), then fly home.
    arrivals["expedition"] = { m ->
        val e = expeditions.exps.getOrPut(m.id) { Exp(3600, m.ships.values.sum()) }
        val r = (m.id * 37 + 11) % 100
        if (r < 15 && (m.ships["cloud_skimmer"] ?: 0) > 1) {
            m.ships.merge("cloud_skimmer", -1, Int::plus)
            e.loss = 1
            e.message = "Ein Cloud-Skimmer ging in einem Ionensturm verloren."
        }
        val room = m.ships.entries.sumOf { (k, n) -> (LOAD[k] ?: 0) * n.toLong() } * minOf(e.stay, 2 * 3600L) / (2 * 3600) * (40 + r * 6 / 10) / 100
        e.loot = mapOf("metall" to room / 2, "kristall" to room * 3 / 10, "tritium" to room / 5)
        if (e.message.isEmpty()) e.message = if (r >= 85) "Im Nebel trieb ein verlassenes Frachtwrack – reiche Beute." else "Die Skimmer haben den Gasnebel abgeerntet."
        val flight = m.arrive - m.depart
        m.returning = true
        m.depart = m.arrive + e.stay
        m.arrive = m.depart + flight
    }
    landings["expedition"] = { m ->
        val s = expeditions
        val e = s.exps.remove(m.id)
        val loot = e?.loot.orEmpty()
        m.start.add(loot)
        s.archive.getOrPut(m.owner.id) { mutableListOf() }.add(0, ExpeditionArchiveEntry(
            m.id, "${m.targetName} [${label(m.x, m.y, m.z)}]", m.start.name, e?.ships ?: m.ships.values.sum(), e?.loss ?: 0,
            (loot["metall"] ?: 0).toInt(), (loot["kristall"] ?: 0).toInt(), (loot["tritium"] ?: 0).toInt(),
            e?.message?.takeIf { it.isNotEmpty() } ?: "Die Expedition wurde vor dem Ziel abgebrochen.",
        ))
        s.landed.merge(m.owner.id, 1, Int::plus)
    }
    badgeHooks += { p, d ->
        val n = world.expeditions.landed[p.id] ?: 0
        d.copy(expedition_landed_count = n, expedition_nav_alert = if (n > 0) 1 else 0,
            enemy_tunnel_build_count = world.warp.jobs.count { it.tunnel == null && it.b.owner === p && it.owner !== p })
    }
}

private fun rowOf(row: String?) = row?.uppercase()?.firstOrNull()?.let { "ABCDE".indexOf(it) + 1 } ?: 0
private fun nf(n: Long) = "%,d".format(Locale.GERMANY, n)
private fun dur(sec: Int) = listOf(sec / 3600 to "Std.", sec % 3600 / 60 to "Min.", sec % 60 to "Sek.")
    .filter { it.first > 0 }.joinToString(" ") { "${it.first} ${it.second}" }.ifEmpty { "0 Sek." }
private fun countdown(r: Int) = when {
    r >= 3600 -> "noch ca. ${(r + 3599) / 3600} h"
    r >= 60 -> "noch ca. ${(r + 59) / 60} Min."
    r > 0 -> "noch $r Sek."
    else -> "fertig beim nächsten Laden"
}

/** A tunnel with one end on one of the player's planets. */
private fun Call.visible(id: Int) =
    world.warp.tunnels.find { it.id == id && (it.a.owner === me || it.b.owner === me) } ?: fail("NOT_FOUND", "Tunnel nicht gefunden.")

/** safe: both ends own; alliance: an alliance member's end or builder; unsafe_own: own tunnel to a foreign planet; else unsafe_foreign. */
private fun category(t: Tunnel, me: Player, cur: Planet): String {
    val o = t.other(cur).owner
    return when {
        t.owner !== me && !allied(me, t.owner) -> "unsafe_foreign"
        o === me -> "safe"
        allied(me, o) || allied(me, t.owner) -> "alliance"
        else -> "unsafe_own"
    }
}

private fun Call.link(t: Tunnel, cur: Planet): WarptunnelLink {
    val o = t.other(cur)
    val cat = category(t, me, cur)
    val actions = when {
        o.owner === me -> listOf("station" to "Stationieren", "transport" to "Transport")
        allied(me, o.owner) -> listOf("transport" to "Transport", "spy" to "Spionage")
        else -> listOf("spy" to "Spionage", "attack" to "Angriff", "transport" to "Transport")
    } + ("agents" to "Agenten")
    return WarptunnelLink(
        t.id, cat, t.a.id, t.b.id, t.a.name, t.b.name, t.a.label, t.b.label, t.a.owner.name, t.b.owner.name,
        o.id, o.x, o.y, o.z, t.distance, STAMP.format(Instant.ofEpochSecond(t.created)),
        is_double_own = t.a.owner === me && t.b.owner === me, is_alliance_tunnel = cat == "alliance", builder_is_me = t.owner === me,
        can_dismantle = t.owner === me && world.warp.jobs.none { it.tunnel === t }, is_known_foreign = (me.id to t.id) in world.warp.known,
        actions = actions.map { WarptunnelAction(it.first, it.second) },
    )
}

private fun Call.tunnels(): WarptunnelsState {
    val s = world.warp
    val cur = me.current
    val links = s.tunnels.filter { it.touches(cur) }.map { link(it, cur) }
    val builds = s.jobs.filter { it.tunnel == null && it.a === cur }
    val removes = s.jobs.filter { it.tunnel != null && it.a === cur }
    val free = s.free(cur)
    val full = links.size + builds.size >= TUNNEL_SLOTS
    val now = world.now()
    fun left(j: WtJob) = (j.end - now).coerceAtLeast(0).toInt()
    fun at(j: WtJob) = STAMP.format(Instant.ofEpochSecond(j.end))
    fun cat(c: String) = links.filter { it.category == c }
    // The suggested target: an own planet without a tunnel from here, else a foreign one.
    val linked = s.tunnels.filter { it.touches(cur) }.map { it.other(cur) }
    val next = me.planets.firstOrNull { it !== cur && it !in linked } ?: world.planets().firstOrNull { it.owner !== me && it !in linked } ?: cur
    return WarptunnelsState(
        WarptunnelPlanetInfo(cur.id, cur.name, cur.label, cur.x, cur.y, cur.z, 1, free, !full && free > 0),
        true, free, full, full || free == 0, links.size, TUNNEL_SLOTS, MIN_BUILD_SEC, 1, cur.x, cur.y, cur.z,
        CoordsParts("${'A' + (next.y - 1)}", next.x, next.z),
        links, cat("safe"), cat("alliance"), cat("unsafe_own"), cat("unsafe_foreign"),
        builds.map { WarptunnelBuildQueueItem(it.id, it.builders, it.a.name, it.b.name, at(it), it.end, left(it), countdown(left(it)), true) },
        removes.map { WarptunnelRemoveQueueItem(it.id, it.tunnel!!.id, it.a.name, it.b.name, it.builders, at(it), it.end, left(it), countdown(left(it))) },
    )
}

private class Plan(val check: WarptunnelCheckResult, val target: Planet?, val cost: Map<String, Long>, val seconds: Int, val builders: Int)

/** A tunnel from the current planet to row:sector:col; cost and build time follow from the distance and the builders. */
private fun Call.plan(b: WarptunnelBuildRequest): Plan {
    val (x, y, z) = checked(b.sector, rowOf(b.row), b.col)
    val s = world.warp
    val cur = me.current
    val target = world.planetAt(x, y, z)
    val n = maxOf(1, b.warp_builders)
    val d = distance(cur.x, cur.y, cur.z, x, y, z)
    val cost = mapOf("metall" to d / 4L, "kristall" to d / 8L, "tritium" to d / 20L)
    val sec = maxOf(MIN_BUILD_SEC, (d + n - 1) / n)
    val used = s.tunnels.count { it.touches(cur) } + s.jobs.count { it.tunnel == null && it.a === cur }
    val why = when {
        target == null -> "Kein Planet an dieser Position."
        target === cur -> "Das ist der Startplanet."
        s.tunnels.any { it.touches(cur) && it.other(cur) === target } ||
            s.jobs.any { it.tunnel == null && setOf(it.a, it.b) == setOf(cur, target) } -> "Zu diesem Planeten besteht bereits ein Tunnel."
        used >= TUNNEL_SLOTS -> "Alle Tunnel-Plätze dieses Planeten sind belegt."
        n > s.free(cur) -> "Nicht genügend Warp-Builder (${s.free(cur)} verfügbar)."
        else -> null
    }
    val msg = why ?: "${target!!.name} (${target.owner.name}): Entfernung ${nf(d.toLong())}, Bauzeit ${dur(sec)} mit $n Warp-Buildern, " +
        "Kosten ${nf(cost.getValue("metall"))} M · ${nf(cost.getValue("kristall"))} K · ${nf(cost.getValue("tritium"))} T."
    val planet = target?.let { WarptunnelTargetPlanet(it.id, it.name, it.owner.name, it.label) }
    return Plan(WarptunnelCheckResult(label(x, y, z), target != null, planet, why == null, msg), target, cost, sec, n)
}

private fun Call.agents(t: Tunnel): WarptunnelAgentsState {
    val cur = me.current
    val a = world.warp.agents
    val total = me.planets.sumOf { a[it.id to t.id] ?: 0 }
    val need = (t.distance + 2999) / 3000
    return WarptunnelAgentsState(t.id, "${t.a.name} ⇄ ${t.b.name}", t.distance, need, total, a[cur.id to t.id] ?: 0,
        maxOf(0, need - total), cur.ships["cipher_infiltrator"] ?: 0, total >= need)
}

private fun Call.expeditionsState(page: Int): ExpeditionsState {
    val s = world.expeditions
    s.landed -= me.id
    val cur = me.current
    val now = world.now()
    val active = world.missions.filter { it.owner === me && it.typ == "expedition" }
    val all = s.archive[me.id].orEmpty()
    val pages = maxOf(1, (all.size + ARCHIVE_PAGE - 1) / ARCHIVE_PAGE)
    val pg = page.coerceIn(1, pages)
    // The suggested target: the first free cell of the next sector.
    val tx = cur.x % 100 + 1
    val (ty, tz) = cellsOf().firstOrNull { (y, z) -> world.planetAt(tx, y, z) == null } ?: (3 to 3)
    return ExpeditionsState(
        ExpeditionPlanetInfo(cur.id, cur.name, cur.ships["cloud_skimmer"] ?: 0, LOAD.getValue("cloud_skimmer"), cur.tritium.toInt()),
        EXP_SLOTS, active.size, maxOf(0, EXP_SLOTS - active.size), CoordsParts("${'A' + (ty - 1)}", tx, tz),
        active.map { m ->
            val e = s.exps[m.id]
            val exploring = m.returning && now < m.depart
            ExpeditionActive(
                m.id, if (!m.returning) "Hinflug" else if (exploring) "Erkundung" else "Rückflug", "${m.targetName} [${label(m.x, m.y, m.z)}]",
                e?.ships ?: m.ships.values.sum(), e?.loss ?: 0, (e?.loot?.get("metall") ?: 0).toInt(), (e?.loot?.get("kristall") ?: 0).toInt(),
                (e?.loot?.get("tritium") ?: 0).toInt(), e?.message.orEmpty(), if (exploring) m.depart else m.arrive, !m.returning,
            )
        },
        all.drop((pg - 1) * ARCHIVE_PAGE).take(ARCHIVE_PAGE), pg, pages, all.size, SPEEDS,
    )
}
