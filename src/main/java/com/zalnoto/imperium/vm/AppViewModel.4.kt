package com.zalnoto.imperium.vm

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.CombatSimulateRequest
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val uiPrefs: SharedPreferences = application.getSharedPreferences("ui", Context.MODE_PRIVATE)

    private val api: StarApiService = ApiClient.service(application.applicationContext)
    private val _game = MutableStateFlow(GameUiState())

    fun combatSetAttFk(v: Int) {
        // Ignored unless the combat simulator screen is shown.
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(attacker = cur.form.attacker.copy(fkC = v)))
    }

    fun combatSetDefBio(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(bio = v)))
    }

    fun combatSetDefNano(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(nano = v)))
    }

    fun combatSetDefTurm(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(turm = v)))
    }

    fun combatSetDefDt(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(dtC = v)))
    }

    fun combatSetDefFk(v: Int) {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        updateCombatScreen(cur.form.copy(defender = cur.form.defender.copy(fkC = v)))
    }

    fun combatSimulate() {
        // The form is captured before the request, and the result is written as a copy of that
        // snapshot, so edits made while the request runs are replaced by the server's form.
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        viewModelScope.launch {
            try {
                val r = api.combatSimulate(CombatSimulateRequest(cur.form))
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        screenContent = cur.copy(form = r.data.form, lastResult = r.data),
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Simulation fehlgeschlagen."),
                    )
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun dismissCombatResult() {
        val cur = _game.value.screenContent as? ScreenContent.CombatSim ?: return
        _game.value = _game.value.copy(
            screenContent = cur.copy(lastResult = null),
        )
    }

    fun setGalaxySectorInput(value: String) {
        _game.value =
            _game.value.copy(galaxySectorInput = value.filter { it.isDigit() }.take(3))
    }

    fun goGalaxySector() {
        val n = _game.value.galaxySectorInput.toIntOrNull() ?: return
        // Sectors run from 1 to 100, so "250" loads 100 and "0" loads 1; empty input does nothing.
        loadGalaxySector(n.coerceIn(1, 100))
    }

    fun setGalaxy3d(on: Boolean) {
        uiPrefs.edit().putBoolean("galaxy3d", on).apply()
        // The preference keeps the requested value, but the view only shows when 3D has not
        // failed, so the choice returns if availability is restored.
        _game.value = _game.value.copy(
            showGalaxy3dView = on && !_game.value.galaxy3dUnavailable,
        )
    }

    fun galaxy3dFailed(reason: String) {
        // Nothing in this class clears the unavailable flag again.
        _game.value = _game.value.copy(
            galaxy3dUnavailable = true,
            showGalaxy3dView = false,
        )
    }

    /**
     * Only the sign counts: any negative step moves back one sector, zero does nothing.
     */
    fun galaxySectorStep(step: Int) {
        when {
            step < 0 -> galaxySectorPrev()
            step > 0 -> galaxySectorNext()
        }
    }

    fun galaxySectorPrev() {
        val s = _game.value.galaxySector
        // At sector 1 this asks for sector 1 again, which the early return skips while it is
        // shown.
        loadGalaxySector((s - 1).coerceAtLeast(1), fromSwipe = true)
    }

    fun galaxySectorNext() {
        val s = _game.value.galaxySector
        loadGalaxySector((s + 1).coerceAtMost(100), fromSwipe = true)
    }

    fun goGalaxyHomeSector() {
        val want = _game.value.galaxyHomeSector.coerceIn(1, 100)
        loadGalaxySector(want)
    }

    fun loadGalaxySector(sector: Int, fromSwipe: Boolean = false) {
        val s = sector.coerceIn(1, 100)
        // Skips only when this sector is already shown and idle; while a load is pending, a second
        // request for the same sector still starts.
        if (s == _game.value.galaxySector && _game.value.screenContent is ScreenContent.Galaxy && !_game.value.galaxySectorLoading) return
        viewModelScope.launch {
            _game.value = _game.value.copy(galaxySectorLoading = true, error = null)
            try {
                // 0 is passed when no player or planet is known.
                val playerPid = _game.value.me?.current_planet_id ?: 0
                val g = fetchGalaxyData(s, playerPid)
                if (g != null) {
                    val realIn = s.toString()
                    _game.value = _game.value.copy(
                        screenContent = ScreenContent.Galaxy(g.copy(galaxy = s)),
                        galaxySector = s,
                        galaxySectorInput = realIn,
                    )
                } else if (!fromSwipe) {
                    // Swipe navigation fails silently; explicit navigation reports the error
                    _game.value = _game.value.copy(
                        error = "Galaxie konnte nicht geladen werden.",
                    )
                }
            } catch (e: Exception) {
                if (!fromSwipe) {
                    _game.value = _game.value.copy(
                        error = e.message ?: "Netzwerkfehler.",
                    )
                }
            } finally {
                // Runs on success, failure and exception, so the loading flag is cleared even when
                // the error is suppressed for swipes.
                _game.value = _game.value.copy(galaxySectorLoading = false)
            }
        }
    }
}
