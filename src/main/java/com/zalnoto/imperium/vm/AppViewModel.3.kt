package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.CombatSimFormDto
import com.zalnoto.imperium.data.CombatSimResult
import com.zalnoto.imperium.data.RegisterRequest
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api: StarApiService

    private val _game = MutableStateFlow(GameUiState())
    private val navBackStack = ArrayDeque<String>()

    /** Nav keys that have a native screen; any other key shows a placeholder. */
    private val economyPages: Set<String>
    private val galaxyPage: String
    private val phase4Pages: Set<String>
    private val phase5Pages: Set<String>
    private val phase6Pages: Set<String>

    private val _registerLoading = MutableStateFlow(false)
    private val _registerError = MutableStateFlow<String?>(null)
    private val _registerSuccess = MutableStateFlow<String?>(null)

    /** Refresh só contadores do nav. */
    fun refreshBadges() {
        viewModelScope.launch {
            // A network failure is dropped silently and the badges keep their old values.
            val r = try {
                api.navBadges()
            } catch (_: Exception) {
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(navBadges = r.data)
                } else {
                    // A reply that is not ok, or has no data, goes to auth error handling instead
                    // of changing the badges.
                    handleAuthError(r.error?.code)
                }
            } catch (_: Exception) {
            }
        }
    }

    fun selectNav(key: String, fromBack: Boolean = false) {
        val prev = _game.value.selectedNavKey
        // History grows only on forward moves to a different key, so re-selecting the current page
        // or going back adds no entry.
        if (!fromBack && key != prev) {
            navBackStack.addLast(prev)
            // Caps history at 32 entries by dropping the oldest, so a long session keeps only its
            // 32 most recent pages.
            while (navBackStack.size > 32) navBackStack.removeFirst()
        }
        // Warp tunnel agents survive only on the warptunnel page and the mail selection only on
        // mail; every other page clears them, as well as any open mail detail.
        _game.value = _game.value.copy(
            selectedNavKey = key,
            wtAgents = if (key == "warptunnel") {
                _game.value.wtAgents
            } else {
                null
            },
            mailSelectedDetail = null,
            mailSelectedBattleReport = null,
            mailSelectedCombatKind = null,
            mailSelectedId = if (key == "mail") _game.value.mailSelectedId else null,
        )
        when {
            key in economyPages || key == galaxyPage || key in phase4Pages || key in phase5Pages -> {
                loadCurrentScreen()
                // Chat polling runs only while the chat page is shown; every other page stops it.
                if (key == "chat") startChatPolling() else stopChatPolling()
            }
            key in phase6Pages -> {
                loadCurrentScreen()
                if (key == "chat") startChatPolling() else stopChatPolling()
            }
            else -> {
                stopChatPolling()
                // Keys outside every known page set get a placeholder and load nothing.
                _game.value = _game.value.copy(
                    screenContent = ScreenContent.Placeholder(key),
                )
            }
        }
    }

    /** Handle Android system back: closes the topmost overlay or goes back one page, else requests exit. */
    fun handleBackPress(): BackPressAction {
        val g = _game.value
        // Order sets priority: drawers close first, then dialogs and overlays, and only when none
        // is open does back leave the page. Exit is requested only when the history is empty.
        when {
            g.navDrawerOpen -> {
                setNavDrawerOpen(false)
                return BackPressAction.CONSUMED
            }
            g.planetDrawerOpen -> {
                setPlanetDrawerOpen(false)
                return BackPressAction.CONSUMED
            }
            g.fleetContext != null -> {
                dismissFleetDialog()
                return BackPressAction.CONSUMED
            }
            g.colonizeDialog != null -> {
                dismissColonizeDialog()
                return BackPressAction.CONSUMED
            }
            g.spyDialog != null -> {
                dismissSpyDialog()
                return BackPressAction.CONSUMED
            }
            g.recycleDialog != null -> {
                dismissRecycleDialog()
                return BackPressAction.CONSUMED
            }
            g.galaxyActionCell != null -> {
                dismissGalaxyAction()
                return BackPressAction.CONSUMED
            }
            g.wtAgents != null -> {
                dismissWtAgents()
                return BackPressAction.CONSUMED
            }
            g.mailSelectedId != null -> {
                clearMailSelection()
                return BackPressAction.CONSUMED
            }
            g.screenContent is ScreenContent.CombatSim &&
                (g.screenContent as ScreenContent.CombatSim).result != null -> {
                dismissCombatResult()
                return BackPressAction.CONSUMED
            }
            navBackStack.isNotEmpty() -> {
                val prev = navBackStack.removeLast()
                // fromBack keeps the popped key from being pushed again; otherwise two keys would
                // bounce back and forth forever.
                selectNav(prev, fromBack = true)
                return BackPressAction.CONSUMED
            }
            else -> return BackPressAction.REQUEST_EXIT
        }
    }

    fun refreshScreen() {
        refreshBadges()
        refreshPlanetSnapshot()
        loadCurrentScreen()
    }

    fun register(username: String, email: String, password: String, passwordConfirm: String) {
        viewModelScope.launch {
            // Clears the old feedback before the call; finally clears loading on success, error
            // and exception alike.
            _registerLoading.value = true
            _registerError.value = null
            _registerSuccess.value = null
            try {
                val r = api.register(
                    RegisterRequest(
                        username = username.trim(),
                        email = email.trim(),
                        password = password,
                        passwordConfirm = passwordConfirm,
                    )
                )
                if (r.ok && r.data != null) {
                    _registerSuccess.value = r.data.message
                } else {
                    _registerError.value = ApiClient.apiErrorMessage(r, "Registrierung fehlgeschlagen.")
                }
            } catch (e: Exception) {
                _registerError.value = e.message ?: "Netzwerkfehler."
            } finally {
                _registerLoading.value = false
            }
        }
    }

    fun clearRegisterFeedback() {
        _registerError.value = null
        _registerSuccess.value = null
    }

    fun setScoreboardView(view: String) {
        _game.value = _game.value.copy(scoreboardView = view)
        loadScoreboard()
    }

    fun setScoreboardDim(dim: String) {
        _game.value = _game.value.copy(scoreboardDim = dim)
        loadScoreboard()
    }

    fun setScoreboardAudience(audience: String) {
        _game.value = _game.value.copy(scoreboardAudience = audience)
        loadScoreboard()
    }

    private fun loadScoreboard() {
        viewModelScope.launch {
            try {
                // Reads view, dim and audience at launch time, so each setter's new value is
                // already applied.
                val g = _game.value
                val r = api.scoreboard(g.scoreboardView, g.scoreboardDim, g.scoreboardAudience)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Scoreboard(r.data),
                    )
                }
            } catch (_: Exception) {}
        }
    }

    private fun updateCombatScreen(
        form: CombatSimFormDto,
        result: CombatSimResult? = null,
    ) {
        val sc = _game.value.screenContent
        // Does nothing unless the combat simulator is the current screen.
        if (sc is ScreenContent.CombatSim) {
            _game.value = _game.value.copy(
                screenContent = sc.copy(form = form, result = result ?: sc.result),
            )
        }
    }

    fun combatSetAttackerShip(col: String, count: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        // Edits a copy of the ship map, then writes the form back through a new state, so earlier
        // state objects stay unchanged.
        val ships = sc.form.attacker.ships.toMutableMap().apply { this[col] = count }
        updateCombatScreen(sc.form.copy(attacker = sc.form.attacker.copy(ships = ships)))
    }

    fun combatSetDefenderShip(col: String, count: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        val ships = sc.form.defender.ships.toMutableMap().apply { this[col] = count }
        updateCombatScreen(sc.form.copy(defender = sc.form.defender.copy(ships = ships)))
    }

    fun combatSetAttBio(v: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(sc.form.copy(attacker = sc.form.attacker.copy(bio = v)))
    }

    fun combatSetAttNano(v: Int) {
        val sc = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(sc.form.copy(attacker = sc.form.attacker.copy(nano = v)))
    }

}
