// Stand-in for the game server (not the real one): economy endpoints — com center, mining,
// buildings, research, shipyard, defence. A start pays its cost and queues a Job; World.tick applies it.
package com.zalnoto.imperium.stubs

import com.zalnoto.imperium.data.BuildingInfo
import com.zalnoto.imperium.data.BuildingsState
import com.zalnoto.imperium.data.ComBonusPanel
import com.zalnoto.imperium.data.ComBonusRow
import com.zalnoto.imperium.data.ComBonusSection
import com.zalnoto.imperium.data.ComEventCard
import com.zalnoto.imperium.data.ComExpedition
import com.zalnoto.imperium.data.ComIncomingThreat
import com.zalnoto.imperium.data.ComMission
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.data.ComStationUnit
import com.zalnoto.imperium.data.ComZiel
import com.zalnoto.imperium.data.DefenseState
import com.zalnoto.imperium.data.DefenseUnitInfo
import com.zalnoto.imperium.data.MineInfo
import com.zalnoto.imperium.data.MiningState
import com.zalnoto.imperium.data.QueueIdRequest
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.data.ResearchState
import com.zalnoto.imperium.data.ShipInfo
import com.zalnoto.imperium.data.ShipyardState
import com.zalnoto.imperium.data.TechInfo
import com.zalnoto.imperium.data.TechKeyRequest
import com.zalnoto.imperium.data.TypAmountRequest
import com.zalnoto.imperium.data.TypRequest
import com.zalnoto.imperium.data.WorkersRequest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private const val MAX_UNIT_JOBS = 5
private val CLOCK = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault())
private val MISSION_LABEL = mapOf("transport" to "Transport", "attack" to "Angriff", "station" to "Stationierung",
    "spy" to "Spionage", "recycle" to "Recycling", "colonize" to "Kolonisierung", "expedition" to "Expedition")
/** What each tech level adds (+10 % per level), as the com page's bonus panel says it. */
private val TECH_BONUS = mapOf("biochemische_waffen" to "Angriff", "nanoverbund_panzerung" to "Hülle",
    "flotten_kommando" to "Schilde", "turm_upgrade" to "Türme", "warpantrieb" to "Fluggeschwindigkeit")

internal fun GameServer.economyRoutes() {
    get("com") { comState(me) }
    post("com/missions/{id}/cancel") { cancelFleet(false, "Mission nicht gefunden."); comState(me) }
    post("com/expeditions/{id}/cancel") { cancelFleet(true, "Expedition nicht gefunden."); comState(me) }

    get("planets/{id}/mining") { mining(planet()) }
    post("planets/{id}/mining/upgrade") {
        val p = planet()
        val typ = body<TypRequest>().typ
        val s = Catalog.mines.find { it.key == typ } ?: fail("NOT_FOUND", "Unbekannte Mine.")
        if (p.mineJob != null) fail("QUEUE_BUSY", "Es läuft bereits ein Minenausbau.")
        p.mineJob = job(p, s, p.mines.getValue(typ).level)
        mining(p)
    }
    post("planets/{id}/mining/workers") {
        val p = planet()
        val b = body<WorkersRequest>()
        val m = p.mines[b.typ] ?: fail("NOT_FOUND", "Unbekannte Mine.")
        if (b.amount < 1) fail("INVALID_AMOUNT", "Ungültige Anzahl.")
        if (b.action == "remove") {
            if (m.workers == 0) fail("INVALID_AMOUNT", "In dieser Mine arbeiten keine Drohnen.")
            m.workers -= minOf(b.amount, m.workers)
        } else {
            val n = minOf(b.amount, p.freeDrones, m.maxWorkers - m.workers)
            if (n <= 0) fail("INVALID_AMOUNT", "Keine freien Drohnen oder Arbeitsplätze.")
            m.workers += n
        }
        mining(p)
    }

    get("planets/{id}/buildings") { buildings(planet()) }
    post("planets/{id}/buildings/build") {
        val p = planet()
        val typ = body<TypRequest>().typ
        val s = Catalog.buildings.find { it.key == typ } ?: fail("NOT_FOUND", "Unbekanntes Gebäude.")
        if (p.buildJob != null) fail("QUEUE_BUSY", "Es wird bereits ein Gebäude gebaut.")
        p.buildJob = job(p, s, p.buildings.getValue(typ))
        buildings(p)
    }
    post("planets/{id}/buildings/cancel") {
        val p = planet()
        val j = p.buildJob?.takeIf { it.id == body<QueueIdRequest>().queue_id } ?: fail("NOT_FOUND", "Auftrag nicht gefunden.")
        p.add(j.cost)
        p.buildJob = null
        buildings(p)
    }

    get("research") { research(me) }
    post("research/start") {
        val key = body<TechKeyRequest>().tech_key
        val s = Catalog.techs.find { it.key == key } ?: fail("NOT_FOUND", "Unbekannte Forschung.")
        val p = me.current
        if (p.buildings.getValue("forschungslabor") < s.req) fail("LOCKED", "Diese Forschung ist noch nicht freigeschaltet.")
        if (me.researchJob != null) fail("QUEUE_BUSY", "Es läuft bereits eine Forschung.")
        me.researchJob = job(p, s, me.research[key] ?: 0)
        research(me)
    }
    post("research/cancel") {
        val j = me.researchJob?.takeIf { it.id == body<QueueIdRequest>().queue_id } ?: fail("NOT_FOUND", "Auftrag nicht gefunden.")
        j.planet.add(j.cost)
        me.researchJob = null
        research(me)
    }

    get("planets/{id}/shipyard") { shipyard(planet()) }
    post("planets/{id}/shipyard/build") {
        val p = planet()
        unitOrder(p, Catalog.ships, p.shipJobs, p.buildings.getValue("werft"))
        shipyard(p)
    }
    get("planets/{id}/defense") { defense(planet()) }
    post("planets/{id}/defense/build") {
        val p = planet()
        unitOrder(p, Catalog.defense, p.defenseJobs, p.buildings.getValue("roboterfabrik"))
        defense(p)
    }
}

/** Pays the step from [level] and returns the queued job. */
private fun Call.job(p: Planet, s: Spec, level: Int, amount: Int = 1, startAt: Long = world.now()): Job {
    val cost = Catalog.costAt(s, level).mapValues { it.value * amount }
    p.pay(cost)
    return Job(world.nextId(), s.key, amount, p, cost, startAt, startAt + Catalog.secAt(s, level).toLong() * amount)
}

/** Ships and defence: units are built one after another; orders queue behind each other. */
private fun Call.unitOrder(p: Planet, specs: List<Spec>, jobs: MutableList<Job>, unlockLevel: Int) {
    val b = body<TypAmountRequest>()
    val s = specs.find { it.key == b.typ } ?: fail("NOT_FOUND", "Unbekannter Typ.")
    if (b.amount < 1) fail("INVALID_AMOUNT", "Ungültige Anzahl.")
    if (unlockLevel < s.req) fail("LOCKED", "Noch nicht freigeschaltet.")
    if (jobs.size >= MAX_UNIT_JOBS) fail("QUEUE_BUSY", "Die Bauschleife ist voll.")
    jobs += job(p, s, 0, b.amount, maxOf(world.now(), jobs.lastOrNull()?.end ?: 0))
}

private fun Call.info(j: Job): QueueInfo {
    val tech = Catalog.techs.find { it.key == j.typ }
    val now = world.now()
    return QueueInfo(j.id, j.typ, j.typ.takeIf { tech == null }, tech?.key, tech?.name, j.amount,
        CLOCK.format(Instant.ofEpochSecond(j.end)), j.end, (j.end - now).coerceAtLeast(0).toInt())
}

private fun Call.mining(p: Planet) = MiningState(
    p.name, p.snapshot(world.now()), p.perMinute(),
    Catalog.mines.map { s ->
        val m = p.mines.getValue(s.key)
        MineInfo(s.key, m.level, m.workers, m.maxWorkers, Catalog.costAt(s, m.level), Catalog.secAt(s, m.level))
    },
    p.mineJob?.let { info(it) }, p.mineJob != null,
)

private fun Call.buildings(p: Planet) = BuildingsState(
    p.snapshot(world.now()),
    Catalog.buildings.map { s ->
        val lv = p.buildings.getValue(s.key)
        BuildingInfo(s.key, s.name, lv, Catalog.costAt(s, lv), Catalog.secAt(s, lv))
    },
    p.buildJob?.let { info(it) }, p.buildJob != null,
)

private fun Call.research(pl: Player): ResearchState {
    val p = pl.current
    return ResearchState(
        p.snapshot(world.now()),
        Catalog.techs.map { s ->
            val lv = pl.research[s.key] ?: 0
            TechInfo(s.key, s.name, lv, p.buildings.getValue("forschungslabor") >= s.req, Catalog.costAt(s, lv), Catalog.secAt(s, lv))
        },
        pl.researchJob?.let { info(it) }, pl.researchJob != null,
    )
}

private fun Call.shipyard(p: Planet) = ShipyardState(
    p.snapshot(world.now()),
    Catalog.ships.map { ShipInfo(it.key, p.ships[it.key] ?: 0, it.cost, it.sec, p.buildings.getValue("werft") >= it.req) },
    p.shipJobs.firstOrNull()?.let { info(it) }, p.shipJobs.map { info(it) }, p.shipJobs.size >= MAX_UNIT_JOBS,
)

private fun Call.defense(p: Planet) = DefenseState(
    p.snapshot(world.now()),
    Catalog.defense.map { DefenseUnitInfo(it.key, p.defense[it.key] ?: 0, it.cost, it.sec, p.buildings.getValue("roboterfabrik") >= it.req) },
    p.defenseJobs.firstOrNull()?.let { info(it) }, p.defenseJobs.map { info(it) }, p.defenseJobs.size >= MAX_UNIT_JOBS,
)

/** Turns the player's fleet with path {id} back (expeditions or the other missions). */
private fun Call.cancelFleet(expedition: Boolean, notFound: String) {
    val m = world.missions.find { it.id == intParam() && it.owner === me && (it.typ == "expedition") == expedition }
        ?: fail("NOT_FOUND", notFound)
    if (m.returning) fail("NOT_CANCELABLE", "Die Flotte ist bereits auf dem Rückflug.")
    m.turnBack(world.now())
}

private fun fleetLine(ships: Map<String, Int>) =
    ships.filterValues { it > 0 }.entries.joinToString(", ") { (k, v) -> "$v× ${Catalog.unit(k)?.name ?: k}" }

private fun Call.comState(pl: Player): ComState {
    val p = pl.current
    val own = world.missions.filter { it.owner === pl }
    val (exps, missions) = own.partition { it.typ == "expedition" }
    val queues = listOfNotNull(
        p.mineJob?.let { "mining" to it }, p.buildJob?.let { "building" to it }, pl.researchJob?.let { "research" to it },
        p.shipJobs.firstOrNull()?.let { "werft" to it }, p.defenseJobs.firstOrNull()?.let { "defense" to it },
    ).toMap()
    fun card(key: String, title: String, more: Int = 0): ComEventCard {
        val j = queues[key] ?: return ComEventCard(key, title, label = "Frei")
        val name = (Catalog.mines + Catalog.buildings + Catalog.techs + Catalog.units).find { it.key == j.typ }?.name ?: j.typ
        val label = if (key == "werft" || key == "defense") "${j.amount}× $name" else "$name → Stufe ${when (key) {
            "mining" -> p.mines.getValue(j.typ).level; "building" -> p.buildings.getValue(j.typ); else -> pl.research[j.typ] ?: 0 } + 1}"
        return ComEventCard(key, title, true, label, j.end, more)
    }
    val bonusRows = Catalog.techs.mapNotNull { s ->
        val lv = pl.research[s.key] ?: 0
        if (lv > 0) ComBonusRow(s.name, "+${10 * lv} % ${TECH_BONUS[s.key]}") else null
    }
    return ComState(
        p.snapshot(world.now()), p.name,
        missions.map { m ->
            ComMission(
                m.id, m.typ, if (m.returning) "rueckflug" else "hinflug", m.arrive, ComZiel(m.x, m.y, m.z, m.targetName),
                m.start.name, !m.returning, if (m.returning) "Rückflug" else "Hinflug", MISSION_LABEL[m.typ] ?: m.typ,
                m.returning, "${m.targetName} [${m.x}:${m.y}:${m.z}]", "${m.start.name} [${m.start.coords}]",
                fleetLine(m.ships), (m.arrive - m.depart).toInt(),
            )
        },
        exps.map { m ->
            ComExpedition(m.id, if (m.returning) "rueckflug" else "hinflug", m.arrive, m.ships.values.sum(), !m.returning,
                "${m.x}:${m.y}:${m.z}", ComZiel(m.x, m.y, m.z, m.targetName))
        },
        world.threats.filter { it.target.owner === pl }.map { t ->
            ComIncomingThreat(t.id, t.typ, "unterwegs", t.attacker.name, "${t.target.name} [${t.target.coords}]",
                "${t.attacker.name} · ${t.attacker.home.name} [${t.attacker.home.coords}]", fleetLine(t.ships), t.arrive)
        },
        listOf(
            card("mining", "Minenausbau"), card("building", "Gebäudebau"), card("research", "Forschung"),
            card("werft", "Werft", (p.shipJobs.size - 1).coerceAtLeast(0)),
            card("defense", "Verteidigung", (p.defenseJobs.size - 1).coerceAtLeast(0)),
            ComEventCard("expedition", "Expedition", exps.isNotEmpty(), if (exps.isEmpty()) "Keine" else "${exps.size} unterwegs",
                exps.minOfOrNull { it.arrive }),
        ),
        p.ships.filterValues { it > 0 }.map { (k, v) -> ComStationUnit(k, "ship", v) },
        p.defense.filterValues { it > 0 }.map { (k, v) -> ComStationUnit(k, "defense", v) },
        ComBonusPanel(bonusRows.size, listOf(ComBonusSection("Forschung", bonusRows))),
        queues.mapValues { info(it.value) },
        missions.size,
    )
}
