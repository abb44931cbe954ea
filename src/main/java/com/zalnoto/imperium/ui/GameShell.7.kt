package com.zalnoto.imperium.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.vm.GameUiState

@Composable
private fun PlanetDrawer(
    state: GameUiState,
    onClose: () -> Unit,
    onSelect: (Int) -> Unit,
    onReorder: (Int, String) -> Unit,
) {
    val open = state.planetDrawerOpen
    // Scrim and drawer animate separately, so the scrim fades while the drawer slides; the scrim
    // is composed first and sits beneath the drawer.
    AnimatedVisibility(visible = open, enter = fadeIn(),
        exit = fadeOut()) {
        // A tap anywhere outside the drawer closes it, with no ripple, and the tap never reaches
        // the content underneath.
        Box(Modifier.fillMaxSize().background(Color(0x99000000))
            .clickable(indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClose))
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        // The drawer slides in from and out to the right edge.
        AnimatedVisibility(visible = open, enter = slideInHorizontally(initialOffsetX = { it }),
            exit = slideOutHorizontally(targetOffsetX = { it })) {
            // The background comes before the cutout inset and padding, so the panel colour fills
            // under a display cutout while the content stays clear of it.
            Column(
                Modifier.width(340.dp).fillMaxHeight()
                    .background(Si.space1)
                    .drawBehind {
                        // A 1dp line at x = 0 marks the drawer's left edge, drawn behind the
                        // content.
                        drawLine(Color(0x33FFFFFF), Offset(0f, 0f), Offset(0f, size.height), 1.dp.toPx())
                    }
                    .windowInsetsPadding(WindowInsets.displayCutout)
                    .padding(14.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("DEINE PLANETEN", style = SiType.h2,
                        modifier = Modifier.weight(1f))
                    SiIconButton("close", onClose, size = 32.dp)
                }
                Spacer(Modifier.height(10.dp))
                // Null planets yields an empty list; sortedBy is stable, so equal order values
                // keep their incoming sequence.
                val planets = state.planets?.planets.orEmpty()
                    .sortedBy { it.order }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    planetListContent(planets, onSelect, onReorder)
                }
            }
        }
    }
}
