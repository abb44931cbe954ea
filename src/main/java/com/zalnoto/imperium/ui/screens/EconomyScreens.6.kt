package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.ui.components.AssetImage
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

// Shows the first queue entry as a full card, then the remaining entries with
// consecutive entries of the same type merged into one row.
@Composable
fun QueueListCard(list: List<QueueInfo>, kind: String, image: (String) -> String) {
    val head = list.firstOrNull() ?: return
    QueueCard(
        title = "${nf(head.anzahl ?: 1)} × ${head.typ ?: ""}",
        subtitle = head.f_unix?.let { "$kind · fertig um ${clockOf(it)}" } ?: kind,
        image = image(head.typ ?: ""),
        q = head,
        accent = Si.info,
    )
    val rest = list.drop(1)
    // With a single entry, only the head card is shown and the queue panel is skipped.
    if (rest.isEmpty()) return
    data class Group(val typ: String, val anzahl: Int, val end: Long?)
    val groups = mutableListOf<Group>()
    for (q in rest) {
        val last = groups.lastOrNull()
        /**
         * Entries with no type are treated as an empty type, so neighbouring untyped entries merge
         * with each other.
         */
        if (last != null && last.typ == (q.typ ?: "")) {
            // Only adjacent runs merge. The counts add up, with a missing count taken as 1, and
            // the end moves to the latest entry that has a time. For example, A×2 (ends 10:00)
            // followed by A×3 (no time) becomes A×5 ending 10:00.
            groups[groups.lastIndex] = last.copy(anzahl = last.anzahl + (q.anzahl ?: 1), end = q.f_unix ?: last.end)
        } else groups.add(Group(q.typ ?: "", q.anzahl ?: 1, q.f_unix))
    }
    // This includes the head. If no entry has a finish time, the "alles fertig" suffix is left
    // out.
    val endAll = list.mapNotNull { it.f_unix }.maxOrNull()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Si.panel)
            .border(1.dp, Si.lineSoft, RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("WARTESCHLANGE", style = SiType.eyebrow.copy(color = Si.info), modifier = Modifier.weight(1f))
            Text(
                "${rest.size} weitere${if (rest.size == 1) "r Auftrag" else " Aufträge"}" +
                    (endAll?.let { " · alles fertig um ${clockOf(it)}" } ?: ""),
                style = SiType.small,
            )
        }
        groups.forEachIndexed { gi, g ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Numbering starts at 2 because the head card is number 1. Numbers count groups,
                // not entries.
                Text("${gi + 2}.", style = SiType.tiny, modifier = Modifier.width(22.dp))
                Box(Modifier.size(34.dp).clip(wellShape).background(Si.space0), contentAlignment = Alignment.TopStart) {
                    AssetImage(path = image(g.typ), modifier = Modifier.fillMaxSize())
                }
                Spacer(Modifier.width(10.dp))
                Text("${nf(g.anzahl)} × ${g.typ}", style = SiType.body, modifier = Modifier.weight(1f))
                g.end?.let { Text("fertig ${clockOf(it)}", style = SiType.small) }
            }
        }
    }
}
