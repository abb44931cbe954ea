/*
 * Builds the event-card section as a composable lambda in column scope. Each entry of
 * state.event_cards becomes a tile in a grid of 150 dp cells with 8 dp gaps. A tile's colours and
 * subtitle depend on whether the card is active, and a tap routes through the view model to mail
 * or to another page.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.ui.components.SiBadge
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.AppViewModel

/**
 * The caller's `now` is read only for the countdown, so the tiles' remaining time is as fresh as
 * the `now` passed in.
 */
internal fun EventCardsPanel(state: ComState, now: Long, vm: AppViewModel): @Composable ColumnScope.() -> Unit = {
    TileGrid(state.event_cards, 150.dp, 8.dp) { c ->
        val remMs = c.end_ts?.let { maxOf(0L, it - now) }
        // remMs above is end_ts minus now, clamped at zero. For example, end_ts 90000 and now
        // 30000 give 60000 ms, and a past end time gives 0 rather than a negative value. It is
        // null when the card has no end time.
        val isActive = c.active
        // One accent colour serves the icon, so active and idle tiles differ in icon as well as in
        // fill and border.
        val accent = if (isActive) Si.gold else Si.faint
        Column(
            Modifier.fillMaxWidth()
                .clip(wellShape)
                .background(if (isActive) Si.gold.copy(alpha = 0.10f) else Si.well)
                .border(
                    1.dp,
                    if (isActive) Si.gold.copy(alpha = 0.5f) else Si.lineSoft,
                    wellShape,
                )
                .clickable {
                    // These event keys open a message to the department on tap; a tile with any other
                    // key opens its page (EVENT_NAV), or does nothing when it has none.
                    when (c.key) {
                        "alien_visit" -> { vm.setMailComposeReceiver("dip"); vm.selectNav("mail") }
                        "eclipse", "starstorm", "meteorite_shower" -> { vm.setMailComposeReceiver("science"); vm.selectNav("mail") }
                        else -> EventNavAction(c, vm)()
                    }
                }
                .padding(10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A key missing from EVENT_ICON falls back to the "info" icon.
                SiIcon(EVENT_ICON[c.key] ?: "info", color = accent, size = 16.dp)
                Spacer(Modifier.width(8.dp))
                // Weight 1 gives the title the leftover width, which keeps the badge at the right
                // edge.
                Text(c.title, style = SiType.body.copy(fontSize = 13.sp), modifier = Modifier.weight(1f), maxLines = 1)
                // The badge appears only for a positive extra_count.
                if (c.extra_count > 0) SiBadge("+${c.extra_count}", Si.gold)
            }
            Spacer(Modifier.height(4.dp))
            // An idle tile shows "Leerlauf" even if it has an end time. An active tile shows its
            // label, or "Läuft", and adds the remaining duration when an end time exists.
            val sub = when {
                !isActive -> "Leerlauf"
                remMs != null -> "${c.label ?: "Läuft"} · ${dur(remMs)}"
                else -> c.label ?: "Läuft"
            }
            Text(
                sub,
                maxLines = 1,
                style = SiType.small.copy(color = if (isActive) Si.text.copy(alpha = 0.85f) else Si.faint),
            )
        }
    }
}
