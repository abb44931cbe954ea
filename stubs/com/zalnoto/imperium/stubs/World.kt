// Stand-in for the game server (not the real one): its in-memory world, the state every
// endpoint group reads and writes.
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.ResourceSnapshot
import java.time.Instant
import java.util.UUID
import kotlin.math.pow

/** A unit, building, mine or tech: cost of level 1 / one unit, build seconds, combat values. */
class Spec(
    val key: String, val name: String, val cost: Map<String, Long>, val sec: Int, val req: Int = 0,
    val attack: Int = 0, val shield: Int = 0, val hull: Int = 0,
)

private fun res(m: Long, k: Long, t: Long) = mapOf("metall" to m, "kristall" to k, "tritium" to t)

/** The short lists the stand-in knows. Mines, buildings and techs cost ×1.5 per level. */
object Catalog {
    val mines = listOf(
        Spec("metallmine", "Metallmine", res(60, 15, 0), 20),
        Spec("kristallmine", "Kristallmine", res(48, 24, 0), 25),
        Spec("tritium_synthetisierer", "Tritium-Synthetisierer", res(225, 75, 0), 30),
    )
    val buildings = listOf(
        Spec("roboterfabrik", "Roboterfabrik", res(400, 120, 200), 30),
        Spec("werft", "Raumschiffwerft", res(400, 200, 100), 40),
        Spec("forschungslabor", "Forschungslabor", res(200, 400, 200), 40),
        Spec("drohnenhangar", "Drohnenhangar", res(300, 300, 0), 30),
        Spec("defence_tower", "Verteidigungsturm", res(1000, 500, 250), 60),
    )
    /** req = level of the forschungslabor on the paying planet. */
    val techs = listOf(
        Spec("biochemische_waffen", "Biochemische Waffen", res(800, 200, 0), 60, req = 1),
        Spec("nanoverbund_panzerung", "Nanoverbund-Panzerung", res(1000, 300, 0), 60, req = 1),
        Spec("flotten_kommando", "Flotten-Kommando", res(0, 800, 400), 60, req = 2),
        Spec("turm_upgrade", "Turm-Upgrade", res(600, 600, 0), 60, req = 2),
        Spec("warpantrieb", "Warpantrieb", res(0, 1000, 600), 90, req = 3),
    )
    /** req = werft level. */
    val ships = listOf(
        Spec("nova_fighter", "Nova-Jäger", res(3000, 1000, 0), 20, 1, 50, 10, 400),
        Spec("storm_cruiser", "Sturmkreuzer", res(20000, 7000, 2000), 60, 2, 400, 50, 2700),
        Spec("titan_dreadnought", "Titan-Schlachtschiff", res(45000, 15000, 0), 120, 4, 1000, 200, 6000),
        Spec("cargo_hauler", "Frachter", res(2000, 2000, 0), 15, 1, 5, 10, 400),
        Spec("cipher_infiltrator", "Spionagesonde", res(0, 1000, 0), 5, 1, 0, 0, 100),
        Spec("recycle_collector", "Recycler", res(10000, 6000, 2000), 40, 2, 1, 10, 1600),
        Spec("colony_vanguard", "Kolonieschiff", res(10000, 20000, 10000), 90, 3, 50, 100, 3000),
        Spec("cloud_skimmer", "Cloud Skimmer", res(3000, 3000, 1000), 30, 2, 10, 20, 600),
    )
    /** req = roboterfabrik level. */
    val defense = listOf(
        Spec("turm_laser", "Laserturm", res(1500, 500, 0), 15, 1, 100, 25, 200),
        Spec("turm_flak", "Flakturm", res(2000, 0, 0), 10, 1, 80, 20, 200),
        Spec("turm_schild", "Schildkuppel", res(10000, 10000, 0), 60, 2, 1, 2000, 2000),
        Spec("turm_plasma", "Plasmaturm", res(50000, 50000, 30000), 120, 3, 3000, 300, 10000),
    )
    val units = ships + defense
    fun unit(key: String) = units.find { it.key == key }

    /** Cost of the step from [level] to level+1. */
    fun costAt(s: Spec, level: Int) = s.cost.mapValues { (it.value * 1.5.pow(level)).toLong() }
    fun secAt(s: Spec, level: Int) = (s.sec * 1.5.pow(level)).toInt()
}

class Player(val id: Int, var name: String, var email: String, var password: String?, var verified: Boolean, val bot: Boolean) {
    var googleEmail: String? = null
    var allyTag: String? = null
    val planets = mutableListOf<Planet>()
    var currentPlanetId = 0
    val research = mutableMapOf<String, Int>()
    var researchJob: Job? = null
    val current get() = planets.find { it.id == currentPlanetId } ?: planets.first()
    val home get() = planets.first()
}

class Mine(var level: Int, var workers: Int) {
    val maxWorkers get() = level * 10
}

/** A queue entry: [amount] of [typ] (or one level), paid with [cost] on [planet], done at [end]. */
class Job(val id: Int, val typ: String, val amount: Int, val planet: Planet, val cost: Map<String, Long>, val start: Long, val end: Long)

class Planet(val id: Int, val owner: Player, var name: String, val x: Int, val y: Int, val z: Int, var at: Long) {
    var metall = 5000.0
    var kristall = 3000.0
    var tritium = 1500.0
    var drones = 30
    var sortOrder = 0
    val mines = linkedMapOf("metallmine" to Mine(3, 10), "kristallmine" to Mine(2, 6), "tritium_synthetisierer" to Mine(1, 4))
    val buildings = mutableMapOf("roboterfabrik" to 2, "werft" to 2, "forschungslabor" to 2, "drohnenhangar" to 0, "defence_tower" to 0)
    val ships = mutableMapOf("nova_fighter" to 12, "storm_cruiser" to 4, "cargo_hauler" to 6, "cipher_infiltrator" to 5,
        "recycle_collector" to 2, "colony_vanguard" to 1, "cloud_skimmer" to 2)
    val defense = mutableMapOf("turm_laser" to 8, "turm_flak" to 4, "turm_schild" to 1)
    var mineJob: Job? = null
    var buildJob: Job? = null
    val shipJobs = mutableListOf<Job>()
    val defenseJobs = mutableListOf<Job>()

    val coords get() = "$x:$y:$z"
    val freeDrones get() = drones - mines.values.sumOf { it.workers }
    /** Production per minute by the short keys the mining page reads (m, k, t). */
    fun perMinute() = mapOf("m" to "metallmine", "k" to "kristallmine", "t" to "tritium_synthetisierer")
        .mapValues { (_, typ) -> mines.getValue(typ).let { it.level * 3.0 + it.workers * 0.5 } }

    fun amount(k: String) = when (k) { "metall" -> metall; "kristall" -> kristall; else -> tritium }
    fun add(cost: Map<String, Long>, sign: Int = 1) = cost.forEach { (k, v) ->
        when (k) { "metall" -> metall += sign * v; "kristall" -> kristall += sign * v; else -> tritium += sign * v }
    }
    /** Takes [cost] or fails with the app's message. */
    fun pay(cost: Map<String, Long>) {
        if (cost.any { (k, v) -> amount(k) < v }) fail("INSUFFICIENT_RESOURCES", "Nicht genügend Rohstoffe.")
        add(cost, -1)
    }
    fun snapshot(now: Long) = ResourceSnapshot(metall.toLong(), kristall.toLong(), tritium.toLong(), freeDrones, Instant.ofEpochSecond(now).toString())
}

/** A fleet in flight (transport, attack, expedition, …); back home its ships join [start] again. */
class Mission(
    val id: Int, val owner: Player, val typ: String, val start: Planet, val x: Int, val y: Int, val z: Int,
    val targetName: String, val ships: MutableMap<String, Int>, var depart: Long, var arrive: Long,
) {
    var returning = false
    /** Turns the fleet around; the way back takes as long as the way out so far. */
    fun turnBack(now: Long) { returning = true; arrive = now + (now - depart); depart = now }
}

/** What happens when a fleet of a mission typ is back home (after its ships rejoined [Mission.start]). */
val landings = mutableMapOf<String, World.(Mission) -> Unit>()

/** An enemy fleet on its way to [target]. */
class Threat(val id: Int, val target: Planet, val attacker: Player, val typ: String, val ships: Map<String, Int>, val arrive: Long)

/**
 * All state of one run. [GameServer.reset] replaces it, so a group's own state kept in [extra]
 * (see [state]) is reset with it. Time is epoch seconds ([now]); [advance] skips ahead, and
 * [tick] (run before every request) adds production and applies finished queue entries.
 */
class World {
    private var seq = 0
    private var skew = 0L
    fun nextId() = ++seq
    fun now() = System.currentTimeMillis() / 1000 + skew
    fun advance(seconds: Long) { skew += seconds; tick() }

    val players = mutableListOf<Player>()
    /** Session token → player. */
    val tokens = mutableMapOf<String, Player>()
    /** Username → verification token, as the registration mail would carry it. */
    val verificationTokens = mutableMapOf<String, String>()
    val missions = mutableListOf<Mission>()
    val threats = mutableListOf<Threat>()
    /** A group's own state: `world.state("mail") { MailStore() }`. */
    val extra = mutableMapOf<String, Any>()
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> state(key: String, init: () -> T): T = extra.getOrPut(key, init) as T

    fun player(name: String) = players.find { it.name.equals(name, ignoreCase = true) }
    fun planets() = players.flatMap { it.planets }
    fun planetAt(x: Int, y: Int, z: Int) = planets().find { it.x == x && it.y == y && it.z == z }

    init {
        listOf("Korsar Vex" to "VEX", "Nyra Sol" to "VEX", "Draknor" to null).forEachIndexed { i, (name, tag) ->
            newPlayer(name, "${name.lowercase().replace(' ', '.')}@bots.example", null, verified = true, bot = true).apply {
                allyTag = tag
                research["biochemische_waffen"] = 2 - i / 2
                home.ships["nova_fighter"] = 20 + 15 * i
                home.mines.values.forEach { it.level += i }
            }
        }
    }

    /** A ready, verified player with two planets, a mission, an expedition and a threat; returns a session token. */
    fun createPlayer(name: String, password: String, email: String = "$name@example.org"): String =
        issueToken(newPlayer(name, email, password, verified = true, bot = false))

    fun issueToken(p: Player): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = p }

    fun newPlayer(name: String, email: String, password: String?, verified: Boolean, bot: Boolean): Player {
        val p = Player(nextId(), name, email, password, verified, bot)
        players += p
        newPlanet(p, "Heimatwelt")
        p.currentPlanetId = p.home.id
        if (bot) return p
        p.research["biochemische_waffen"] = 1
        p.research["nanoverbund_panzerung"] = 1
        val outpost = newPlanet(p, "Außenposten")
        val home = p.home
        val t = now()
        home.ships["cargo_hauler"] = home.ships.getValue("cargo_hauler") - 2
        missions += Mission(nextId(), p, "transport", home, outpost.x, outpost.y, outpost.z, outpost.name,
            mutableMapOf("cargo_hauler" to 2), t - 300, t + 1800)
        home.ships["cloud_skimmer"] = home.ships.getValue("cloud_skimmer") - 1
        missions += Mission(nextId(), p, "expedition", home, 50, 3, 3, "Unbekannter Raum",
            mutableMapOf("cloud_skimmer" to 1), t - 600, t + 2700)
        players.firstOrNull { it.bot }?.let { threats += Threat(nextId(), home, it, "attack", mapOf("nova_fighter" to 20), t + 7200) }
        return p
    }

    /** A planet on the next free cell (sector 1..100, row 1..5, column 1..5), spread over sectors 1..10. */
    fun newPlanet(owner: Player, name: String): Planet {
        var i = owner.planets.size + players.size * 37
        while (true) {
            val idx = (i++ * 7) % 250
            val (x, y, z) = Triple(idx / 25 + 1, idx % 25 / 5 + 1, idx % 5 + 1)
            if (planetAt(x, y, z) != null) continue
            return Planet(nextId(), owner, name, x, y, z, now()).also {
                it.sortOrder = owner.planets.size
                owner.planets += it
            }
        }
    }

    fun tick() {
        val t = now()
        for (p in planets()) {
            val dt = (t - p.at).coerceAtLeast(0) / 60.0
            val prod = p.perMinute()
            p.metall += prod.getValue("m") * dt; p.kristall += prod.getValue("k") * dt; p.tritium += prod.getValue("t") * dt
            p.at = t
            p.mineJob?.takeIf { it.end <= t }?.let { p.mines.getValue(it.typ).level++; p.mineJob = null }
            p.buildJob?.takeIf { it.end <= t }?.let {
                p.buildings.merge(it.typ, 1, Int::plus)
                if (it.typ == "drohnenhangar") p.drones += 10
                p.buildJob = null
            }
            p.shipJobs.removeAll { j -> (j.end <= t).also { if (it) p.ships.merge(j.typ, j.amount, Int::plus) } }
            p.defenseJobs.removeAll { j -> (j.end <= t).also { if (it) p.defense.merge(j.typ, j.amount, Int::plus) } }
        }
        for (p in players) p.researchJob?.takeIf { it.end <= t }?.let { p.research.merge(it.typ, 1, Int::plus); p.researchJob = null }
        missions.filter { it.arrive <= t }.forEach { m ->
            if (m.returning) {
                m.ships.forEach { (k, v) -> m.start.ships.merge(k, v, Int::plus) }
                missions -= m
                landings[m.typ]?.invoke(this, m)
            } else GameServer.arrivals[m.typ]?.invoke(this, m) ?: m.turnBack(m.arrive)
        }
        threats.removeAll { it.arrive <= t }
    }
}
