/*
 * Draws icons as Unicode glyphs looked up by name in GLYPHS, sized to a square box instead of
 * using vector images. SiIconButton wraps one in a round, bordered, clickable frame.
 */
package com.zalnoto.imperium.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.theme.Si

/** Icon-Name -> Zeichen. Unbekannte Namen zeigen einen Punkt. */
private val GLYPHS = mapOf(
    "alert" to "⚠", "alliance" to "⚑", "build" to "⚒", "building" to "▦", "chat" to "☰",
    "check" to "✓", "chevron" to "›", "chevron-down" to "▾", "chevron-left" to "‹", "clock" to "◷",
    "close" to "✕", "combat" to "⚔", "defense" to "⛉", "eye" to "◉", "eye-off" to "◌",
    "fleet" to "➤", "galaxy" to "✺", "home" to "⌂", "home-pin" to "⌖", "info" to "ℹ",
    "lock" to "⊠", "logout" to "⇥", "mail" to "✉", "mining" to "⛏", "minus" to "−", "plus" to "+",
    "radar" to "◎", "refresh" to "↻", "reply" to "↩", "res-metall" to "◆", "res-kristall" to "◇",
    "res-tritium" to "●", "research" to "⚗", "satellite" to "⊛", "score" to "♛", "send" to "➜",
    "ship" to "▲", "star" to "★", "trash" to "✖", "upgrade" to "⇑", "user" to "◐", "view-list" to "≡",
)

/**
 * Sizing works in dp: the glyph font is derived from the box size, so the icon scales with it.
 */
@Composable
fun SiIcon(name: String, modifier: Modifier = Modifier, color: Color = Si.muted, size: Dp = 16.dp) {
    // The font is 85% of the box, converted through the current density. For example, 16dp gives
    // 13.6dp as sp. lineHeight equal to fontSize avoids extra line space that would push the glyph
    // off center.
    val fs = with(LocalDensity.current) { (size * 0.85f).toSp() }
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        // An unknown name falls back to a bullet instead of failing.
        Text(GLYPHS[name] ?: "•", style = TextStyle(color = color, fontSize = fs, lineHeight = fs))
    }
}

/**
 * The glyph box is half the button. For example, the default 36dp gives an 18dp icon with about a
 * 15.3sp font. The clip comes before clickable so the ripple stays round.
 */
@Composable
fun SiIconButton(name: String, onClick: () -> Unit, tint: Color = Si.muted, size: Dp = 36.dp) {
    Box(
        Modifier.size(size).clip(CircleShape).border(1.dp, Si.line, CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { SiIcon(name, color = tint, size = size * 0.5f) }
}
