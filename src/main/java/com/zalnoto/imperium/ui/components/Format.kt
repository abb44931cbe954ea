package com.zalnoto.imperium.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.ui.theme.Si
import kotlinx.coroutines.delay
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

val RES_DEFS = listOf(
    ResDef("metall", "Metall", "res-metall", Si.metall),
    ResDef("kristall", "Kristall", "res-kristall", Si.kristall),
    ResDef("tritium", "Tritium", "res-tritium", Si.tritium),
)

/** Kosten-/Produktionsschlüssel -> Ressourcenschlüssel von [RES_DEFS]; Unbekanntes bleibt. */
fun resKey(k: String): String = when (k.lowercase(Locale.ROOT)) {
    "m", "metal", "metall" -> "metall"
    "k", "c", "crystal", "kristall" -> "kristall"
    "t", "d", "gas", "deuterium", "tritium" -> "tritium"
    else -> k
}

/** Vorrat im Snapshot; unbekannte Schlüssel zählen 0. */
fun amount(s: ResourceSnapshot, key: String): Long = when (resKey(key)) {
    "metall" -> s.metall
    "kristall" -> s.kristall
    "tritium" -> s.tritium
    else -> 0L
}

/** Reichen die Vorräte für cost × mult? Nur die drei Ressourcen zählen; ohne Kosten oder Snapshot ja. */
fun canAfford(cost: Map<String, Long>?, snap: ResourceSnapshot?, mult: Int = 1): Boolean {
    if (cost == null || snap == null) return true
    return cost.all { (k, v) -> RES_DEFS.none { it.key == resKey(k) } || amount(snap, k) >= v * mult }
}

/** Ganzzahl mit deutschen Tausenderpunkten: 1234567 -> "1.234.567". */
fun nf(n: Number): String = NumberFormat.getIntegerInstance(Locale.GERMANY).format(n)

/** Kurzform: bis 9.999 voll, dann "12,3k", "4,5M", "1,2G". */
fun shortNum(n: Number): String {
    val v = n.toDouble()
    val (d, u) = when {
        abs(v) < 10_000 -> return nf(n)
        abs(v) < 1e6 -> v / 1e3 to "k"
        abs(v) < 1e9 -> v / 1e6 to "M"
        else -> v / 1e9 to "G"
    }
    return String.format(Locale.GERMANY, "%.1f", d).removeSuffix(",0") + u
}

/** Dauer in Sekunden: "2d 03h", "1h 05m", "4m 09s", "12s". */
fun dur(sec: Number): String {
    val s = sec.toLong().coerceAtLeast(0)
    val d = s / 86400; val h = s % 86400 / 3600; val m = s % 3600 / 60; val r = s % 60
    return when {
        d > 0 -> "%dd %02dh".format(d, h)
        h > 0 -> "%dh %02dm".format(h, m)
        m > 0 -> "%dm %02ds".format(m, r)
        else -> "${r}s"
    }
}

/** Schlüssel/Typ als Anzeigename: "metall_mine" -> "Metall Mine". */
fun cleanName(s: String): String =
    s.replace('_', ' ').trim().split(Regex("\\s+")).joinToString(" ") { it.replaceFirstChar(Char::titlecase) }

/** Ton einer Servermeldung nach ihrem Wortlaut: Fehlerwörter -> Danger, sonst Ok. */
fun toneOf(msg: String): Tone {
    val m = msg.lowercase(Locale.GERMAN)
    return if (listOf("fehl", "nicht", "kein", "ungültig", "zu wenig", "error").any { it in m }) Tone.Danger else Tone.Ok
}

/** Aktuelle Unix-Sekunde, jede Sekunde neu. */
@Composable
fun rememberNowSec(): Long {
    var now by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    LaunchedEffect(Unit) {
        while (true) { delay(1000); now = System.currentTimeMillis() / 1000 }
    }
    return now
}

/** Restsekunden, ab sec heruntergezählt; neuer Start, wenn sec oder key wechseln. */
@Composable
fun rememberRemaining(sec: Int, key: Any?): Long {
    val start = remember(sec, key) { System.currentTimeMillis() / 1000 }
    return (sec - (rememberNowSec() - start)).coerceAtLeast(0)
}

/** Läuft alle ms Millisekunden von 0 bis 1. */
@Composable
fun rememberPulse(ms: Int): Float {
    val t = rememberInfiniteTransition(label = "pulse")
    return t.animateFloat(0f, 1f, infiniteRepeatable(tween(ms, easing = LinearEasing)), label = "pulse").value
}
