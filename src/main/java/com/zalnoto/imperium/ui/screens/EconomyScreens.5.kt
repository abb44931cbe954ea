package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

@Composable
fun BusyHint(text: String) {
    // Clipping before the background keeps the fill inside the rounded corners; the border reuses
    // the same 10dp shape to match.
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

fun clockOf(unix: Long): String {
    // Takes epoch seconds, not milliseconds, shown in the device's current zone; values outside
    // Instant's range throw.
    val zdt = java.time.Instant.ofEpochSecond(unix).atZone(java.time.ZoneId.systemDefault())
    // 24-hour clock with the date dropped: 3661 seconds in a UTC zone gives "01:01".
    return zdt.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))
}
