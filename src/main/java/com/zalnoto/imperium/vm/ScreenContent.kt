/*
 * Models what a screen can show as one closed set of states: a loading state, one wrapper for each
 * game area that holds that area's state object, a combat simulator state, and a fallback keyed by
 * a string. Because the class is sealed, a `when` over it can be exhaustive, so adding a variant
 * makes every such `when` handle it.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.AllianceState
import com.zalnoto.imperium.data.BuildingsState
import com.zalnoto.imperium.data.ChatState
import com.zalnoto.imperium.data.ComState
import com.zalnoto.imperium.data.CombatSimContext
import com.zalnoto.imperium.data.CombatSimFormDto
import com.zalnoto.imperium.data.CombatSimResult
import com.zalnoto.imperium.data.DefenseState
import com.zalnoto.imperium.data.ExpeditionsState
import com.zalnoto.imperium.data.GalaxyState
import com.zalnoto.imperium.data.MailState
import com.zalnoto.imperium.data.MiningState
import com.zalnoto.imperium.data.ResearchState
import com.zalnoto.imperium.data.ScoreboardState
import com.zalnoto.imperium.data.ShipyardState
import com.zalnoto.imperium.data.WarptunnelsState

sealed class ScreenContent {
    /**
     * As a data object with no payload, every use is the same singleton and compares equal.
     */
    data object Loading : ScreenContent()
    data class Buildings(val data: BuildingsState) : ScreenContent()
    data class Research(val data: ResearchState) : ScreenContent()
    data class Shipyard(val data: ShipyardState) : ScreenContent()
    data class Defense(val data: DefenseState) : ScreenContent()
    data class Galaxy(val data: GalaxyState) : ScreenContent()
    data class Alliance(val data: AllianceState) : ScreenContent()
    data class Scoreboard(val data: ScoreboardState) : ScreenContent()
    data class Warptunnel(val data: WarptunnelsState) : ScreenContent()
    data class Mining(val data: MiningState) : ScreenContent()
    data class Expedition(val data: ExpeditionsState) : ScreenContent()
    data class Mail(val data: MailState) : ScreenContent()
    data class Com(val data: ComState) : ScreenContent()
    data class Chat(val data: ChatState) : ScreenContent()
    /**
     * Because result defaults to null, this can be built from context and form alone, and copy can
     * set result later.
     */
    data class CombatSim(
        val context: CombatSimContext,
        val form: CombatSimFormDto,
        val result: CombatSimResult? = null,
    ) : ScreenContent()
    /**
     * Holds only the navKey string, so it carries no area state.
     */
    data class Placeholder(val navKey: String) : ScreenContent()
}
