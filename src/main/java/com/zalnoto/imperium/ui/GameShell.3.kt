package com.zalnoto.imperium.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.GameNav
import com.zalnoto.imperium.vm.GameUiState

@Composable
internal fun NavRail(state: GameUiState, onSelect: (String) -> Unit, onLogout: () -> Unit) {
    // Fixed 84dp rail. Only the middle column takes weight 1f and scrolls, so the logo and logout
    // button stay pinned at top and bottom however many items there are.
    Column(
        modifier = Modifier
            .width(84.dp)
            .fillMaxHeight()
            .background(
                Brush.horizontalGradient(listOf(Color(0xF2070D1A), Color(0xE60B1426)))
            )
            .drawBehind { navRailBackdrop() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Logo
        Box(Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.Center) {
            // Clipping comes before background so the fill follows the rounded shape; the border
            // uses the same 10dp radius to line up with it.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Si.bg)
                    .border(1.dp, Si.gold.copy(alpha = 0.6f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                SiIcon("galaxy", color = Si.gold, size = 20.dp)
            }
        }

        // Scrollable items
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Starts empty so no separator is drawn before the first group. A separator appears
            // each time the group changes, so items of one group must be adjacent in NAV or the
            // group gets split by extra lines.
            var lastGroup = ""
            NAV.forEach { item ->
                if (item.group != lastGroup) {
                    if (lastGroup.isNotEmpty()) {
                        // Group separator
                        Box(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 3.dp)
                            .height(1.dp).background(Si.lineSoft))
                    }
                    lastGroup = item.group
                }
                // find may return null, in which case a null badge key is passed on.
                val badge = GameNav.badgeCount(state.badges, GameNav.find(item.key)?.badgeKey)
                if (item.key == "warptunnel") {
                    // Read but not added to the badge
                    state.badges?.enemy_tunnel_build_count
                }
                // Keying remember on onSelect and item keeps the same click lambda across
                // recompositions until either changes.
                NavItem(
                    item    = item,
                    active  = item.key == state.selectedNavKey,
                    badge   = badge,
                    onClick = remember(onSelect, item) { { onSelect(item.key) } },
                )
            }
        }

        // Logout
        Box(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 6.dp), contentAlignment = Alignment.Center) {
            SiIconButton("logout", onClick = onLogout, size = 34.dp)
        }
    }
}
