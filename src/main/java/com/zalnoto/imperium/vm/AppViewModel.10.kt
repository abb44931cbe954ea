package com.zalnoto.imperium.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.zalnoto.imperium.data.ApiClient
import com.zalnoto.imperium.data.ExpeditionStartRequest
import com.zalnoto.imperium.data.StarApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

// Expedition actions: starting, cancelling, deleting archive entries
// and paging through the expedition archive.
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val pref = PreferenceManager.getDefaultSharedPreferences(application)
    private val api: StarApiService = ApiClient.create(pref)
    private val _game = MutableStateFlow(GameUiState())

    /**
     * Keeps only digits and at most two of them, so "1a23" becomes "12"; an empty result makes the
     * start request fall back to a stay of 1.
     */
    fun setExStartStay(v: String) { _game.value = _game.value.copy(exStartStay = v.filter { it.isDigit() }.take(2)) }
    fun setExStartSpeed(pct: Int) { _game.value = _game.value.copy(exStartSpeed = pct) }

    fun expeditionStart() {
        viewModelScope.launch {
            val g = _game.value
            // Empty or non-numeric fields are sent as 1; speed is sent unchanged.
            val req = ExpeditionStartRequest(
                g.exStartRow, g.exStartSector.toIntOrNull() ?: 1,
                g.exStartCol.toIntOrNull() ?: 1, g.exStartStay.toIntOrNull() ?: 1,
                g.exStartShips.toIntOrNull() ?: 1, g.exStartCount.toIntOrNull() ?: 1,
                g.exStartSpeed,
            )
            // Only the network call is guarded here; a failure sets the error and skips the notice
            // and refresh.
            val r = try {
                api.expeditionStart(req)
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message); return@launch
            }
            // Guards against failures while reading the response or refreshing.
            try {
                if (r.ok) {
                    val d = r.data
                    _game.value = _game.value.copy(
                        expeditionNotice = if (d?.partial == true) {
                            "${d.started} von ${d.requested} Expeditionen gestartet."
                        } else {
                            "${d?.started ?: 0} Expedition(en) gestartet."
                        },
                    )
                    refreshBadges(); loadCurrentScreen()
                } else {
                    _game.value = _game.value.copy(error = ApiClient.apiErrorMessage(r, "Start fehlgeschlagen."))
                }
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = e.message)
            }
        }
    }

    fun expeditionCancel(id: Int) {
        viewModelScope.launch {
            // A failed cancel is ignored with no error shown, so the current screen stays as it
            // is.
            val r = try {
                api.expeditionCancel(id)
            } catch (e: Exception) {
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        expeditionNotice = "Expedition abgebrochen.",
                        screenContent = ScreenContent.Expedition(r.data),
                    )
                    refreshBadges()
                }
            } catch (e: Exception) {
                // UI bleibt stehen
            }
        }
    }

    fun expeditionDeleteArchive(id: Int) {
        viewModelScope.launch {
            val r = try {
                api.expeditionDeleteArchive(id)
            } catch (e: Exception) {
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(screenContent = ScreenContent.Expedition(r.data))
                }
            } catch (e: Exception) {
                // Archivliste bleibt unverändert
            }
        }
    }

    fun expeditionDeleteAllArchive() {
        viewModelScope.launch {
            val r = try {
                api.expeditionDeleteAllArchive()
            } catch (e: HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Archiv konnte nicht geleert werden."),
                )
                return@launch
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = "Netzwerkfehler beim Leeren des Archivs.")
                return@launch
            }
            try {
                if (r.ok && r.data != null) {
                    _game.value = _game.value.copy(
                        exArchivePage = 1,
                        screenContent = ScreenContent.Expedition(r.data),
                        expeditionNotice = "Missions-Archiv geleert.",
                    )
                } else {
                    _game.value = _game.value.copy(
                        error = ApiClient.apiErrorMessage(r, "Archiv konnte nicht geleert werden."),
                    )
                }
            } catch (e: HttpException) {
                _game.value = _game.value.copy(
                    error = ApiClient.httpErrorMessage(e, "Archiv konnte nicht geleert werden."),
                )
            } catch (e: Exception) {
                _game.value = _game.value.copy(error = "Netzwerkfehler beim Leeren des Archivs.")
            }
        }
    }

    fun expeditionArchivePrev() {
        // The page never drops below 1; at page 1 it stays 1 and the page is still reloaded.
        val p = (_game.value.exArchivePage - 1).coerceAtLeast(1)
        _game.value = _game.value.copy(exArchivePage = p)
        loadExpeditionPage(p)
    }

    fun expeditionArchiveNext() {
        val sc = _game.value.screenContent
        // Outside the expedition screen the page count is unknown, so the upper bound is the next
        // page and does not limit it.
        val maxP = when (sc) {
            is ScreenContent.Expedition -> sc.data.archive_pages
            else -> _game.value.exArchivePage + 1
        }
        val p = (_game.value.exArchivePage + 1).coerceAtMost(maxP)
        _game.value = _game.value.copy(exArchivePage = p)
        loadExpeditionPage(p)
    }

}
