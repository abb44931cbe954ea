/*
 * Loads the data for the selected navigation page (key) and planet (pid) and stores it as the
 * visible screen in the shared _game state. Each page key maps to one API call. A reply becomes a
 * ScreenContent only when it has data and ok is true, and some branches also fill form fields in
 * _game from the reply. The result is dropped if the selection changed while the call ran. Known
 * data pages that fail get a placeholder and an error message, while a silent call keeps the old
 * screen during loading and clears queueRefreshPending at the end.
 */
package com.zalnoto.imperium.vm

import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * silent skips the Loading state and suppresses exception messages; pid is passed only to the
 * planet-bound calls.
 */
internal suspend fun AppViewModel.loadCurrentScreen(silent: Boolean, key: String, pid: Int) {
  // A reply for a page or planet that is no longer selected would overwrite the newer screen.
  fun stillSelected() = _game.value.selectedNavKey == key && _game.value.me?.current_planet_id == pid
  try {
    // Clearing error here lets the failure step below show this load's own message, since that
    // step keeps any error already set.
    if (!silent) _game.value = _game.value.copy(screenContent = ScreenContent.Loading, error = null)
    try {
      val screen: ScreenContent? = when (key) {
        "com" -> api.comState().let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Com(it) } }
        "myspace" -> api.miningState(pid).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Mining(it) } }
        "gebaeude" -> api.buildingsState(pid).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Buildings(it) } }
        "forschung" -> api.researchState().let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Research(it) } }
        "werft" -> api.shipyardState(pid).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Shipyard(it) } }
        "verteidigung" -> api.defenseState(pid).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Defense(it) } }
        galaxyPage -> {
          // A stored home sector counts only within 1..100; for example, 0 makes it recompute from
          // pid and the planet list.
          val home = _game.value.galaxyHomeSector.takeIf { it in 1..100 } ?: computeGalaxyHomeSector(pid, _game.value.planets)
          val data = fetchGalaxyData(home, pid)
          if (data != null) {
            // Clamped so the sector, home and input text agree; for example, 150 becomes 100.
            val safeHome = home.coerceIn(1, 100)
            _game.value = _game.value.copy(
              galaxyHomeSector = safeHome,
              galaxySector = safeHome,
              galaxySectorInput = safeHome.toString(),
            )
            ScreenContent.Galaxy(data.copy(sector = safeHome, home_sector = safeHome))
          } else {
            // This message survives the placeholder step below, which only adds the generic text
            // when error is null.
            _game.value = _game.value.copy(error = "Galaxie konnte nicht geladen werden.")
            null
          }
        }
        "warptunnel" -> api.warptunnels().let { r ->
          r.data?.let {
            if (!r.ok) null else {
              // Prefills the tunnel build form with the reply's default target, keeping sector and
              // column as text.
              _game.value = _game.value.copy(
                wtBuildRow = it.default_target.row,
                wtBuildSector = it.default_target.sector.toString(),
                wtBuildCol = it.default_target.col.toString(),
              )
              ScreenContent.Warptunnel(it)
            }
          }
        }
        "expedition" -> api.expeditions(_game.value.exArchivePage).let { r ->
          r.data?.let {
            if (!r.ok) null else {
              _game.value = _game.value.copy(
                exStartRow = it.default_target.row,
                exStartSector = it.default_target.sector.toString(),
                exStartCol = it.default_target.col.toString(),
              )
              ScreenContent.Expedition(it)
            }
          }
        }
        "chat" -> api.publicChat(sinceId = null).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Chat(it) } }
        "mail" -> api.mail(_game.value.mailBox, _game.value.mailSelectedId).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Mail(it) } }
        "alliance" -> api.alliance().let { r ->
          r.data?.let {
            if (!r.ok) null else {
              // Keeps the existing draft when there is no alliance or it has no about text.
              _game.value = _game.value.copy(allianceAboutDraft = it.alliance?.about_text ?: _game.value.allianceAboutDraft)
              ScreenContent.Alliance(it)
            }
          }
        }
        "score" -> api.scoreboard(
          view = _game.value.scoreboardView,
          dim = _game.value.scoreboardDim,
          audience = _game.value.scoreboardAudience,
        ).let { r -> r.data?.let { if (!r.ok) null else ScreenContent.Scoreboard(it) } }
        "combat_sim" -> api.combatSimulator().let { r ->
          r.data?.let {
            // The form starts from the reply's form, with no result until a simulation runs.
            if (!r.ok) null else ScreenContent.CombatSim(
              context = it,
              form = it.form,
              result = null,
            )
          }
        }
        else -> ScreenContent.Placeholder(key)
      }
      // Returning here still runs the finally block, so a silent refresh releases its flag.
      if (!stillSelected()) return
      // For these page groups, a null result counts as a failed load and gets an error message.
      if (screen == null && (key in economyPages || key == galaxyPage || key in tunnelExpeditionPages || key in communicationPages || key in datafeedPages)) {
        _game.value = _game.value.copy(
          screenContent = ScreenContent.Placeholder(key),
          error = _game.value.error ?: "Daten konnten nicht geladen werden.",
        )
        return
      }
      val safeScreen = screen ?: ScreenContent.Placeholder(key)
      _game.value = _game.value.copy(
        screenContent = safeScreen,
        planetSnapshot = snapshotFromContent(safeScreen) ?: _game.value.planetSnapshot,
      )
      if (key == "expedition" && screen is ScreenContent.Expedition) {
        // Badges are refreshed only after a successful expedition load.
        refreshBadges()
      }
    } catch (e: CancellationException) {
      // Rethrown so that cancelling the coroutine is not reported as a load error.
      throw e
    } catch (e: Exception) {
      // A silent refresh, or one for a page or planet no longer selected, swallows the failure
      // and leaves the current screen and error unchanged.
      if (!silent && stillSelected()) {
        // A 404 reply, for example, gives "HTTP 404: " followed by its message, while other
        // exceptions use their class name.
        val m = if (e is HttpException) "HTTP ${e.code()}" else e.javaClass.simpleName
        _game.value = _game.value.copy(
          screenContent = ScreenContent.Placeholder(key),
          error = "$m: ${e.message ?: "Netzwerkfehler."}",
        )
      }
    }
  } finally {
    // A silent (queued) refresh releases the pending flag when it finishes.
    if (silent) queueRefreshPending = false
  }
}
