/*
 * Builds the main in-game screen: a left navigation rail, a top bar with resources, the active
 * game screen, toasts, and overlays for the planet drawer, galaxy dialogs and logout confirmation.
 * GameShell collects the view model's game state once and passes that snapshot down. Every child
 * only draws that state and reports clicks back through view-model calls such as selectNav,
 * switchPlanet, reorderPlanet and refreshScreen. The order of children inside the root Box decides
 * stacking: the starfield is at the bottom, the rail and content sit above it, and the overlays
 * come last so they cover everything. Starfield and coordLabel are public helpers and are not tied
 * to the shell's state.
 */
package com.zalnoto.imperium.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalnoto.imperium.data.PlanetSummary
import com.zalnoto.imperium.ui.components.ConfirmDialog
import com.zalnoto.imperium.ui.components.CountBadge
import com.zalnoto.imperium.ui.components.PlanetOrb
import com.zalnoto.imperium.ui.components.RES_DEFS
import com.zalnoto.imperium.ui.components.SiFlash
import com.zalnoto.imperium.ui.components.SiIcon
import com.zalnoto.imperium.ui.components.SiIconButton
import com.zalnoto.imperium.ui.components.Tone
import com.zalnoto.imperium.ui.components.amount
import com.zalnoto.imperium.ui.components.nf
import com.zalnoto.imperium.ui.components.wellShape
import com.zalnoto.imperium.ui.components.shortNum
import com.zalnoto.imperium.ui.screens.AllianceScreen
import com.zalnoto.imperium.ui.screens.BuildingsScreen
import com.zalnoto.imperium.ui.screens.ChatScreen
import com.zalnoto.imperium.ui.screens.ComScreen
import com.zalnoto.imperium.ui.screens.CombatSimScreen
import com.zalnoto.imperium.ui.screens.DefenseScreen
import com.zalnoto.imperium.ui.screens.ExpeditionScreen
import com.zalnoto.imperium.ui.screens.GalaxyDialogs
import com.zalnoto.imperium.ui.screens.GalaxyScreen
import com.zalnoto.imperium.ui.screens.MailScreen
import com.zalnoto.imperium.ui.screens.MiningScreen
import com.zalnoto.imperium.ui.screens.ResearchScreen
import com.zalnoto.imperium.ui.screens.ScoreScreen
import com.zalnoto.imperium.ui.screens.ShipyardScreen
import com.zalnoto.imperium.ui.screens.WarptunnelScreen
import com.zalnoto.imperium.ui.theme.Si
import com.zalnoto.imperium.ui.theme.SiType
import com.zalnoto.imperium.ui.theme.exo2
import com.zalnoto.imperium.vm.AppViewModel
import com.zalnoto.imperium.vm.GameNav
import com.zalnoto.imperium.vm.GameUiState
import com.zalnoto.imperium.vm.ScreenContent
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.delay

/**
 * The order of entries matters: NavRail draws a separator each time the group (the last field)
 * changes between neighbours, so each group's entries must stay together. The key (the first
 * field) is compared with state.selectedNavKey, passed to selectNav and looked up with
 * GameNav.find for the badge; the short label and icon name are what the rail shows.
 */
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
    // Every child below reads this one snapshot, so within a single composition the rail, top bar,
    // screen and overlays all show the same state.
    val state by vm.game.collectAsState()
    // Logout-Bestätigung
    var confirmLogout by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize().background(Si.bg0)) {
        // Fullbleed-Sternenfeld unter allen Panels.
        Starfield(Modifier.fillMaxSize())
        // Cutout-Inset für die gesamte App.
        Row(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.displayCutout)) {
            // Selecting an entry goes straight to the view model, but logout only sets the local
            // flag, so the ConfirmDialog below must confirm it before vm.logout runs.
            NavRail(state, { vm.selectNav(it) }, { confirmLogout = true })
            Column(Modifier.weight(1f).fillMaxHeight()) {
                // Tapping the planet selector opens the drawer by changing view-model state
                // instead of local state; PlanetDrawer reads state.planetDrawerOpen to show
                // itself.
                TopBar(state, { vm.setPlanetDrawerOpen(true) }, vm::refreshScreen)
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // ScreenHost chooses its screen from state.screenContent, not from navKey.
                    // Drawing it only in the slot whose key equals the current selection keeps the
                    // fading-out slot from showing the new content a second time; that slot fades
                    // out empty.
                    Crossfade(targetState = state.selectedNavKey, label = "screen") { navKey ->
                        if (navKey == state.selectedNavKey) ScreenHost(state, vm)
                    }
                    // Toasts: Fehler hat Vorrang vor Hinweis; Hinweise schließen nach 3,5 s selbst.
                    val err = state.error
                    // Both toasts are aligned to the bottom centre of the content box, so they
                    // never cover the rail or the top bar.
                    val notice = state.notice
                    // While an error is set the notice branch is not composed at all, so its timer
                    // is not running; the notice shows again only after the error is dismissed.
                    if (err != null) {
                        SiFlash(err, Tone.Danger, onDismiss = vm::dismissError,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).width(560.dp))
                    } else if (notice != null) {
                        // Keyed on the notice value: a new notice restarts the 3.5 s timer, and
                        // leaving composition cancels it. A notice that arrives, for example, 2 s
                        // into an old one therefore gets its own full 3.5 s.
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
            // Both buttons clear the local flag first, so the dialog closes whether or not logout
            // goes on. Only onConfirm calls vm.logout.
            ConfirmDialog("Abmelden?",
                "Du wirst aus dem Command Center abgemeldet. Laufende Aufträge gehen nicht verloren.",
                confirmLabel = "Abmelden",
                onConfirm = { confirmLogout = false; vm.logout() },
                onDismiss = { confirmLogout = false },
                danger = true,
            )
        }
    }
}

// Picks the screen composable that matches the current screen content.
@Composable
private fun ScreenHost(state: GameUiState, vm: AppViewModel) {
    // The when covers every ScreenContent subtype. Most screens get content.data, but
    // CombatSimScreen gets the whole content object. Loading and Placeholder both fall through to
    // the same spinner.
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

@Composable
fun LoadingPane() {
    // Fills the area it is given and centres a small gold spinner; it is used whenever the screen
    // content has not been loaded yet.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(32.dp), color = Si.gold, strokeWidth = 2.dp)
    }
}

@Composable
internal fun NavRail(state: GameUiState, onSelect: (String) -> Unit, onLogout: () -> Unit) {
    // The rail has a fixed width of 84 dp, so the content column beside it gets all the remaining
    // width through its weight. The divider is drawn with drawBehind, so it takes up no layout
    // space.
    Column(
        modifier = Modifier
            .width(84.dp)
            .fillMaxHeight()
            .background(
                Brush.horizontalGradient(listOf(Color(0xF2070D1A), Color(0xE60B1426)))
            )
            .drawBehind { NavRailDivider() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Logo
        Box(Modifier.fillMaxWidth().height(54.dp), contentAlignment = Alignment.Center) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Si.bg)
                    .border(1.dp, Si.gold.copy(alpha = 0.6f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Logo tile with the galaxy icon in a bordered rounded square; it takes no input.
                SiIcon("galaxy", color = Si.gold, size = 20.dp)
            }
        }

        // Scrollable items
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Starts empty so no separator comes before the first group. With the current NAV this
            // gives four separators between the five groups.
            var lastGroup = ""
            NAV.forEach { item ->
                if (item.group != lastGroup) {
                    // Only a change from a group that was already set draws a line. For example,
                    // going from Allgemein to Ausbau draws one, but the first entry, com, draws
                    // none.
                    if (lastGroup.isNotEmpty()) {
                        // Group separator
                        Box(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 3.dp)
                            .height(1.dp).background(Si.lineSoft))
                    }
                    lastGroup = item.group
                }
                // The badge key comes from GameNav's entry for this key, not from NavEntry. When
                // GameNav.find returns null, badgeCount gets a null key.
                val badge = GameNav.badgeCount(state.badges, GameNav.find(item.key)?.badgeKey)
                if (item.key == "warptunnel") {
                    // Read but not added to the badge
                    state.badges?.enemy_tunnel_build_count
                }
                // onClick is remembered, keyed on onSelect and item, so the same lambda is passed
                // again as long as both stay unchanged.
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

// Draws one navigation entry with its icon, short label and optional count badge.
@Composable
private fun NavItem(item: NavEntry, active: Boolean, badge: Int, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 1.dp),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(
                    brush =
                        if (active) {
                            // Only the active entry gets a gold gradient and gold border. Inactive
                            // entries use transparent colours, which keeps the same modifier chain
                            // and border width, so the layout does not shift when the selection
                            // changes.
                            Brush.verticalGradient(
                                listOf(Si.gold.copy(alpha = 0.22f), Si.gold.copy(alpha = 0.08f)),
                            )
                        } else {
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
                        },
                )
                .border(1.dp, if (active) Si.gold.copy(alpha = 0.55f) else Color.Transparent, shape)
                .clickable(onClick = onClick)
                .padding(top = 5.dp, bottom = 5.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Active entries show a gold icon and plain text colour, inactive ones muted and faint
            // colours. The 9.5 sp label is cut with an ellipsis after one line so that long short
            // labels fit the 84 dp rail.
            SiIcon(item.icon, color = if (active) Si.gold else Si.muted, size = 18.dp)
            Spacer(Modifier.height(2.dp))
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
        // Zero or less hides the badge entirely. It is drawn as a second child of the outer Box,
        // so it overlaps the top-right corner of the entry instead of pushing the content down.
        if (badge > 0) {
            CountBadge(badge, Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 6.dp))
        }
    }
}

/* =====================================================================
 *  GAME SHELL — top resource bar
 * ===================================================================== */

@Composable
private fun TopBar(state: GameUiState, onPlanets: () -> Unit, onRefresh: () -> Unit) {
    // cur is the current planet from the planet list, and live is the optional live snapshot. The
    // resource fields prefer live and fall back to cur's stored values.
    val planets = state.planets
    val cur = planets?.current_planet
    val live = state.planetSnapshot

    Row(
        Modifier.fillMaxWidth().height(54.dp).background(
            Brush.verticalGradient(listOf(Color(0xF0070D1A), Color(0xD90B1426)))
        ).drawBehind(TopBarDivider).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Planet selector
        Row(
            Modifier.clip(RoundedCornerShape(12.dp)).background(Si.well)
                .border(1.dp, Si.line, RoundedCornerShape(12.dp))
                .clickable(onClick = onPlanets).padding(start = 4.dp, top = 4.dp, end = 10.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no current planet, id 0 is passed to the orb and the name shows a single
            // ellipsis character until the planet data arrives.
            PlanetOrb(cur?.id ?: 0, 34.dp, ring = 1.5.dp)
            Spacer(Modifier.width(8.dp))
            Column {
                Text(cur?.name ?: "\u2026", maxLines = 1, style = SiType.body.copy(fontSize = 14.sp, fontFamily = exo2))
                // coordLabel turns its second argument into a letter and clamps it to A..Z. Here
                // the system becomes the letter: galaxy 4, system 3, position 7 gives "C:4:7", and
                // a system of 0 or 30 gives 'A' or 'Z'.
                Text(cur?.let { coordLabel(it.galaxy, it.system, it.position) } ?: "", style = SiType.tiny)
            }
            Spacer(Modifier.width(6.dp))
            // The planet count shows only when there are at least two planets; with one or no list
            // nothing is drawn.
            planets?.planets?.let { if (it.size > 1) Text("${it.size}", style = SiType.tiny.copy(color = Si.gold)) }
            SiIcon("chevron-down", color = Si.muted, size = 14.dp)
        }

        Spacer(Modifier.width(14.dp))

        // Resources; without a live snapshot the planet's stored amounts are shown
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            for (def in RES_DEFS) {
                // Without a live snapshot the key picks the stored field. Any key other than
                // metall or kristall reads tritium, and a missing planet gives 0. For example,
                // metall 12345.7 with no snapshot is converted with toLong to 12345 before
                // shortNum formats it.
                val v = if (live != null) amount(live, def.key) else when (def.key) {
                    "metall" -> cur?.metall?.toLong() ?: 0L
                    "kristall" -> cur?.kristall?.toLong() ?: 0L
                    else -> cur?.tritium?.toLong() ?: 0L
                }
                ResPill(def.icon, def.label, shortNum(v), def.color, Modifier.weight(1f))
            }
            // Free drones come from the snapshot when there is one; otherwise they are owned
            // drones minus drones in use. For example, 12 drones with 5 in use shows 7, and no
            // planet at all shows 0.
            val drones = live?.freie_drohnen ?: (cur?.let { it.drohne - it.drohnen_im_einsatz } ?: 0)
            ResPill("satellite", "Drohnen", nf(drones), Si.energie, Modifier.weight(0.9f))
        }

        Spacer(Modifier.width(10.dp))
        // Alert + user
        val alerts = (state.badges?.com_incoming_attack_count ?: 0) + (state.badges?.com_incoming_fwarn_count ?: 0)
        // alerts is the sum of incoming attacks and incoming fleet warnings, where a missing badge
        // set counts as 0. The pill appears only when that sum is above 0.
        if (alerts > 0) {
            Row(
                Modifier.clip(RoundedCornerShape(999.dp)).background(Si.alarm.copy(alpha = 0.16f))
                    .border(1.dp, Si.alarm.copy(alpha = 0.7f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically
            ) {
                SiIcon("alert", color = Si.alarm, size = 14.dp)
                Spacer(Modifier.width(5.dp))
                // The plural ending depends only on the count: 1 gives "1 Angriff", while 2 or
                // more gives for example "3 Angriffe".
                Text("$alerts Angriff${if (alerts == 1) "" else "e"}", style = SiType.tiny.copy(color = Si.alarm))
            }
            Spacer(Modifier.width(8.dp))
        }
        // With no user loaded an empty string is drawn, so the refresh button keeps its place at
        // the right edge.
        Text(state.me?.username ?: "", maxLines = 1, style = SiType.small)
        Spacer(Modifier.width(8.dp))
        SiIconButton("refresh", onRefresh, size = 36.dp)
    }
}

// Resource pill: tinted icon badge followed by an upper-cased label and a value.
@Composable
private fun ResPill(icon:String,label:String,value:String,color:Color,modifier:Modifier=Modifier) = Row(modifier.clip(wellShape).background(Si.well).border(1.dp,Si.lineSoft,wellShape).padding(horizontal=9.dp,vertical=5.dp),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.Start){
    // The icon sits on a circle tinted with the pill's own colour at 14 % alpha, so each resource
    // keeps its hue against the neutral background.
    Box(Modifier.size(24.dp).clip(CircleShape).background(color.copy(alpha=.14f)),contentAlignment=Alignment.Center){SiIcon(icon,size=14.dp,color=color)}
    // Uppercasing uses a fixed German locale, so the label looks the same on every device locale;
    // for example, a ß becomes SS.
    Spacer(Modifier.width(7.dp)); Column(verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){Text(label.uppercase(Locale.GERMANY),maxLines=1,style=SiType.label.copy(fontSize=8.5.sp,letterSpacing=.4.sp));Text(value,maxLines=1,style=SiType.num.copy(fontSize=13.sp))}
}

// Formats a coordinate as "<row letter>:x:z", with y mapped to a letter A..Z.
fun coordLabel(x:Int,y:Int,z:Int)=(('A'+(y-1).coerceIn(0,25)))+":$x:$z"

@Composable
private fun PlanetDrawer(
    state: GameUiState,
    onClose: () -> Unit,
    onSelect: (Int) -> Unit,
    onReorder: (Int, String) -> Unit,
) {
    // Both AnimatedVisibility blocks below read the same flag, so the backdrop and the drawer
    // appear and disappear together.
    val open = state.planetDrawerOpen
    AnimatedVisibility(visible = open, enter = fadeIn(),
        exit = fadeOut()) {
        // The backdrop covers the whole app and closes the drawer on tap. indication = null shows
        // no ripple for that tap.
        Box(Modifier.fillMaxSize().background(Color(0x99000000))
            .clickable(indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClose))
    }
    // The wrapper fills the screen but aligns its child to the centre of the right edge. Without
    // it the 340 dp drawer would sit at the top-left.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
        // The drawer slides in from and out to the right edge.
        AnimatedVisibility(visible = open, enter = slideInHorizontally(initialOffsetX = { it }),
            exit = slideOutHorizontally(targetOffsetX = { it })) {
            // The drawer pads itself for the display cutout, because it lies outside the inset Row
            // in GameShell.
            Column(
                Modifier.width(340.dp).fillMaxHeight()
                    .background(Si.space1)
                    .drawBehind {
                        // A one-pixel-wide line (1 dp) at x = 0 runs the full drawer height and
                        // marks the drawer's left edge against the app behind it.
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
                // Null planets yields an empty list; sortedWith is stable, so equal order values
                // keep their incoming sequence.
                val planets = state.planets?.planets.orEmpty()
                    .sortedWith(PlanetSortOrder)
                // The list items come from PlanetDrawerList, which gets the already sorted planets
                // plus the select and reorder callbacks; items are spaced 8 dp apart.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp),
                    content = PlanetDrawerList(planets, onSelect, onReorder))
            }
        }
    }
}

// One row of the planet list: orb, name, coordinates, resources and reorder arrows.
@Composable
internal fun PlanetRow(
    p: PlanetSummary,
    first: Boolean,
    last: Boolean,
    onSelect: () -> Unit,
    onReorder: (String) -> Unit,
) {
    // The current planet is marked three times: a gold background tint, a gold border and a gold,
    // active orb. The whole row selects the planet when tapped.
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (p.is_current) Si.gold.copy(alpha = 0.10f) else Si.well)
            .border(
                1.dp,
                if (p.is_current) Si.gold.copy(alpha = 0.6f) else Si.lineSoft,
                shape,
            )
            .clickable(onClick = onSelect)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // planet avatar, highlighted for the current planet
        PlanetOrb(
            planetId = p.id,
            size = 44.dp,
            color = if (p.is_current) Si.gold else Si.steel2,
            active = p.is_current,
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets the name take only the width it needs and shrink
                // with an ellipsis when it is long, so the home icon stays right next to it.
                Text(
                    p.name,
                    style = SiType.body.copy(fontFamily = exo2),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (p.is_home) {
                    Spacer(Modifier.width(6.dp))
                    SiIcon("home", size = 12.dp, color = Si.gold)
                }
            }
            // Coordinates are shown in brackets using the same letter mapping as the top bar.
            Text("[${coordLabel(p.galaxy, p.system, p.position)}]", style = SiType.tiny)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(shortNum(p.metall.toLong()), style = SiType.tiny.copy(color = Si.metall))
                Text(shortNum(p.kristall.toLong()), style = SiType.tiny.copy(color = Si.kristall))
                Text(shortNum(p.tritium.toLong()), style = SiType.tiny.copy(color = Si.tritium))
            }
        }
        // Reorder arrows (up/down).
        Column {
            // The first row cannot move up: its up arrow is disabled and drawn in the soft line
            // colour. The reorder direction is sent as the string "up" or "down".
            Box(
                Modifier
                    .size(26.dp)
                    .clickable(enabled = !first) { onReorder("up") },
                contentAlignment = Alignment.Center,
            ) { SiIcon("upgrade", size = 13.dp, color = if (first) Si.lineSoft else Si.muted) }
            // The last row's down arrow is disabled the same way. For a single planet, first and
            // last are both true and the two arrows are inactive.
            Box(
                Modifier
                    .size(26.dp)
                    .clickable(enabled = !last) { onReorder("down") },
                contentAlignment = Alignment.Center,
            ) { SiIcon("chevron-down", size = 13.dp, color = if (last) Si.lineSoft else Si.muted) }
        }
    }
}

// Background canvas of radial nebula glows and randomly placed stars.
@Composable
fun Starfield(modifier: Modifier = Modifier) {
    // Fixed-seed star positions and brightness, generated once and remembered.
    val stars = remember {
        // A fixed seed gives the same star layout on every run. remember keeps the list, so
        // recomposition does not reshuffle the stars.
        val rnd = Random(1337)
        // Each triple holds relative x, relative y and brightness, all in 0..1. Positions are
        // scaled by the canvas size when drawn, so the pattern stretches with the screen.
        List(260) { Triple(rnd.nextFloat(), rnd.nextFloat(), rnd.nextFloat()) }
    }
    // The three nebula gradients are placed and sized as fractions of the canvas width and height,
    // so they scale with any screen size; the second centre sits just below the bottom edge.
    Canvas(modifier = modifier.background(Si.bg)) {
        // Soft nebula washes
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x402F4C8A), Color.Transparent),
                center = Offset(size.width * 0.78f, size.height * 0.10f),
                radius = size.width * 0.6f,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x22E8A23A), Color.Transparent),
                center = Offset(size.width * 0.12f, size.height * 1.05f),
                radius = size.width * 0.45f,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(Color(0x1F7A4CC2), Color.Transparent),
                center = Offset(size.width * 0.45f, size.height * 0.55f),
                radius = size.width * 0.35f,
            ),
        )
        // Stars
        stars.forEach { (fx, fy, br) ->
            val a = 0.15f + br * 0.55f
            // Brightness drives both alpha (0.15..0.70) and radius (0.6..2.2 px), and the radius
            // grows with its square. For example, br = 0.5 gives alpha 0.425 and radius 0.6 + 0.25
            // × 1.6 = 1.0 px.
            val r = 0.6f + br * br * 1.6f
            drawCircle(
                color = Color.White.copy(alpha = a),
                radius = r,
                center = Offset(size.width * fx, size.height * fy),
            )
        }
    }
}
