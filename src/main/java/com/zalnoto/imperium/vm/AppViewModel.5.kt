package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.FleetLaunchRequest
import com.zalnoto.imperium.data.GalaxyCell
import com.zalnoto.imperium.data.GalaxyState
import com.zalnoto.imperium.data.PlanetsData
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

abstract class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal abstract val api: StarApiService
    internal abstract val _game: MutableStateFlow<GameUiState>

    /**
     * Sektor (1..100) des Planeten mit currentPlanetId aus der Planetenliste, sonst aus current_planet,
     * falls dessen id passt, sonst die Galaxie von current_planet; Fallback 1.
     */
    fun computeGalaxyHomeSector(currentPlanetId: Int, planets: PlanetsData?): Int {
        // Ids of zero or below skip both id lookups and go straight to current_planet's galaxy.
        val enterId = if (currentPlanetId > 0) currentPlanetId else null
        var fromServerG = 0
        if (enterId != null && planets != null) {
            val hit = planets.planets.orEmpty().find { it.id == enterId }
            val g = hit?.galaxy
            // Galaxy values outside 1..100 count as absent, so the next source is tried. A listed
            // planet with galaxy 150 falls through to current_planet.
            if (g != null && g in 1..100) fromServerG = g
        }
        if (fromServerG == 0 && enterId != null && planets?.current_planet?.id == enterId) {
            val g = planets?.current_planet?.galaxy
            if (g != null && g in 1..100) fromServerG = g
        }
        // This fallback uses current_planet's galaxy even when its id differs from
        // currentPlanetId, so the step above only changes the result when the lookups disagree.
        if (fromServerG == 0) {
            val g = planets?.current_planet?.galaxy
            if (g != null && g in 1..100) fromServerG = g
        }
        // The result is always at least 1: no planets and currentPlanetId 0 give sector 1.
        return maxOf(1, if (fromServerG > 0) fromServerG else 1)
    }

    internal suspend fun fetchGalaxyData(sector: Int, planId: Int): GalaxyState? {
        // A planId of zero or below is sent as null, not as the raw value.
        val pid = planId.takeIf { it > 0 }
        val r = api.galaxy(sector, pid)
        return if (r.ok && r.data != null) r.data else null
    }

    fun onGalaxyCellClick(cell: GalaxyCell) {
        _game.value = _game.value.copy(galaxyActionCell = cell)
    }

    fun dismissGalaxyAction() {
        _game.value = _game.value.copy(galaxyActionCell = null)
    }

    fun onGalaxyAction(action: String) {
        val cell = _game.value.galaxyActionCell ?: return
        // The sector comes from the view state, not from the cell.
        val sector = _game.value.galaxySector
        // The selected cell is cleared before dispatch, so an unknown action just closes the menu.
        _game.value = _game.value.copy(galaxyActionCell = null)
        when (action) {
            "station" -> openFleetDialog(cell, "Stationieren")
            "transport" -> openFleetDialog(cell, "Transport")
            "attack" -> openFleetDialog(cell, "Angriff")
            "spy" -> openSpyDialog(sector, cell.y, cell.z)
            "recycle" -> openRecycleDialog(sector, cell.y, cell.z)
            "colonize" -> openColonizeDialog(sector, cell.y, cell.z)
        }
    }

    private fun openFleetDialog(cell: GalaxyCell, missionTyp: String) {
        val targetPlanetId = cell.planet_id
        // Cells without a planet id open nothing and show no error.
        if (targetPlanetId <= 0) return
        viewModelScope.launch {
            try {
                val r = api.fleetContext(targetPlanetId, missionTyp)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(fleetContext = r.data)
                } else {
                    _game.value = _game.value.copy(errorText = ApiClient.apiErrorMessage(r, "Flotte nicht geladen."))
                }
            } catch (e: Exception) {
                // e.message may be null, which leaves errorText null.
                _game.value = _game.value.copy(errorText = e.message)
            }
        }
    }

    fun dismissFleetDialog() {
        _game.value = _game.value.copy(fleetContext = null)
    }

    fun launchFleet(ships: Map<String, Int>, speedPct: Int) {
        // The context is captured now, so target and mission stay as shown even if the dialog
        // changes during the request.
        val ctx = _game.value.fleetContext ?: return
        viewModelScope.launch {
            try {
                val r = api.fleetLaunch(
                    FleetLaunchRequest(
                        target_planet_id = ctx.target_planet.id,
                        mission_typ = ctx.mission_typ,
                        ships = ships,
                        speed_pct = speedPct,
                    ),
                )
                if (r.ok) {
                    _game.value = _game.value.copy(
                        fleetContext = null,
                        toastMessage = "Flotte gestartet (${ctx.mission_typ}).",
                    )
                    refreshBadges()
                } else {
                    // On failure fleetContext is kept, so the dialog stays open for a retry.
                    _game.value = _game.value.copy(errorText = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(errorText = e.message)
            }
        }
    }

    private fun openColonizeDialog(sector: Int, y: Int, z: Int) {
        viewModelScope.launch {
            try {
                val r = api.colonizePrecheck(sector, y, z, null)
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        colonizeDialog = ColonizeDialogState(sector, y, z, r.data),
                    )
                } else {
                    _game.value = _game.value.copy(errorText = ApiClient.apiErrorMessage(r, "Kolonisierung nicht möglich."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(errorText = e.message)
            }
        }
    }

}
