package com.zalnoto.imperium.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si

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
 * Mine id -> (label, short key, colour). Ids not listed here have no entry, so lookups return
 * null.
 */
private val MINE_META: Map<String, Triple<String, String, Color>> = mapOf(
    "metallmine" to Triple("Metallmine", "m", Si.Metall),
    "kristallmine" to Triple("Kristallmine", "k", Si.Kristall),
    "tritium_synthetisierer" to Triple("Tritium-Synthetisierer", "t", Si.Tritium),
)

/**
 * Full-size vertically scrolling column. Children start-aligned with 14dp gaps between them.
 */
@Composable
internal fun ScreenScroll(content: @Composable ColumnScope.() -> Unit) {
    // padding comes after verticalScroll, so the 16dp inset lies inside the scrolled content and
    // scrolls with it instead of framing a fixed viewport.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}
