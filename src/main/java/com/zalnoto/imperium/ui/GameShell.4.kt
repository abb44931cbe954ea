package com.zalnoto.imperium.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.ui.components.CountBadge
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.exo2

// Draws one navigation entry with its icon, short label and optional count badge.
@Composable
private fun NavItem(item: NavEntry, active: Boolean, badge: Int, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 1.dp),
    ) {
        // Clip comes before background, border and clickable, so the fill and the touch ripple
        // follow the rounded shape. Padding comes last, so the padded area is still clickable.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(
                    brush =
                        if (active) {
                            Brush.verticalGradient(
                                listOf(Si.gold.copy(alpha = 0.22f), Si.gold.copy(alpha = 0.08f)),
                            )
                        } else {
                            // A fully transparent gradient lets both branches use the same brush
                            // overload of background.
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
                        },
                )
                .border(1.dp, if (active) Si.gold.copy(alpha = 0.55f) else Color.Transparent, shape)
                .clickable(onClick = onClick)
                .padding(top = 5.dp, bottom = 5.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            SiIcon(item.icon, tint = if (active) Si.gold else Si.muted, size = 18.dp)
            Spacer(Modifier.height(2.dp))
            // One line with an ellipsis keeps every item the same height, however long the label
            // is.
            Text(
                item.short,
                color = if (active) Si.text else Si.faint,
                fontSize = 9.5.sp,
                fontFamily = exo2,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The badge shows only for counts above zero. It sits in the outer Box, not the clipped
        // Column, so the rounded clip never cuts it off, and it overlays the top-end corner.
        if (badge > 0) {
            CountBadge(badge, Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 6.dp))
        }
    }
}
