/*
 * Holds the game screen's state as one immutable value: loaded player, planet and badge data,
 * navigation and drawer flags, loading, error and notice text, and fields for the galaxy, warp
 * tunnel, expedition, mail, alliance and scoreboard views. As a data class, it is changed through
 * copy() with only the altered fields, and equality compares every field. Each property has a
 * default, so GameUiState() is a full starting state: the content is Loading, the nav key "com",
 * and the galaxy shown in 3D at sector 1.
 */
package com.zalnoto.imperium.vm

import com.zalnoto.imperium.data.FleetContextState
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.MailListItem
import com.zalnoto.imperium.data.MeData
import com.zalnoto.imperium.data.NavBadgesData
import com.zalnoto.imperium.data.PlanetsData
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.WarptunnelAgentsState
import com.zalnoto.imperium.data.WarptunnelCheckResult

/**
 * Form inputs such as the wt* and exStart* coordinates are raw strings, so any typed text,
 * including empty or non-numeric input, is stored as typed. galaxySectorInput is likewise text
 * beside the numeric galaxySector, and both start at one. The optional data and dialog fields
 * default to null.
 */
data class GameUiState(
    val me: MeData? = null,
    val planets: PlanetsData? = null,
    val badges: NavBadgesData? = null,
    val selectedNavKey: String = "com",
    val screenContent: ScreenContent = ScreenContent.Loading,
    val navDrawerOpen: Boolean = false,
    val planetDrawerOpen: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val galaxySector: Int = 1,
    val galaxyHomeSector: Int = 1,
    val galaxySectorInput: String = "1",
    val galaxySectorLoading: Boolean = false,
    val galaxyMessage: String? = null,
    val galaxy3d: Boolean = true,
    val galaxy3dUnavailable: Boolean = false,
    val galaxyActionCell: GalaxyCell? = null,
    val fleetContext: FleetContextState? = null,
    val colonizeDialog: ColonizeDialogState? = null,
    val spyDialog: SpyDialogState? = null,
    /** Popup „Recycling“ */
    val recycleDialog: RecycleDialogState? = null,
    val wtBuildRow: String = "A",
    val wtBuildSector: String = "1",
    val wtBuildCol: String = "1",
    val wtBuildBuilders: String = "1",
    val wtCheckResult: WarptunnelCheckResult? = null,
    val wtAgents: WarptunnelAgentsState? = null,
    val wtMessage: String? = null,
    val exStartRow: String = "A",
    val exStartSector: String = "1",
    val exStartCol: String = "1",
    val exStartShips: String = "1",
    val exStartCount: String = "1",
    val exStartStay: String = "1",
    val exStartSpeed: Int = 100,
    val exArchivePage: Int = 1,
    val exMessage: String? = null,
    val chatDraft: String = "",
    val mailBox: String = "player",
    val mailSelectedId: Int? = null,
    val mailComposeReceiver: String = "",
    val mailComposeSubject: String = "",
    val mailComposeBody: String = "",
    val mailMessage: String? = null,
    val allianceCreateName: String = "",
    val allianceCreateTag: String = "",
    val allianceInviteUser: String = "",
    val allianceJoinToken: String = "",
    val allianceChatDraft: String = "",
    val allianceAboutDraft: String = "",
    val allianceMessage: String? = null,
    val scoreboardView: String = "total",
    val scoreboardDim: String = "total",
    val scoreboardAudience: String = "all",
    val planetSnapshot: ResourceSnapshot? = null,
    val resourcePollTick: Long = 0L,
    val pendingInviteToken: String? = null,
    val mailSelectedDetail: MailListItem? = null,
    val mailSelectedBattleReport: String? = null,
    val mailSelectedCombatKind: String? = null,
    val expeditionShownPage: Int = 1,
)
