/*
 * Shows the planet's tunnels as a grid of cards, with a note above the grid when there are none.
 */
package com.zalnoto.imperium.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.zalnoto.imperium.data.WarptunnelLink
import com.zalnoto.imperium.data.WarptunnelsState
import com.zalnoto.imperium.ui.components.EmptyNote
import com.zalnoto.imperium.vm.AppViewModel

@Composable
internal fun WarptunnelTunnelListContent(
    tunnels: List<Pair<Spoke, WarptunnelLink>>,
    state: WarptunnelsState,
    model: AppViewModel,
    dismantle: MutableState<WarptunnelLink?>,
) {
    if (tunnels.isEmpty()) {
        // An empty list while slots are still in use gets a different note from a planet with no
        // tunnels at all. Any used count above zero picks the first text.
        EmptyNote(
            if (state.tunnel_slots_used > 0) {
                "Ein Tunnelplatz ist belegt, aber der Tunnel ist nicht sichtbar – vermutlich existiert der Zielplanet nicht mehr."
            } else {
                "Noch keine Tunnel an diesem Planeten."
            },
            icon = "fleet",
        )
    }
    // The grid is composed even when the list is empty.
    TileGrid(tunnels, minWidth = 300.dp) { WarptunnelTunnelCardContent(model, dismantle, it) }
}
