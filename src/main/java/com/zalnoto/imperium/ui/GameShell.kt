package com.zalnoto.imperium.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalnoto.imperium.ui.components.ConfirmDialog
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.screens.GalaxyDialogs
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameUiState
import kotlinx.coroutines.delay

val NAV = listOf(
    // Allgemein
    NavEntry("com", "Com Center", "Com", "radar", "Allgemein"),
    NavEntry("myspace", "Space Mining", "Mining", "mining", "Allgemein"),
    NavEntry("werft", "Werft", "Werft", "ship", "Allgemein"),
    // Ausbau
    NavEntry("gebaeude", "Gebäude", "Gebäude", "building", "Ausbau"),
    NavEntry("forschung", "Forschung", "Forschung", "research", "Ausbau"),
    NavEntry("verteidigung", "Verteidigung", "Abwehr", "defense", "Ausbau"),
    // Navigation
    NavEntry("galaxy", "Galaxie-Karte", "Galaxie", "galaxy", "Navigation"),
    NavEntry("expedition", "Expeditions-Kommando", "Expedition", "satellite", "Navigation"),
    NavEntry("warptunnel", "Warptunnel", "Tunnel", "fleet", "Navigation"),
    // Kommunikation
    NavEntry("chat", "Subraum-Funk", "Funk", "chat", "Kommunikation"),
    NavEntry("mail", "Mails", "Mails", "mail", "Kommunikation"),
    NavEntry("alliance", "Allianz", "Allianz", "alliance", "Kommunikation"),
    // Datafeed
    NavEntry("score", "Scoreboard", "Rang", "score", "Datafeed"),
    NavEntry("combat_sim", "Kampf-Simulator", "Simulator", "combat", "Datafeed"),
)

// ── Shell ────────────────────────────────────────────────────────────────────
@Composable fun GameShell(vm: AppViewModel) {
    val state by vm.game.collectAsState()
    // Logout-Bestätigung
    var confirmLogout by remember { mutableStateOf(false) }
    // Box draws its children in order, so the overlays added after the Row sit on top of the
    // panels and toasts.
    Box(Modifier.fillMaxSize().background(Si.bg0)) {
        // Fullbleed-Sternenfeld unter allen Panels.
        Starfield(Modifier.fillMaxSize())
        // Cutout-Inset für die gesamte App.
        Row(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.displayCutout)) {
            NavRail(state, { vm.selectNav(it) }, { confirmLogout = true })
            Column(Modifier.weight(1f).fillMaxHeight()) {
                TopBar(state, { vm.setPlanetDrawerOpen(true) }, vm::refreshScreen)
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // Crossfade keeps the outgoing slot composed during the fade, but ScreenHost
                    // renders from the current state rather than navKey. Without this guard the
                    // fade would show two copies of the new screen, so the old slot stays empty
                    // instead.
                    Crossfade(targetState = state.selectedNavKey, label = "screen") { navKey ->
                        if (navKey == state.selectedNavKey) ScreenHost(state, vm)
                    }
                    // Toasts: Fehler hat Vorrang vor Hinweis; Hinweise schließen nach 3,5 s selbst.
                    val err = state.error
                    val notice = state.notice
                    // An error hides the notice but does not clear it. The notice reappears after
                    // dismissError.
                    if (err != null) {
                        SiFlash(err, Tone.Danger, onDismiss = vm::dismissError,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).width(560.dp))
                    } else if (notice != null) {
                        // Keyed on the notice, so a new notice cancels the running timer and
                        // starts a fresh 3.5 s. Setting an equal notice again does not restart it.
                        // While an error is shown this effect leaves composition, so the timer
                        // restarts in full once the error is dismissed.
                        LaunchedEffect(notice) { delay(3500); vm.dismissNotice() }
                        SiFlash(notice, Tone.Ok, onDismiss = vm::dismissNotice,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).width(560.dp))
                    }
                }
            }
        }
        // Overlays zuletzt zeichnen: liegen über der gesamten App.
        PlanetDrawer(state, { vm.setPlanetDrawerOpen(false) }, vm::switchPlanet, vm::reorderPlanet)
        // Galaxie-Aktionsdialoge.
        GalaxyDialogs(state, vm)
        // Abmelden-Bestätigung.
        if (confirmLogout) {
            // The flag is cleared before logout so the dialog cannot stay open while the logout
            // runs.
            ConfirmDialog("Abmelden?",
                "Du wirst aus dem Command Center abgemeldet. Laufende Aufträge gehen nicht verloren.",
                primaryLabel = "Abmelden",
                onConfirm = { confirmLogout = false; vm.logout() },
                onDismiss = { confirmLogout = false },
                danger = true,
            )
        }
    }
}
