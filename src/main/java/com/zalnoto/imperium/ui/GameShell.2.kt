package com.zalnoto.imperium.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.screens.ChatScreen
import com.zalnoto.imperium.ui.screens.ComScreen
import com.zalnoto.imperium.ui.screens.CombatSimScreen
import com.zalnoto.imperium.ui.screens.AllianceScreen
import com.zalnoto.imperium.ui.screens.BuildingsScreen
import com.zalnoto.imperium.ui.screens.DefenseScreen
import com.zalnoto.imperium.ui.screens.ExpeditionScreen
import com.zalnoto.imperium.ui.screens.GalaxyScreen
import com.zalnoto.imperium.ui.screens.MailScreen
import com.zalnoto.imperium.ui.screens.MiningScreen
import com.zalnoto.imperium.ui.screens.ResearchScreen
import com.zalnoto.imperium.ui.screens.ScoreScreen
import com.zalnoto.imperium.ui.screens.ShipyardScreen
import com.zalnoto.imperium.ui.screens.WarptunnelScreen
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import com.zalnoto.imperium.vm.ScreenContent

// Picks the screen composable that matches the current screen content.
@Composable
private fun ScreenHost(state: GameUiState, vm: AppViewModel) {
    // Each screen gets the whole GameUiState and the view model besides its own data. CombatSim is
    // the one branch that receives the content object itself, not content.data. A new
    // ScreenContent case needs its own branch here before it can be drawn.
    when (val content = state.screenContent) {
        is ScreenContent.Com          -> ComScreen(content.data, state, vm)
        is ScreenContent.Mining       -> MiningScreen(content.data, state, vm)
        is ScreenContent.Buildings    -> BuildingsScreen(content.data, state, vm)
        is ScreenContent.Research     -> ResearchScreen(content.data, state, vm)
        is ScreenContent.Shipyard     -> ShipyardScreen(content.data, state, vm)
        is ScreenContent.Defense      -> DefenseScreen(content.data, state, vm)
        is ScreenContent.Galaxy       -> GalaxyScreen(content.data, state, vm)
        is ScreenContent.Warptunnel   -> WarptunnelScreen(content.data, state, vm)
        is ScreenContent.Expedition   -> ExpeditionScreen(content.data, state, vm)
        is ScreenContent.Chat         -> ChatScreen(content.data, state, vm)
        is ScreenContent.Mail         -> MailScreen(content.data, state, vm)
        is ScreenContent.Alliance     -> AllianceScreen(content.data, state, vm)
        is ScreenContent.Scoreboard   -> ScoreScreen(content.data, state, vm)
        is ScreenContent.CombatSim    -> CombatSimScreen(content, state, vm)
        is ScreenContent.Loading,
        is ScreenContent.Placeholder  -> LoadingPane()
    }
}

/**
 * Shown for both Loading and Placeholder content, so a placeholder looks the same as a pending
 * load.
 */
@Composable
fun LoadingPane() {
    // fillMaxSize lets the spinner sit in the middle of whatever space the host gives, not at the
    // top corner.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The indicator is fixed at 32dp with a 2dp stroke, so it keeps that size on every screen.
        CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Si.gold, strokeWidth = 2.dp)
    }
}
