package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.rememberNowSec
import com.zalnoto.imperium.ui.components.rememberRemaining
import com.zalnoto.imperium.ui.components.toneOf

@Composable
fun <T> TileGrid(
    items: List<T>,
    minWidth: Dp = 220.dp,
    gap: Dp = 12.dp,
    tile: @Composable (T) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // n tiles need n*minWidth + (n-1)*gap, so adding one gap to both sides counts whole
        // columns; 700dp wide gives 712/232 = 3 columns, never fewer than 1.
        val cols = maxOf(1, ((maxWidth + gap).value / (minWidth + gap).value).toInt())
        // Tiles widen to fill the row: (700 - 24) / 3 ≈ 225.3dp.
        val w = (maxWidth - gap * (cols - 1)) / cols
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

@Composable
fun FlashFor(msg: String?, onDismiss: () -> Unit) {
    if (msg != null) SiFlash(msg, tone = toneOf(msg), onDismiss = onDismiss)
}

/** Live remaining seconds for a queue item (uses f_unix when present). */
@Composable
fun queueRemaining(q: QueueInfo): Long {
    val now = rememberNowSec()
    // A null remaining_sec counts down from 0.
    val byRemaining = rememberRemaining(q.remaining_sec ?: 0, q.id)
    // An f_unix deadline wins over the countdown and is clamped so a past deadline shows 0.
    return if (q.f_unix != null) (q.f_unix - now).coerceAtLeast(0) else byRemaining
}
