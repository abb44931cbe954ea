/*
 * Provides the layout blocks of the screens: panels, wells, message strips, badges, progress bars,
 * banner headers and cost rows, sharing the rounded shapes and the Si palette. Message tone turns
 * into a color through toneColor. CostRow uses the resource helpers RES_DEFS, resKey, amount and
 * shortNum to group a cost map by resource, scale it and mark in red what the current stock cannot
 * cover.
 */
package com.zalnoto.imperium.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

/** Eingelassene Fläche (Brunnen) für Kacheln, Bilder und Zeilen. */
val wellShape = RoundedCornerShape(10.dp)

/**
 * Panels and banners use 14dp corners, slightly rounder than the 10dp wells.
 */
private val panelShape = RoundedCornerShape(14.dp)

/**
 * Each Tone maps to exactly one status color; SiFlash uses it for border, icon and text.
 */
private fun toneColor(t: Tone) = when (t) {
    Tone.Ok -> Si.ok
    Tone.Danger -> Si.danger
    Tone.Info -> Si.info
    Tone.Warn -> Si.warn
}

/** Modul-Panel mit Kopfzeile (Icon, Titel, rechter Slot); accent färbt den Rahmen. */
@Composable
fun SiPanel(
    modifier: Modifier = Modifier,
    title: String,
    icon: String? = null,
    headerRight: (@Composable () -> Unit)? = null,
    padding: Dp = 16.dp,
    accent: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding comes after the border, so it is inner spacing. With no accent the border falls back
    // to the plain line color.
    Column(
        modifier.clip(panelShape).background(Si.panel).border(1.dp, accent ?: Si.line, panelShape).padding(padding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Header row; the title takes the leftover width so headerRight keeps its natural size.
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) { SiIcon(icon, color = accent ?: Si.gold, size = 16.dp); Spacer(Modifier.width(8.dp)) }
            // One line only, so a long title cannot push the header taller.
            Text(title, Modifier.weight(1f), style = SiType.h2, maxLines = 1)
            headerRight?.invoke()
        }
        content()
    }
}

/**
 * Full-width inset box; accent colors only its border.
 */
@Composable
fun SiWell(accent: Color = Si.lineSoft, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(wellShape).background(Si.well).border(1.dp, accent, wellShape).padding(10.dp),
        content = content,
    )
}

/** Meldungsstreifen im Ton der Meldung; mit onDismiss ein Schließen-Knopf. */
@Composable
fun SiFlash(text: String, tone: Tone, onDismiss: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    // The border uses the tone color at 60% alpha; icon and text use it at full strength.
    val c = toneColor(tone)
    Row(
        modifier.fillMaxWidth().clip(wellShape).background(Si.space2).border(1.dp, c.copy(alpha = 0.6f), wellShape)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Ok shows check, Info shows info, and Danger and Warn both show alert.
        SiIcon(if (tone == Tone.Ok) "check" else if (tone == Tone.Info) "info" else "alert", color = c, size = 16.dp)
        Spacer(Modifier.width(10.dp))
        Text(text, Modifier.weight(1f), style = SiType.body.copy(color = c))
        // The close button appears only when a dismiss callback is given.
        if (onDismiss != null) SiIconButton("close", onDismiss, tint = c, size = 28.dp)
    }
}

/**
 * Small pill: text in the tint, fill at 14% and border at 50% of the same tint.
 */
@Composable
fun SiBadge(text: String, tint: Color = Si.gold) {
    Text(
        text,
        Modifier.clip(RoundedCornerShape(8.dp)).background(tint.copy(alpha = 0.14f))
            .border(1.dp, tint.copy(alpha = 0.5f), RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
        style = SiType.tiny.copy(color = tint),
    )
}

/** Roter Zähler (Navigation); über 99 als „99+". */
@Composable
fun CountBadge(count: Int, modifier: Modifier = Modifier) {
    // The minimum 16dp with a CircleShape keeps one digit round; longer text widens it into a
    // pill. For example, 150 shows "99+".
    Box(
        modifier.defaultMinSize(16.dp, 16.dp).clip(CircleShape).background(Si.alarm).padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center,
    ) { Text(if (count > 99) "99+" else "$count", style = SiType.tiny.copy(color = Color.White, fontSize = 9.5.sp)) }
}

/**
 * Placeholder row for empty lists; the icon falls back to info.
 */
@Composable
fun EmptyNote(text: String, icon: String? = null) {
    Row(
        Modifier.fillMaxWidth().clip(wellShape).background(Si.well).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SiIcon(icon ?: "info", color = Si.faint, size = 16.dp)
        Spacer(Modifier.width(10.dp))
        Text(text, style = SiType.small)
    }
}

/**
 * Label takes the remaining width, so the value sits right-aligned in the number style.
 */
@Composable
fun KeyValue(label: String, value: String, modifier: Modifier = Modifier, color: Color = Si.text) {
    Row(modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), style = SiType.small)
        Text(value, style = SiType.num.copy(fontSize = 13.sp, color = color))
    }
}

/** Fortschrittsbalken; fraction wird auf 0..1 begrenzt. */
@Composable
fun SiProgress(fraction: Float, modifier: Modifier = Modifier, color: Color = Si.gold, height: Dp = 6.dp) {
    // 0f/0f yields NaN, and coerceIn passes NaN through unchanged, so NaN is mapped to 0 first.
    // Then, for example, 1.4 becomes 1 and −0.2 becomes 0.
    val f = if (fraction.isNaN()) 0f else fraction.coerceIn(0f, 1f)
    Box(modifier.fillMaxWidth().height(height).clip(CircleShape).background(Si.steel1.copy(alpha = 0.6f))) {
        // The fill's width is the fraction of the track; the track's clip also rounds the fill's
        // ends.
        Box(Modifier.fillMaxHeight().fillMaxWidth(f).background(color))
    }
}

/** Seitenkopf: Banner-Bild, Eyebrow, Titel, Untertitel, Kennzahlen und Aktionen. */
@Composable
fun BannerHead(
    image: String?,
    eyebrowIcon: String,
    eyebrow: String,
    title: String,
    subtitle: String,
    stats: List<HeadStat> = emptyList(),
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    // Height is at least 140dp and grows with the text or stats inside.
    Box(Modifier.fillMaxWidth().heightIn(min = 140.dp).clip(panelShape).background(Si.space1).border(1.dp, Si.line, panelShape)) {
        // The image is cropped toward its right side, so the part behind the text matters least.
        AssetImage(image, Modifier.matchParentSize(), alignment = Alignment.CenterEnd)
        // The gradient is opaque at the left and transparent at the right, keeping the text
        // readable over the image.
        Box(Modifier.matchParentSize().background(Brush.horizontalGradient(listOf(Si.bg, Si.bg.copy(alpha = 0.75f), Color.Transparent))))
        // Bottom alignment lines up the stats with the lowest text line.
        Row(Modifier.fillMaxWidth().padding(18.dp), verticalAlignment = Alignment.Bottom) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SiIcon(eyebrowIcon, color = Si.gold, size = 13.dp); Spacer(Modifier.width(6.dp))
                    Text(eyebrow, style = SiType.eyebrow)
                }
                Text(title, style = SiType.title)
                Text(subtitle, style = SiType.small)
                if (actions != null) Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), content = actions)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each stat is a small well with icon and label above the value; value and icon
                // share its color.
                for (s in stats) Column(
                    Modifier.clip(wellShape).background(Si.well).border(1.dp, Si.lineSoft, wellShape).padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SiIcon(s.icon, color = s.color, size = 12.dp); Spacer(Modifier.width(5.dp))
                        Text(s.label, style = SiType.label)
                    }
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(s.value, style = SiType.num.copy(fontSize = 18.sp, color = s.color))
                        // An optional extra, such as a unit or suffix, follows the value in tiny
                        // type.
                        s.extra?.let { Text(it, style = SiType.tiny) }
                    }
                }
            }
        }
    }
}

/** Kosten je Ressource (× mult); was der Snapshot nicht deckt, steht rot. */
@Composable
fun CostRow(cost: Map<String, Long>?, snap: ResourceSnapshot?, modifier: Modifier = Modifier, mult: Int = 1) {
    // Resources are drawn in RES_DEFS order, whatever the order of keys in the map.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        for (def in RES_DEFS) {
            // All keys that map to the same resource are summed before scaling. For example,
            // "m"=100 and "metall"=50 with mult 3 gives 450. A null cost counts as empty.
            val need = (cost ?: emptyMap()).filterKeys { resKey(it) == def.key }.values.sum() * mult
            // Resources with no cost are skipped, so a null or empty map draws an empty row.
            if (need <= 0) continue
            // Without a snapshot nothing is marked short. Otherwise the amount is shown red when
            // the stock is below the need.
            val short = snap != null && amount(snap, def.key) < need
            Row(verticalAlignment = Alignment.CenterVertically) {
                SiIcon(def.icon, color = def.color, size = 12.dp); Spacer(Modifier.width(3.dp))
                Text(shortNum(need), style = SiType.tiny.copy(color = if (short) Si.danger else Si.text))
            }
        }
    }
}
