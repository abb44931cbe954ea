/*
 * Compose screens for the economy side of the game: the command center, mining, buildings,
 * research, shipyard and defense, plus the shared building blocks they use. Each screen wraps its
 * content in ScreenScroll, starts with a BannerHead, shows any running order through QueueCard or
 * QueueListCard, and lays out its items with TileGrid. The mining, buildings, research, shipyard
 * and defense screens check costs against state.planetSnapshot when it is present and fall back to
 * the screen's own snapshot otherwise. Remaining times come from queue end stamps (f_unix)
 * compared with rememberNowSec. User actions go to AppViewModel, either directly or through
 * callbacks returned by the tile-content helpers.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.BuildingsState
import com.zalnoto.imperium.data.ComBonusPanel
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.data.DefenseState
import com.zalnoto.imperium.data.MineInfo
import com.zalnoto.imperium.data.MiningState
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.data.ResearchState
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.ShipyardState
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.BannerHead
import com.zalnoto.imperium.ui.components.BtnKind
import com.zalnoto.imperium.ui.components.ConfirmDialog
import com.zalnoto.imperium.ui.components.CostRow
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.ui.components.HeadStat
import com.zalnoto.imperium.ui.components.ImageTile
import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.Img
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.components.SiButton
import com.zalnoto.imperium.ui.components.SiField
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiPanel
import com.zalnoto.imperium.ui.components.SiProgress
import com.zalnoto.imperium.ui.components.Stepper
import com.zalnoto.imperium.ui.components.canAfford
import com.zalnoto.imperium.ui.components.cleanName
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.rememberNowSec
import com.zalnoto.imperium.ui.components.rememberPulse
import com.zalnoto.imperium.ui.components.rememberRemaining
import com.zalnoto.imperium.ui.components.resKey
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.components.toneOf
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import kotlin.math.max

// Tile with an image, a count and a one-line label; dimmed when the count is zero.
val countTile: @Composable (Triple<String, Int, String>) -> Unit = { (name, count, img) ->
    Box(
        Modifier
            .fillMaxWidth()
            .height(78.dp)
            .alpha(if (count > 0) 1f else 0.38f)
            .clip(wellShape)
            .background(Si.space0)
            .border(1.dp, if (count > 0) Si.steel2 else Si.lineSoft, wellShape)
    ) {
        // The image is drawn first, so the gradient and the text placed after it in this Box are
        // painted on top of it.
        AssetImage(img, Modifier.fillMaxSize())
        // The overlay stays transparent over the top 30% and fades to a nearly opaque background
        // at the bottom, so the count and label placed there stay readable over any image.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.3f to Color.Transparent,
                        1f to Si.bg.copy(alpha = 0.95f)
                    )
                )
        )
        // The text column is anchored to the bottom-left corner, inside the darkest part of the
        // gradient.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(6.dp)
        ) {
            Text(nf(count), style = SiType.num.copy(fontSize = 13.sp))
            Text(
                name,
                maxLines = 1,
                style = SiType.tiny.copy(color = Si.muted, fontSize = 9.sp)
            )
        }
    }
}

/** Event type -> Icon-Name. */
val EVENT_ICON = mapOf(
    "mining" to "mining",
    "building" to "building",
    "werft" to "ship",
    "research" to "research",
    "defense" to "defense",
    "expedition" to "satellite",
)

/** Event type -> Zielscreen. */
val EVENT_NAV = mapOf(
    "mining" to "myspace",
    "building" to "gebaeude",
    "werft" to "werft",
    "research" to "forschung",
    "defense" to "verteidigung",
    "expedition" to "expedition",
)

/**
 * Maps a mine type key to its display label, the short resource key used to look up
 * production_per_minute, and its accent color. A type missing from this map produces the key "" in
 * MiningScreen, so its hourly output reads as 0.
 */
private val MINE_META: Map<String, Triple<String, String, Color>> = mapOf(
    "metallmine" to Triple("Metallmine", "m", Si.metall),
    "kristallmine" to Triple("Kristallmine", "k", Si.kristall),
    "tritium_synthetisierer" to Triple("Tritium-Synthetisierer", "t", Si.tritium),
)

/**
 * Shared scroll container for every screen here. The padding comes after verticalScroll, so it
 * scrolls with the content instead of framing a fixed viewport, and sections are spaced 14dp
 * apart.
 */
@Composable
internal fun ScreenScroll(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * Lays items out in equal-width columns. The column count is the number of tiles of at least
 * minWidth that fit once the gaps are counted, and each tile is then stretched so a full row fills
 * the available width exactly.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> TileGrid(
    items: List<T>,
    minWidth: Dp = 220.dp,
    gap: Dp = 12.dp,
    tile: @Composable (T) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Adding one gap to both sides accounts for n columns needing only n-1 gaps. Example:
        // maxWidth 700, minWidth 220, gap 12 gives 712 / 232 = 3.07, so 3 columns. If the space is
        // narrower than one minWidth, maxOf still yields 1 column.
        val cols = maxOf(1, ((maxWidth + gap).value / (minWidth + gap).value).toInt())
        // Continuing the example, (700 - 2 × 12) / 3 ≈ 225.3dp per tile, so three tiles plus two
        // gaps add up to the full 700dp.
        val w = (maxWidth - gap * (cols - 1)) / cols
        // Rows are not capped by item count; wrapping follows from the fixed tile width w, which
        // lets exactly cols tiles share a row.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalArrangement = Arrangement.spacedBy(gap),
            maxItemsInEachRow = Int.MAX_VALUE,
        ) {
            items.forEach { item ->
                Box(Modifier.width(w)) { tile(item) }
            }
        }
    }
}

/**
 * Shows a flash banner only while msg is non-null. Its tone is chosen by toneOf from the message
 * text, and onDismiss is expected to clear the message.
 */
@Composable
fun FlashFor(msg: String?, onDismiss: () -> Unit) {
    if (msg != null) SiFlash(msg, tone = toneOf(msg), onDismiss = onDismiss)
}

/** Live remaining seconds for a queue item (uses f_unix when present). */
@Composable
fun queueRemaining(q: QueueInfo): Long {
    // Both remember calls run every time, whichever branch is returned, so the order of composable
    // calls stays the same when f_unix appears or disappears.
    val now = rememberNowSec()
    // The fallback countdown is keyed by q.id, so a different queue entry restarts it. A missing
    // remaining_sec counts down from 0.
    val byRemaining = rememberRemaining(q.remaining_sec ?: 0, q.id)
    // An absolute end stamp wins over the countdown and never goes below zero. Example: f_unix
    // 1000 at now 940 gives 60; at now 1010 it gives 0.
    return if (q.f_unix != null) (q.f_unix - now).coerceAtLeast(0) else byRemaining
}

/**
 * Card for the order currently running, with its image, title, subtitle, a decorative moving bar
 * and the live time left from queueRemaining. A cancel button appears only when onCancel is given.
 */
@Composable
fun QueueCard(title: String, subtitle: String, image: String?, q: QueueInfo, accent: Color = Si.gold, onCancel: (() -> Unit)? = null) {
    val rem = queueRemaining(q)
    // prog drives the sweep in the bar below. It is not a completion fraction; the real time left
    // is shown only as text.
    val prog = rememberPulse(2400)
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
        .background(Brush.horizontalGradient(listOf(accent.copy(alpha = 0.16f), Si.panel)))
        .border(1.dp, accent.copy(alpha = 0.55f), RoundedCornerShape(14.dp)).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(64.dp).clip(wellShape).background(Si.space0)) { AssetImage(image, Modifier.fillMaxSize()) }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text("IM BAU", style = SiType.eyebrow.copy(color = accent))
            Text(title, style = SiType.h3); Text(subtitle, style = SiType.small)
            Spacer(Modifier.height(6.dp))
            // The track is clipped to a pill shape, so any part of the highlight drawn beyond its
            // edges is hidden.
            Box(Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(999.dp)).background(Si.steel1.copy(alpha = 0.6f))) {
                // Moving highlight sweeping across the bar, driven by the pulse value
                Box(Modifier.fillMaxWidth().height(5.dp).drawBehind {
                    // The highlight is 28% of the bar wide and travels from fully off the left
                    // edge (prog 0 gives x = -w) to fully off the right edge (prog 1 gives x =
                    // width). Example: width 200, so w = 56; at prog 0.5, x = 256 × 0.5 - 56 = 72.
                    val w = size.width * 0.28f; val x = (size.width + w) * prog - w
                    // The gradient's start and end are tied to x and x + w, so the rectangle is
                    // transparent at both ends and shows the full accent color at its middle.
                    drawRect(brush = Brush.horizontalGradient(listOf(Color.Transparent, accent, Color.Transparent), x, x + w), topLeft = Offset(x, 0f), size = Size(w, size.height))
                })
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text("FERTIG IN", style = SiType.label.copy(fontSize = 9.sp)); Text(dur(rem), style = SiType.num.copy(fontSize = 20.sp, color = accent, fontFamily = exo2))
            // With no onCancel the column shows only the label and the time, so read-only queues
            // get no button.
            if (onCancel != null) { Spacer(Modifier.height(4.dp)); SiButton("Abbrechen", onCancel, kind = BtnKind.Danger, icon = "close", small = true) }
        }
    }
}

/**
 * Numeric text field that keeps its own text and reports a clamped integer to onChange.
 */
@Composable
private fun NumField(label: String, value: Int, max: Int, onChange: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Keying remember on value resets the shown text whenever the parent passes a different value.
    var text by remember(value) { mutableStateOf(value.toString()) }
    SiField(text, { s ->
        text = s.filter { it.isDigit() }.take(7)
        // An empty field parses to null and reports nothing. Other values are clamped to 0..max;
        // for example, with max 500, typing 800 reports 500.
        text.toIntOrNull()?.let { onChange(it.coerceAtMost(max).coerceAtLeast(0)) }
    }, modifier = modifier, label = label, keyboardType = KeyboardType.Number)
}

/**
 * Informational strip with an info icon and one line of text. Screens place it under a QueueCard
 * to explain why new orders must wait.
 */
@Composable
fun BusyHint(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Si.info.copy(alpha = .08f))
            .border(1.dp, Si.info.copy(alpha = .3f), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        SiIcon("info", color = Si.info, size = 16.dp)
        Spacer(Modifier.width(8.dp))
        Text(text, style = SiType.small.copy(color = Si.text))
    }
}

/**
 * Formats epoch seconds as a 24-hour HH:mm clock in the device's default time zone. No date is
 * shown, so a time on a later day looks the same as one today.
 */
fun clockOf(unix: Long): String {
    val zdt = java.time.Instant.ofEpochSecond(unix).atZone(java.time.ZoneId.systemDefault())
    return zdt.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))
}

// Shows the first queue entry as a full card, then the remaining entries with
// consecutive entries of the same type merged into one row.
@Composable
fun QueueListCard(list: List<QueueInfo>, kind: String, image: (String) -> String) {
    // An empty list renders nothing, neither the head card nor the list.
    val head = list.firstOrNull() ?: return
    // A missing count shows as 1 and a missing type as an empty name. The finish time appears in
    // the subtitle only when the head has f_unix.
    QueueCard(
        title = "${nf(head.anzahl ?: 1)} × ${head.typ ?: ""}",
        subtitle = head.f_unix?.let { "$kind · fertig um ${clockOf(it)}" } ?: kind,
        image = image(head.typ ?: ""),
        q = head,
        accent = Si.info,
    )
    val rest = list.drop(1)
    if (rest.isEmpty()) return
    // A local row model for merged queue entries; copy is used to grow the last group in place.
    data class Group(val typ: String, val anzahl: Int, val end: Long?)
    val groups = mutableListOf<Group>()
    for (q in rest) {
        val last = groups.lastOrNull()
        /**
         * Only neighbouring entries merge: types A, A, B, A become A (sum of the first two), B, A.
         * Entries with no type all share the key "" and merge with each other.
         */
        if (last != null && last.typ == (q.typ ?: "")) {
            // A merged group takes the later entry's end time, and keeps the earlier one when the
            // newer entry has no f_unix.
            groups[groups.lastIndex] = last.copy(anzahl = last.anzahl + (q.anzahl ?: 1), end = q.f_unix ?: last.end)
        } else groups.add(Group(q.typ ?: "", q.anzahl ?: 1, q.f_unix))
    }
    // The overall end is the latest f_unix across the whole list, head included, and is null when
    // no entry has one.
    val endAll = list.mapNotNull { it.f_unix }.maxOrNull()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Si.panel)
            .border(1.dp, Si.lineSoft, RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("WARTESCHLANGE", style = SiType.eyebrow.copy(color = Si.info), modifier = Modifier.weight(1f))
            // The count is of raw queue entries, not merged groups, with the German singular for
            // one ("1 weiterer Auftrag") and the plural otherwise.
            Text(
                "${rest.size} weitere${if (rest.size == 1) "r Auftrag" else " Aufträge"}" +
                    (endAll?.let { " · alles fertig um ${clockOf(it)}" } ?: ""),
                style = SiType.small,
            )
        }
        groups.forEachIndexed { gi, g ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Numbering starts at 2 because the head card is item 1. It counts groups, so for
                // rest A, A, B the rows read "2." (A, merged) and "3." (B).
                Text("${gi + 2}.", style = SiType.tiny, modifier = Modifier.width(22.dp))
                Box(Modifier.size(34.dp).clip(wellShape).background(Si.space0), contentAlignment = Alignment.TopStart) {
                    AssetImage(path = image(g.typ), modifier = Modifier.fillMaxSize())
                }
                Spacer(Modifier.width(10.dp))
                Text("${nf(g.anzahl)} × ${g.typ}", style = SiType.body, modifier = Modifier.weight(1f))
                // A group with no known end shows no finish time.
                g.end?.let { Text("fertig ${clockOf(it)}", style = SiType.small) }
            }
        }
    }
}

// Draws a small bordered badge with the level text.
@Composable
private fun LevelBadge(level: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Si.bg.copy(alpha = 0.8f))
            .border(1.dp, Si.gold.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text("Stufe $level", style = SiType.tiny.copy(color = Si.gold, fontSize = 11.sp))
    }
}

// Command-center screen: a banner with stats, a threat panel, the activity and
// fleet panels, and the stationed units and bonuses.
@Composable
fun ComScreen(d: ComState, state: GameUiState, vm: AppViewModel) {
    // One shared clock reading is used by the threat, activity and fleet panels, so their
    // countdowns agree.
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
            // The accent alpha is 0.6 + (1 - pulse) × 0.4, which gives 1.0 at pulse 0 and 0.6 at
            // pulse 1. This is composed only while threats exist.
            val pulse = rememberPulse(1600)
            SiPanel(
                icon = "alert", title = "Feindliche Flotten im Anflug",
                accent = Si.alarm.copy(alpha = 0.6f + (1 - pulse) * 0.4f)
            ) {
                // ComThreatsContent(d, now) returns a composable that is then invoked with the
                // panel's ColumnScope as its argument; the activity panel below follows the same
                // pattern.
                ComThreatsContent(d, now)(this)
            }
        }

        // Zweispaltig: Aktivitaeten + Flottenbewegungen | Stationierte Einheiten + Boni
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The weights 1.35 and 1.0 give the left column about 57% of the row width that
            // remains after the 14dp gap.
            Column(Modifier.weight(1.35f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                SiPanel(icon = "clock", title = "Aktivit\u00e4ten") { EventCardsPanel(d, now, vm)(this) }
                SiPanel(icon = "fleet", title = "Flottenbewegungen", headerRight = MissionCountBadge(d)) {
                    FleetBody(d, now, vm)
                }
            }
            Column(Modifier.weight(1.0f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Raw unit names are passed here; UnitStrip runs them through cleanName when
                // building the tiles.
                UnitStrip("Stationierte Flotte", "ship", d.stationed_fleet.map { Triple(it.name, it.count, unitImageLookup(it.name)) })
                UnitStrip("Verteidigung", "defense", d.stationed_defense.map { Triple(it.name, it.count, Img.defense(it.name)) })
                // The bonus panel appears only when bonuses are present and have at least one
                // section. Its badge shows b.count, not the number of rows.
                d.bonuses?.takeIf { it.sections.isNotEmpty() }?.let { b ->
                    SiPanel(icon = "upgrade", title = "Aktive Boni", headerRight = { SiBadge("${b.count}", Si.gold) }) { BonusBody(b) }
                }
            }
        }
    }
}

// Flottenbewegungen: eine Zeile je Mission, dann je Expedition, mit der Restzeit bis zur Ankunft.
@Composable
private fun ColumnScope.FleetBody(d: ComState, now: Long, vm: AppViewModel) {
    // The empty note appears only when there are neither missions nor expeditions. Otherwise one
    // row is built for each item.
    if (d.missions.isEmpty() && d.expeditions.isEmpty()) EmptyNote("Keine Flotten unterwegs.", "fleet")
    // Time to arrival is clamped at 0 once ankunft_ts has passed, travel time is passed as at
    // least 1, and return trips get the ok color while outbound ones get info.
    d.missions.forEach { m ->
        MissionRowContent(maxOf(0L, m.ankunft_ts - now), maxOf(1, m.travel_seconds), if (m.is_return) Si.ok else Si.info, m, vm)
    }
    d.expeditions.forEach { e -> ExpeditionRowContent(e, maxOf(0L, e.ankunft_ts - now), vm) }
}

// Aktive Boni: je Abschnitt sein Titel und eine Zeile je Bonus (Bereich, Wert).
@Composable
private fun BonusBody(b: ComBonusPanel) {
    // Section titles are shown uppercased as labels, followed by one key/value line for each row.
    b.sections.forEach { s ->
        Text(s.title.uppercase(), style = SiType.label)
        s.rows.forEach { r -> KeyValue(r.label, r.value) }
    }
}

/**
 * Panel listing stationed units as count tiles, with the sum of all counts in its header badge.
 */
@Composable
private fun UnitStrip(title: String, icon: String, units: List<Triple<String, Int, String>>) {
    // The total sums counts over all entries, so a unit listed twice is counted twice.
    val total = units.sumOf { it.second }
    SiPanel(
        title = title, icon = icon,
        headerRight = { SiBadge(nf(total), Si.info) }
    ) {
        if (units.isEmpty()) EmptyNote("Nichts stationiert.")
        else {
            // The list is sorted with descendingSecond before display, so the tile order does not
            // follow the order received.
            val sorted = units.sortedWith(descendingSecond)
            // Tiles are at least 92dp wide with 8dp gaps. Each key is passed through cleanName
            // before it reaches countTile.
            TileGrid(sorted, 92.dp, 8.dp) { (key, count, img) ->
                countTile(Triple(cleanName(key), count, img))
            }
        }
    }
}

// --- Mining ---------------------------------------------------------------

@Composable
fun MiningScreen(d: MiningState, state: GameUiState, vm: AppViewModel) {
    // A missing production map reads as empty, so every hourly stat shows 0.
    val prod = d.production_per_minute ?: emptyMap()
    // The shared planet snapshot takes precedence, so drone and resource counts match other
    // screens.
    val snap = state.planetSnapshot ?: d.snapshot

    // Production is reported per minute; the screen shows it per hour.
    fun perHour(k: String): Long = ((prod[k] ?: 0.0) * 60).toLong()

    ScreenScroll {
        // Hourly figures truncate: 12.5 per minute gives 750, and 0.51 per minute gives 30.6,
        // shown as 30.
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
            // The queued type is taken from gebaeude_typ, then typ, then "". The title is the
            // MINE_META label, or the cleaned key for an unknown type.
            QueueCard(MINE_META[typ]?.first ?: cleanName(typ),
                "Ausbau auf die n\u00e4chste Stufe",
                Img.mine(typ), q)
            // The hint appears only together with the queue card, that is, only while a mine
            // upgrade is running.
            BusyHint("Es l\u00e4uft schon ein Minenausbau. Die n\u00e4chste Mine kannst du danach " +
                "ausbauen \u2013 wie im Browser ist immer nur ein Minenausbau gleichzeitig m\u00f6glich.")
        }

        Row(horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.Top) {
            // All mines share one row with equal weights, so each card gets the same width
            // whatever the number of mines. queue_busy is what disables every upgrade button.
            d.mines.forEach { m ->
                MineCard(m, snap, perHour(MINE_META[m.typ]?.second ?: ""),
                    d.queue_busy, vm, Modifier.weight(1f))
            }
        }
    }
}

// One mine card: header image with level badge and output, worker controls and the upgrade row.
@Composable
private fun MineCard(m: MineInfo, snap: ResourceSnapshot, perHour: Long, busy: Boolean, vm: AppViewModel, modifier: Modifier) {
    // Unknown mine types fall back to a cleaned name, an empty resource key and gold accents.
    val meta = MINE_META[m.typ] ?: Triple(cleanName(m.typ), "", Si.gold)
    val label = meta.first
    val col = meta.third
    // The step size defaults to 10 and is remembered for each mine type, so it survives
    // recomposition while the card shows the same mine.
    var amt by remember(m.typ) { mutableIntStateOf(10) }
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(Si.panel)
        .border(1.dp, col.copy(alpha = 0.45f), RoundedCornerShape(14.dp))) {
        Box(Modifier.fillMaxWidth().height(120.dp)) {
            AssetImage(Img.building(m.typ, false), Modifier.fillMaxSize())
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.3f to Color.Transparent, 1f to Si.space1)))
            LevelBadge(m.level, Modifier.align(Alignment.TopEnd).padding(8.dp))
            Column(Modifier.align(Alignment.BottomStart).padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(label, style = SiType.h3)
                Text("+${nf(perHour)} pro Stunde", style = SiType.small.copy(color = col))
            }
        }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) { Text("ARBEITER", style = SiType.label, modifier = Modifier.weight(1f)); Text("${nf(m.workers)} / ${nf(m.max_workers)}", style = SiType.num.copy(fontSize = 13.sp)) }
            // A mine with no worker slots shows an empty bar instead of dividing by zero.
            SiProgress(if (m.max_workers > 0) m.workers.toFloat() / m.max_workers else 0f, color = col)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The bounds passed after the modifier are 1 and max(1, max_workers), so the upper
                // bound stays at least 1 even for a mine with no slots.
                Stepper(amt, { amt = it }, Modifier.weight(1f), 1, max(1, m.max_workers), compact = true)
                // The false flag removes amt workers. The button is enabled whenever at least one
                // worker is assigned.
                SiButton("", { vm.miningWorkers(m.typ, amt, false) }, icon = "minus", enabled = m.workers > 0, compact = true)
                // The true flag adds amt workers. The button needs a free slot and at least one
                // free drone; amt itself is not limited to the free drones here.
                SiButton("", { vm.miningWorkers(m.typ, amt, true) }, icon = "plus", enabled = m.workers < m.max_workers && snap.freie_drohnen > 0, compact = true)
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(Si.lineSoft))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("AUSBAU AUF STUFE ${m.level + 1}", style = SiType.label.copy(fontSize = 9.5.sp))
                    CostRow(m.upgrade_cost, snap)
                    Text(dur(m.upgrade_duration_sec), style = SiType.tiny)
                }
                // Upgrading is blocked while any mine upgrade runs (busy), as well as when the
                // cost exceeds the snapshot.
                SiButton("Ausbauen", { vm.miningUpgrade(m.typ) }, kind = BtnKind.Primary, icon = "upgrade", enabled = !busy && canAfford(m.upgrade_cost, snap), compact = true)
            }
        }
    }
}

/**
 * Buildings screen: built and total levels in the banner, the running upgrade with its hint, then
 * one tile per building.
 */
@Composable
fun BuildingsScreen(d: BuildingsState, state: GameUiState, vm: AppViewModel) {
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
            val typ = q.gebaeude_typ ?: q.typ ?: ""
            // Name and level come from the matching building. If none matches, the cleaned type
            // key is shown and the target reads "Stufe 1".
            val b = d.buildings.firstOrNull { it.typ == typ }
            QueueCard(
                cleanName(b?.name ?: typ),
                "Ausbau auf Stufe ${(b?.level ?: 0) + 1}",
                Img.building(typ),
                q
            )
            BusyHint("Es läuft schon ein Gebäudeausbau. Weitere Gebäude kannst du danach in Auftrag geben – Minen haben eine eigene Bauschleife.")
        }
        // BuildingTileContent(snap, d, vm) returns a function that is called once per building.
        TileGrid(d.buildings, 230.dp, tile = { BuildingTileContent(snap, d, vm)(it) })
    }
}

// Upgrade tile: its image with level badge and lock, the name, the cost row,
// the duration and the action button.
@Composable
internal fun UpgradeTile(
    image: String?, name: String, level: Int, cost: Map<String, Long>?, durationSec: Int, snap: ResourceSnapshot?,
    busy: Boolean, locked: Boolean, action: String, onClick: () -> Unit
) {
    // Locked tiles are drawn at 55% opacity, and built tiles (level above 0) get the stronger
    // border.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Si.panel)
        .border(1.dp, if (level > 0) Si.steel2 else Si.lineSoft, RoundedCornerShape(12.dp))
        .alpha(if (locked) 0.55f else 1f)) {
            ImageTile(image, Modifier, Color.Transparent, height = 104.dp) {
                LevelBadge(level, Modifier.align(Alignment.TopEnd).padding(8.dp))
                if (locked) Box(Modifier.align(Alignment.TopStart).padding(8.dp)) { SiIcon("lock", Modifier, Si.muted, 16.dp) }
                Text(name, Modifier.align(Alignment.BottomStart).padding(10.dp), maxLines = 2, style = SiType.h3.copy(fontSize = 14.sp))
            }
            Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                CostRow(cost, snap)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SiIcon("clock", Modifier, Si.faint, 12.dp); Spacer(Modifier.width(4.dp))
                    Text(dur(durationSec), Modifier.weight(1f), style = SiType.tiny)
                    val afford = canAfford(cost, snap)
                    // The button is enabled only when the tile is not busy, is affordable and is
                    // unlocked; the same test chooses Primary over Muted. When locked, the label
                    // becomes "Gesperrt" whatever action is given.
                    SiButton(if (locked) "Gesperrt" else action, onClick, kind = if (afford && !busy && !locked) BtnKind.Primary else BtnKind.Muted, enabled = !busy && afford && !locked, compact = true)
                }
            }
    }
}

/** Forschung: Banner, laufende Forschung und eine Kachel je Technologie. */
@Composable
fun ResearchScreen(d: ResearchState, state: GameUiState, vm: AppViewModel) {
    // Costs are checked against the shared planet snapshot when it is present.
    val snap: ResourceSnapshot = state.planetSnapshot ?: d.snapshot
    ScreenScroll {
        BannerHead(
            Img.banner("forschung"), "research",
            "Forschungszentrum", "Forschung",
            "Technologien wirken imperiumsweit auf alle Planeten.",
            listOf(
                HeadStat("research", "Erforscht", "${d.technologies.count { it.level > 0 }}", Si.gold,
                    extra = "/${d.technologies.size}"),
                HeadStat("lock", "Gesperrt", "${d.technologies.count { !it.unlocked }}", Si.faint),
            ),
        )
        // Laufende Forschung + Hinweis, dass immer nur eine Forschung gleichzeitig läuft.
        d.queue?.let { q ->
            QueueCard(
                q.tech_name ?: cleanName(q.tech_key ?: ""), "Forschung läuft",
                Img.research(q.tech_key ?: ""), q, Si.info,
                ResearchCancelAction(q, vm),
            )
            // The hint repeats the tech name, or the cleaned tech key, from the running entry.
            BusyHint(
                "Es wird schon geforscht (${q.tech_name ?: cleanName(q.tech_key ?: "")}). " +
                    "Die nächste Forschung kannst du danach starten – sie gilt für alle Planeten.",
            )
        }

        // The note is shown in addition to the grid, which then renders with no tiles.
        if (d.technologies.isEmpty()) {
            EmptyNote("Forschungsliste konnte nicht geladen werden. Bitte den Bereich neu öffnen.", "research")
        }

        // Sorting by the negated flag puts unlocked technologies first, because false sorts before
        // true; the sort is stable, so the given order holds within each group.
        TileGrid(d.technologies.sortedWith(techUnlockOrder), minWidth = 230.dp) { t ->
            ResearchTechTileContent(snap, d, vm)(t)
        }
    }
}

/** Werft: Banner, Auftragsliste und eine Kachel je Schiff. */
@Composable
fun ShipyardScreen(d: ShipyardState, state: GameUiState, vm: AppViewModel) {
    // Uses the same snapshot preference as the other screens.
    val snap: ResourceSnapshot = state.planetSnapshot ?: d.snapshot
    ScreenScroll {
        BannerHead(
            Img.banner("werft"), "ship",
            "Orbitale Werft", "Werft",
            "Schiffe für Abbau, Transport, Spionage und Kampf in Auftrag geben.",
            listOf(
                HeadStat("ship", "Schiffe", shortNum(d.ships.sumOf { it.count }), Si.gold),
                HeadStat("check", "Freigeschaltet", "${d.ships.count { it.unlocked }}",
                    Si.ok, extra = "/${d.ships.size}"),
            ),
        )
        // Leere oder fehlende Liste: auf den einzelnen Auftrag zurückfallen.
        val queue = (d.queue_list ?: emptyList()).ifEmpty { listOfNotNull(d.queue) }
        // Queue images are resolved with Img.unit for each entry's type.
        QueueListCard(queue, "Werftauftrag") { Img.unit(it) }
        // The latest end stamp in the queue is passed to every tile, so a confirm dialog can tell
        // when a new order would start.
        val shipyardReadyAt = queue.mapNotNull { it.f_unix }.maxOrNull()
        // Ships are reordered with shipUnlockOrder before display; defense units below keep the
        // order received.
        TileGrid(d.ships.sortedWith(shipUnlockOrder), minWidth = 250.dp) { s ->
            ShipyardUnitTileContent(snap, shipyardReadyAt, vm)(s)
        }
    }
}

/** Verteidigung: Banner, Auftragsliste und eine Kachel je Anlage. */
@Composable
fun DefenseScreen(d: DefenseState, state: GameUiState, vm: AppViewModel) {
    // Uses the same snapshot preference as the other screens.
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
        // Queue images are resolved with Img.defense for each entry's type.
        QueueListCard(queue, "Bauauftrag") { Img.defense(it) }
        // Like shipyardReadyAt: the latest known end of the defense queue, or null when no entry
        // has one.
        val defenseReadyAt = queue.mapNotNull { it.f_unix }.maxOrNull()
        TileGrid(d.defense_units, minWidth = 260.dp) { dd ->
            DefenseUnitTileContent(snap, defenseReadyAt, vm)(dd)
        }
    }
}

/**
 * Build tile for ships and defenses: image with owned count and lock, cost and time, an amount
 * stepper, and a confirm dialog that calls onBuild with the chosen amount.
 */
@Composable
internal fun BuildUnitTile(image: String, name: String, owned: Int, cost: Map<String, Long>?, buildSec: Int, unlocked: Boolean, snap: ResourceSnapshot, queueEnd: Long?, onBuild: (Int) -> Unit) {
    // The amount is keyed by name, so it resets to 1 when the tile shows a different unit. The
    // confirm flag is not keyed.
    var amount by remember(name) { mutableIntStateOf(1) }
    var confirm by remember { mutableStateOf(false) }
    // Wie viele das Konto im Moment höchstens abdecken kann.
    val maxAfford = remember(cost, snap) {
        (cost ?: emptyMap()).filterValues { it > 0 }.minOfOrNull { (k, v) -> (snapAmount(snap, k) / v).toInt() } ?: 9999
    }
    // Owned units get the stronger border, and locked units are drawn at 55% opacity.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Si.panel)
        .border(1.dp, if (owned > 0) Si.steel2 else Si.lineSoft, RoundedCornerShape(12.dp))
        .alpha(if (unlocked) 1f else .55f)) {
        ImageTile(image, scrim = Color.Transparent, height = 112.dp) {
            Box(Modifier.align(Alignment.TopEnd).padding(8.dp).clip(RoundedCornerShape(8.dp))
                .background(Si.bg.copy(alpha = .8f))
                .border(1.dp, Si.info.copy(alpha = .5f), RoundedCornerShape(8.dp))
                .padding(horizontal = 8.dp, vertical = 3.dp), contentAlignment = Alignment.TopStart) {
                Text("${nf(owned)} vorhanden", style = SiType.tiny.copy(color = Si.info, fontSize = 11.sp))
            }
            // The lock marker sits top-left, opposite the owned badge.
            if (!unlocked) Row(Modifier.align(Alignment.TopStart).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                SiIcon("lock", size = 14.dp, color = Si.muted); Spacer(Modifier.width(4.dp)); Text("Gesperrt", style = SiType.tiny)
            }
            Text(name, modifier = Modifier.align(Alignment.BottomStart).padding(10.dp), style = SiType.h3.copy(fontSize = 14.5.sp))
        }
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CostRow(cost, snap, Modifier.weight(1f))
                SiIcon("clock", size = 12.dp, color = Si.faint); Spacer(Modifier.width(3.dp)); Text(dur(buildSec), style = SiType.tiny)
            }
            // The stepper and build button exist only for unlocked units, so a locked tile has no
            // way to order.
            if (unlocked) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // maxAfford is the smallest stock-to-cost ratio over resources with a positive
                    // cost. Example: metall 1000 at cost 300 gives 3, kristall 500 at cost 100
                    // gives 5, so 3. With no positive cost it is 9999, and max(1, …) keeps the
                    // upper bound at least 1.
                    Stepper(amount, { amount = it }, Modifier.weight(1f), 1, max(1, maxAfford), true, true)
                    // The button only opens the dialog. It stays enabled while canAfford passes
                    // for the full amount.
                    SiButton("Bauen", { confirm = true }, kind = BtnKind.Primary, enabled = canAfford(cost, snap, amount), compact = true)
                }
                // The totals row appears only for amounts above 1. The time is multiplied as a
                // Long, so large amounts do not overflow Int.
                if (amount > 1) Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    Text("Gesamt: ", style = SiType.tiny)
                    CostRow(cost, snap, mult = amount)
                    Text("  · ${dur(buildSec.toLong() * amount)}", style = SiType.tiny)
                }
            }
        }
    }
    if (confirm) {
        // Total build time for the whole batch, in seconds.
        val total = buildSec.toLong() * amount
        val now = System.currentTimeMillis() / 1000
        // A queue that ends in the future delays the start; an empty or finished queue means the
        // order starts now.
        val start = if (queueEnd != null && queueEnd > now) queueEnd else null
        // Example: the queue ends at now + 600, with buildSec 120 and amount 5, so total is 600.
        // The dialog then shows a start at now + 600 and completion at now + 1200.
        ConfirmDialog(
            title = "$name bauen?",
            body = if (start != null)
                "${nf(amount)} × $name wird hinten an die Warteschlange angehängt.\nStart ca. ${clockOf(start)} · fertig ca. ${clockOf(start + total)} (Bauzeit ${dur(total)})."
            else
                "${nf(amount)} × $name in Auftrag geben. Bauzeit etwa ${dur(total)} · fertig ca. ${clockOf(now + total)}.",
            confirmLabel = "Bauen", onConfirm = { confirm = false; onBuild(amount) }, onDismiss = { confirm = false })
    }
}

/**
 * Reads the stock for a cost key after resKey normalises it. An unrecognised key returns
 * Long.MAX_VALUE, so that resource never limits maxAfford.
 */
private fun snapAmount(s: ResourceSnapshot, k: String): Long = when (resKey(k)) {
    "kristall" -> s.kristall; "metall" -> s.metall; "tritium" -> s.tritium; else -> Long.MAX_VALUE
}
