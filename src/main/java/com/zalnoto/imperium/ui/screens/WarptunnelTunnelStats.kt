/*
 * Shows the tunnel preview as key/value pairs: distance and build time side by side, then the
 * fleet route through the tunnel, with a dash for any missing value.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.ui.components.KeyValue
import com.zalnoto.imperium.ui.components.dur
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.theme.Si

import kotlin.math.roundToInt

@Composable
internal fun ColumnScope.TunnelStats(previewDistance: Int?, isStartHub: Boolean, buildSeconds: Int?) {
    Row {
        KeyValue("Entfernung", (previewDistance?.let { nf(it) }) ?: "–", Modifier.weight(1f))
        KeyValue("Bauzeit", (buildSeconds?.let { dur(it) }) ?: "–", Modifier.weight(1f))
    }
    Spacer(Modifier.height(6.dp))
    // The shown route is the distance times 0.25, rounded to the nearest whole number, so 1002
    // gives 250.5, which rounds to "251 statt 1002".
    KeyValue(
        label = "Flottenstrecke durch den Tunnel",
        value = when {
            // fleets travel a quarter of the direct distance through the tunnel
            previewDistance != null -> "${nf((previewDistance * 0.25).roundToInt())} statt ${nf(previewDistance)}"
            // A known distance takes priority; only without one does a start hub show "Ziel =
            // Start" instead of a dash.
            isStartHub -> "Ziel = Start"
            else -> "–"
        },
        color = Si.ok
    )
}
