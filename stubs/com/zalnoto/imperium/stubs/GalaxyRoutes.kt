// Stand-in for the game server (not the real one): galaxy map, fleet launches (station, transport,
// attack), spy probes, recycling of debris fields, colonizing, and what those fleets do on arrival.
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.ColonizePrecheck
import com.zalnoto.imperium.data.CoordsRequest
import com.zalnoto.imperium.data.FleetContextState
import com.zalnoto.imperium.data.FleetLaunchRequest
import com.zalnoto.imperium.data.FleetPlanetBrief
import com.zalnoto.imperium.data.FleetShipOption
import com.zalnoto.imperium.data.FleetTargetPlanet
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.GalaxyDebris
import com.zalnoto.imperium.data.GalaxyState
import com.zalnoto.imperium.data.MissionResult
import com.zalnoto.imperium.data.RecyclePreview
import com.zalnoto.imperium.data.RecycleRequest
import com.zalnoto.imperium.data.SpyPreview
import com.zalnoto.imperium.data.SpyRequest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs

/** Speed factor and cargo load of one ship. */
private val SPEED = mapOf("nova_fighter" to 1.25, "storm_cruiser" to 1.0, "titan_dreadnought" to 0.75, "cargo_hauler" to 1.0,
    "cipher_infiltrator" to 5.0, "recycle_collector" to 0.8, "colony_vanguard" to 0.6, "cloud_skimmer" to 1.0)
internal val LOAD = mapOf("nova_fighter" to 50, "storm_cruiser" to 800, "titan_dreadnought" to 1500, "cargo_hauler" to 5000,
    "cipher_infiltrator" to 5, "recycle_collector" to 2000, "colony_vanguard" to 1000, "cloud_skimmer" to 1500)
internal val SPEEDS = (10 downTo 1).map { it * 10 }
/** The fleet dialog's mission names → the stand-in's mission typ. */
private val MISSION_TYP = mapOf("Stationieren" to "station", "Transport" to "transport", "Angriff" to "attack")
private const val MAX_PLANETS = 9
internal val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())

/** Debris fields by coordinates, and the cargo of fleets in flight by mission id. */
internal class GalaxyStore {
    val debris = mutableMapOf<Triple<Int, Int, Int>, MutableMap<String, Long>>()
    val cargo = mutableMapOf<Int, Map<String, Long>>()
    val seeded = mutableSetOf<Int>()
}

/** The store; every human player gets a debris field on a free cell of the home sector (once). */
internal val World.galaxy: GalaxyStore
    get() = state("galaxy") { GalaxyStore() }.also { s ->
        for (p in players) if (!p.bot && s.seeded.add(p.id)) {
            val h = p.home
            cellsOf().firstOrNull { (y, z) -> planetAt(h.x, y, z) == null }?.let { (y, z) ->
                s.debris[Triple(h.x, y, z)] = mutableMapOf("metall" to 12000L, "kristall" to 7000L)
            }
        }
    }

internal fun cellsOf() = (1..5).flatMap { y -> (1..5).map { z -> y to z } }
/** "B:12:3": row letter, sector, column (as the app's coordLabel writes it). */
internal fun label(x: Int, y: Int, z: Int) = "${'A' + (y - 1)}:$x:$z"
internal val Planet.label get() = label(x, y, z)
internal fun allied(a: Player, b: Player) = a !== b && a.allyTag != null && a.allyTag == b.allyTag
internal fun checked(x: Int, y: Int, z: Int) =
    if (x in 1..100 && y in 1..5 && z in 1..5) Triple(x, y, z) else fail("VALIDATION", "Ungültige Koordinaten.")

/** Travel distance in units: 10800 per row apart, 30 per column step along the sectors; at least 30. */
internal fun distance(sx: Int, sy: Int, sz: Int, tx: Int, ty: Int, tz: Int) =
    maxOf(30, abs(sy - ty) * 10800 + abs(sx * 5 + sz - tx * 5 - tz) * 30)

internal class Flight(val distance: Int, val seconds: Int, val fuel: Int, val tunnel: Boolean)

/** A flight from [start]: a warp tunnel shortens the way to 30 units, the slowest ship sets the speed. */
internal fun World.flight(start: Planet, x: Int, y: Int, z: Int, ships: Map<String, Int>, pct: Int?): Flight {
    val tunnel = tunnel(start, x, y, z)
    val d = if (tunnel) 30 else distance(start.x, start.y, start.z, x, y, z)
    val speed = ships.filterValues { it > 0 }.keys.minOfOrNull { SPEED[it] ?: 1.0 } ?: 1.0
    val warp = 1 + 0.1 * (start.owner.research["warpantrieb"] ?: 0)
    val p = if (pct == null || pct <= 0) 100 else pct.coerceIn(10, 100)
    return Flight(d, ((30 + d / (5 * speed * warp)) * 100 / p).toInt(), maxOf(1, (d.toLong() * ships.values.sum() * p / 40000).toInt()), tunnel)
}

/** Takes [ships] off [start], pays fuel and [cargo]; the fleet flies to x:y:z (the com page lists it). */
internal fun Call.launch(
    start: Planet, typ: String, x: Int, y: Int, z: Int, name: String, ships: Map<String, Int>, pct: Int?,
    cargo: Map<String, Long> = emptyMap(),
): Pair<Mission, Flight> {
    val fleet = ships.filterValues { it > 0 }
    if (fleet.isEmpty()) fail("VALIDATION", "Keine Schiffe ausgewählt.")
    fleet.forEach { (k, n) -> if ((start.ships[k] ?: 0) < n) fail("INVALID_AMOUNT", "Nicht genügend Schiffe: ${Catalog.unit(k)?.name ?: k}.") }
    if (cargo.values.sum() > fleet.entries.sumOf { (k, n) -> (LOAD[k] ?: 0) * n.toLong() }) {
        fail("INVALID_AMOUNT", "Die Ladung übersteigt die Frachtkapazität.")
    }
    val f = world.flight(start, x, y, z, fleet, pct)
    start.pay(cargo + ("tritium" to (cargo["tritium"] ?: 0) + f.fuel))
    fleet.forEach { (k, n) -> start.ships[k] = start.ships.getValue(k) - n }
    val now = world.now()
    val m = Mission(world.nextId(), start.owner, typ, start, x, y, z, name, fleet.toMutableMap(), now, now + f.seconds)
    world.missions += m
    if (cargo.values.any { it > 0 }) world.galaxy.cargo[m.id] = cargo
    return m to f
}

internal fun result(m: Mission, f: Flight) = MissionResult(m.id, Instant.ofEpochSecond(m.arrive).toString(), f.seconds, f.fuel)

internal fun debris(d: Map<String, Long>) = GalaxyDebris(d["metall"]?.toInt() ?: 0, d["kristall"]?.toInt() ?: 0, d.values.sum().toInt())

internal fun GameServer.galaxyRoutes() {
    get("galaxy") {
        val cur = me.planets.find { it.id == query("planet_id")?.toIntOrNull() } ?: me.current
        val home = (query("home")?.toIntOrNull() ?: 0) != 0
        val sector = query("sector")?.toIntOrNull()?.takeIf { !home }?.coerceIn(1, 100) ?: cur.x
        GalaxyState(sector, 100, cur.x, cur.id, cellsOf().map { (y, z) -> cell(sector, y, z, cur) })
    }
    get("fleets/context") {
        val target = world.planets().find { it.id == query("target_planet_id")?.toIntOrNull() } ?: fail("NOT_FOUND", "Zielplanet nicht gefunden.")
        val name = query("mission_typ").orEmpty()
        val start = startPlanet(query("start_planet_id")?.toIntOrNull())
        val blocked = checkTarget(start, target, missionTyp(name))
        val f = world.flight(start, target.x, target.y, target.z, emptyMap(), 100)
        FleetContextState(
            name, FleetPlanetBrief(start.id, start.name, start.label), FleetTargetPlanet(target.id, target.name, target.label, target.owner.id),
            distance(start.x, start.y, start.z, target.x, target.y, target.z), f.distance, f.tunnel,
            ally_attack_blocked = blocked, tritium_available = start.tritium.toInt(),
            ships = Catalog.ships.map { FleetShipOption(it.key, it.name, start.ships[it.key] ?: 0, SPEED[it.key] ?: 1.0, LOAD[it.key] ?: 0) },
            speed_options = SPEEDS,
        )
    }
    post("fleets/launch") {
        val b = body<FleetLaunchRequest>()
        val target = world.planets().find { it.id == b.target_planet_id } ?: fail("NOT_FOUND", "Zielplanet nicht gefunden.")
        val typ = missionTyp(b.mission_typ)
        val start = startPlanet(b.start_planet_id)
        if (checkTarget(start, target, typ)) fail("ALLY_ATTACK", "Angriffe auf Allianzmitglieder sind nicht erlaubt.")
        val cargo = b.ress.orEmpty().mapValues { it.value.toLong().coerceAtLeast(0) }
        val (m, f) = launch(start, typ, target.x, target.y, target.z, target.name, b.ships.orEmpty(), b.flight_speed_pct, cargo)
        result(m, f)
    }

    get("spy/preview") {
        val t = spyTarget(coords())
        val start = me.current
        val n = query("count")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val f = world.flight(start, t.x, t.y, t.z, mapOf("cipher_infiltrator" to n), 100)
        SpyPreview(t.id, t.name, t.label, start.ships["cipher_infiltrator"] ?: 0, n, f.seconds, f.fuel, start.tritium.toInt(), SPEEDS)
    }
    post("spy") {
        val b = body<SpyRequest>()
        val t = spyTarget(checked(b.x, b.y, b.z))
        val (m, f) = launch(me.current, "spy", t.x, t.y, t.z, t.name, mapOf("cipher_infiltrator" to maxOf(1, b.count)), b.flight_speed_pct)
        result(m, f)
    }

    get("recycle/preview") {
        val (x, y, z) = coords()
        val d = debrisAt(x, y, z)
        val start = me.current
        val have = start.ships["recycle_collector"] ?: 0
        val load = LOAD.getValue("recycle_collector")
        val rec = ((d.values.sum() + load - 1) / load).toInt().coerceAtLeast(1)
        val n = query("count")?.toIntOrNull()?.coerceAtLeast(1) ?: rec.coerceAtMost(have).coerceAtLeast(1)
        val f = world.flight(start, x, y, z, mapOf("recycle_collector" to n), query("flight_speed_pct")?.toIntOrNull())
        RecyclePreview(label(x, y, z), debris(d), have, load, rec, n, f.seconds, f.fuel, start.tritium.toInt(), SPEEDS)
    }
    post("recycle") {
        val b = body<RecycleRequest>()
        val (x, y, z) = checked(b.x, b.y, b.z)
        debrisAt(x, y, z)
        val (m, f) = launch(me.current, "recycle", x, y, z, "Trümmerfeld", mapOf("recycle_collector" to maxOf(1, b.count)), b.flight_speed_pct)
        result(m, f)
    }

    get("colonize/precheck") {
        val (x, y, z) = coords()
        colonizable(x, y, z)
        val pct = query("flight_speed_pct")?.toIntOrNull()?.takeIf { it in 10..100 } ?: 100
        val f = world.flight(me.current, x, y, z, mapOf("colony_vanguard" to 1), pct)
        ColonizePrecheck(label(x, y, z), 1, f.fuel, f.seconds, pct)
    }
    post("colonize") {
        val b = body<CoordsRequest>()
        val (x, y, z) = checked(b.x, b.y, b.z)
        colonizable(x, y, z)
        val (m, f) = launch(me.current, "colonize", x, y, z, "Kolonie", mapOf("colony_vanguard" to 1), b.flight_speed_pct)
        result(m, f)
    }

    arrivals["station"] = { m ->
        val t = planetAt(m.x, m.y, m.z)
        if (t != null && t.owner === m.owner) {
            t.add(galaxy.cargo.remove(m.id).orEmpty())
            m.ships.forEach { (k, v) -> t.ships.merge(k, v, Int::plus) }
            missions -= m
        } else m.turnBack(m.arrive)
    }
    arrivals["transport"] = { m ->
        planetAt(m.x, m.y, m.z)?.let { t -> galaxy.cargo.remove(m.id)?.let { t.add(it) } }
        m.turnBack(m.arrive)
    }
    arrivals["recycle"] = { m -> collect(m); m.turnBack(m.arrive) }
    arrivals["colonize"] = { m ->
        if (planetAt(m.x, m.y, m.z) == null && m.owner.planets.size < MAX_PLANETS) { colony(m); missions -= m } else m.turnBack(m.arrive)
    }
    arrivals["attack"] = { m -> fight(m) }
    arrivals["spy"] = { m ->
        planetAt(m.x, m.y, m.z)?.takeIf { it.owner !== m.owner }?.let { t ->
            report(m.owner, "spy", "Spionage", "Spionagebericht ${t.name} [${t.label}]",
                """<span class="sm-title sm-info">Spionagebericht: ${esc(t.name)} [${t.label}]</span><br>""" +
                    """<span class="sm-lead">Besitzer <b>${esc(t.owner.name)}</b></span><br><span class="sm-h">Rohstoffe</span><br>""" +
                    """<span class="sm-k">Metall</span> ${t.metall.toLong()} · <span class="sm-k">Kristall</span> ${t.kristall.toLong()} · """ +
                    """<span class="sm-k">Tritium</span> ${t.tritium.toLong()}<br><span class="sm-h">Flotte</span><br>${unitLines(t.ships)}""" +
                    """<span class="sm-h">Verteidigung</span><br>${unitLines(t.defense)}<a href="?page=galaxy">Zur Galaxie</a>""")
        }
        m.turnBack(m.arrive)
    }
    for (typ in listOf("transport", "recycle", "attack")) landings[typ] = { m -> galaxy.cargo.remove(m.id)?.let { m.start.add(it) } }
}

private fun Call.cell(x: Int, y: Int, z: Int, cur: Planet): GalaxyCell {
    val deb = world.galaxy.debris[Triple(x, y, z)]?.let(::debris)
    val recycle = listOfNotNull("recycle".takeIf { deb != null })
    val p = world.planetAt(x, y, z) ?: return GalaxyCell(y, z, label(x, y, z), false, debris = deb, actions = listOf("colonize") + recycle)
    val own = p.owner === me
    val actions = when {
        p === cur -> emptyList()
        own -> listOf("station", "transport")
        allied(me, p.owner) -> listOf("transport", "spy")
        else -> listOf("attack", "spy", "transport")
    }
    return GalaxyCell(y, z, label(x, y, z), true, p.id, p.name, p.owner.id, p.owner.name, p.owner.allyTag, own, allied(me, p.owner),
        p === cur, world.warp.tunnels.any { it.touches(p) }, deb, actions + recycle)
}

private fun Call.startPlanet(id: Int?) = me.planets.find { it.id == id } ?: me.current
private fun missionTyp(s: String?) = MISSION_TYP[s] ?: s?.takeIf { it in MISSION_TYP.values } ?: fail("VALIDATION", "Unbekannte Mission.")

/** Fails for a target the mission cannot have; returns whether an attack would hit an alliance member. */
private fun Call.checkTarget(start: Planet, target: Planet, typ: String): Boolean {
    if (start === target) fail("VALIDATION", "Start und Ziel sind derselbe Planet.")
    val own = target.owner === me
    if (typ == "station" && !own) fail("VALIDATION", "Stationieren ist nur auf eigenen Planeten möglich.")
    if (typ == "attack" && own) fail("VALIDATION", "Eigene Planeten können nicht angegriffen werden.")
    return typ == "attack" && allied(me, target.owner)
}

private fun Call.coords(): Triple<Int, Int, Int> {
    val c = listOf("x", "y", "z").map { query(it)?.toIntOrNull() ?: fail("VALIDATION", "Ungültige Koordinaten.") }
    return checked(c[0], c[1], c[2])
}

private fun Call.spyTarget(c: Triple<Int, Int, Int>): Planet {
    val t = world.planetAt(c.first, c.second, c.third) ?: fail("NOT_FOUND", "An dieser Position gibt es keinen Planeten.")
    if (t.owner === me) fail("VALIDATION", "Eigene Planeten muss man nicht ausspionieren.")
    return t
}

private fun Call.debrisAt(x: Int, y: Int, z: Int) =
    world.galaxy.debris[Triple(x, y, z)] ?: fail("NOT_FOUND", "Hier gibt es kein Trümmerfeld zu bergen.")

private fun Call.colonizable(x: Int, y: Int, z: Int) {
    if (world.planetAt(x, y, z) != null) fail("SLOT_TAKEN", "Diese Position ist bereits besetzt.")
    if (world.missions.any { it.typ == "colonize" && !it.returning && it.x == x && it.y == y && it.z == z }) {
        fail("SLOT_TAKEN", "Zu dieser Position ist bereits ein Kolonieschiff unterwegs.")
    }
    if (me.planets.size >= MAX_PLANETS) fail("LIMIT", "Du hast bereits die höchste Zahl an Planeten.")
}

/** Collectors take what they can carry off the field (metall first); an empty field goes. */
private fun World.collect(m: Mission) {
    val key = Triple(m.x, m.y, m.z)
    val d = galaxy.debris[key] ?: return
    var room = (m.ships["recycle_collector"] ?: 0) * LOAD.getValue("recycle_collector").toLong()
    val got = d.mapValues { (_, v) -> minOf(v, room).also { room -= it } }
    got.forEach { (k, v) -> d[k] = d.getValue(k) - v }
    if (d.values.all { it <= 0 }) galaxy.debris -= key
    galaxy.cargo[m.id] = got
}

/** The colony ship becomes a new planet with a small stock and no fleet. */
private fun World.colony(m: Mission) {
    val o = m.owner
    Planet(nextId(), o, "Kolonie ${o.planets.size}", m.x, m.y, m.z, now()).apply {
        metall = 500.0; kristall = 300.0; tritium = 100.0
        ships.replaceAll { _, _ -> 0 }
        defense.replaceAll { _, _ -> 0 }
        sortOrder = o.planets.size
        o.planets += this
    }
}

/**
 * A plain fight: each side loses the share of its units that the other side's strength has of both;
 * 30 % of the metall and kristall of the lost ships stay in orbit as debris.
 */
private fun World.fight(m: Mission) {
    val t = planetAt(m.x, m.y, m.z)
    if (t != null && t.owner !== m.owner) {
        val a = strength(m.ships)
        val d = strength(t.ships) + strength(t.defense)
        if (a + d > 0) {
            val lost = listOf(lose(m.ships, d / (a + d)), lose(t.ships, a / (a + d)))
            val lostDef = lose(t.defense, a / (a + d))
            val field = galaxy.debris.getOrPut(Triple(m.x, m.y, m.z)) { mutableMapOf("metall" to 0L, "kristall" to 0L) }
            for ((k, n) in lost.flatMap { it.entries }) Catalog.unit(k)?.cost?.forEach { (r, v) ->
                if (r != "tritium") field.merge(r, v * n * 3 / 10, Long::plus)
            }
            if (field.values.all { it <= 0 }) galaxy.debris -= Triple(m.x, m.y, m.z)
            val html = """<span class="sm-title sm-warn">Kampf um ${esc(t.name)} [${t.label}]</span><br>""" +
                """<span class="sm-lead"><b>${esc(m.owner.name)}</b> greift <b>${esc(t.owner.name)}</b> an.</span><br>""" +
                """<span class="sm-h">Verluste Angreifer</span><br>${unitLines(lost[0])}<span class="sm-h">Verluste Verteidiger</span><br>""" +
                """${unitLines(lost[1] + lostDef)}<span class="sm-note">Trümmerfeld: ${field["metall"] ?: 0} Metall, """ +
                """${field["kristall"] ?: 0} Kristall</span><br><a href="?page=combat_sim">Im Kampfsimulator nachrechnen</a>"""
            for (p in listOf(m.owner, t.owner)) report(p, "combat", "Kampf", "Kampfbericht ${t.name} [${t.label}]", html)
        }
    }
    if (m.ships.values.sum() == 0) missions -= m else m.turnBack(m.arrive)
}

private fun strength(units: Map<String, Int>) =
    units.entries.sumOf { (k, n) -> Catalog.unit(k)?.let { n * (it.attack + it.shield + it.hull / 10.0) } ?: 0.0 }

private fun lose(units: MutableMap<String, Int>, share: Double) =
    units.mapValues { (_, n) -> (n * share).toInt() }.also { lost -> lost.forEach { (k, v) -> units[k] = units.getValue(k) - v } }
