/*
 * Draws the app's standard button. kind picks the background, border and text colors, and small or
 * compact picks the height, padding and icon and text sizes. An empty label gives an icon-only
 * button.
 */
package com.zalnoto.imperium.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType

/**
 * The four color schemes that SiButton maps to (background, border, text).
 */
enum class BtnKind { Primary, Danger, Muted, Ghost }

/** Schaltfläche des Leitsystems; ein leeres Label zeigt nur das Icon. Gesperrt = gedimmt. */
@Composable
fun SiButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: BtnKind = BtnKind.Muted,
    icon: String? = null,
    enabled: Boolean = true,
    compact: Boolean = false,
    small: Boolean = false,
) {
    // (Hintergrund, Rahmen, Schrift) je Art
    val (bg, border, fg) = when (kind) {
        // Primary is the only solid fill; its text uses goldInk for contrast on gold.
        BtnKind.Primary -> Triple(Si.gold, Si.goldHi, Si.goldInk)
        BtnKind.Danger -> Triple(Si.danger.copy(alpha = 0.14f), Si.danger.copy(alpha = 0.6f), Si.danger)
        BtnKind.Muted -> Triple(Si.space2, Si.line, Si.text)
        BtnKind.Ghost -> Triple(Color.Transparent, Si.lineSoft, Si.muted)
    }
    val shape = RoundedCornerShape(10.dp)
    // small takes precedence over compact, so small=true, compact=true gives 30dp.
    val h = if (small) 30.dp else if (compact) 36.dp else 42.dp
    // The minimum width equals the height, so an icon-only button is at least square. Clip comes
    // before background and clickable so that fill and ripple follow the rounded corners. Alpha
    // dims the whole button when disabled.
    Row(
        modifier.defaultMinSize(minWidth = h).height(h).alpha(if (enabled) 1f else 0.45f).clip(shape)
            .background(bg).border(1.dp, border, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = if (label.isEmpty()) 8.dp else if (small) 10.dp else 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon takes the text color fg, so it matches the button kind.
        if (icon != null) SiIcon(icon, color = fg, size = if (small) 13.dp else 15.dp)
        if (label.isNotEmpty()) Text(label, maxLines = 1, style = SiType.button.copy(color = fg, fontSize = if (small) 11.sp else 12.5.sp))
    }
}
