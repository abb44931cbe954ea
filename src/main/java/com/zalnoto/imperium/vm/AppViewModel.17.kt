package com.zalnoto.imperium.vm

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zalnoto.imperium.data.QueueInfo
import com.zalnoto.imperium.data.ResourceSnapshot
import com.zalnoto.imperium.data.RetrofitClient
import com.zalnoto.imperium.data.StarApiService
import com.zalnoto.imperium.data.TokenStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val tokenStore = TokenStore(application)
    private val uiPrefs: SharedPreferences = application.getSharedPreferences("star_ui", Context.MODE_PRIVATE)
    private val api: StarApiService = RetrofitClient.createApi(tokenStore)

    private val _screen = MutableStateFlow<AppScreen>(AppScreen.Login)
    private val _loginError = MutableStateFlow<String?>(null)
    private val _game = MutableStateFlow(GameUiState(
        galaxy3D = uiPrefs.getBoolean("galaxy3d", true),
        isLightMode = uiPrefs.getBoolean("light_mode", false)
    ))
    private val navBackStack = ArrayDeque<String>()
    private var snapshotPollJob: Job? = null
    private var badgePollJob: Job? = null
    private var mailLoadJob: Job? = null
    private var wasBackgrounded = false // true dopo `setForeground(false)`: decide se riprendere in foreground
    private var queueRefreshPending = false // guard: evita reload burst quando una coda scade

    // Scarica le risorse del pianeta; 401/403 o errori di sessione forzano il logout.
    private suspend fun fetchPlanetSnapshot(planetId: Int) {
        try {
            val response = api.planetSnapshot(planetId)
            if (response.ok && response.data != null) {
                applyPlanetSnapshot(response.data)
            } else {
                handleAuthError(response.error?.code)
            }
        } catch (e: HttpException) {
            // Other HTTP codes are ignored like transient errors.
            if (e.code() == 401 || e.code() == 403) {
                handleAuthError("UNAUTHORIZED")
            }
        } catch (e: Exception) {
            // Errori transitori ignorati: il prossimo giro di polling riprova.
        }
    }

    private fun applyPlanetSnapshot(snapshot: ResourceSnapshot) {
        _game.update { it.copy(resourceSnapshot = snapshot, snapshotFetchedAtMs = System.currentTimeMillis()) }
    }

    private fun startSnapshotPolling() {
        // Cancelling the old loop first keeps at most one snapshot poll running.
        snapshotPollJob?.cancel()
        snapshotPollJob = viewModelScope.launch {
            delay(200)
            // The loop stops itself when the screen leaves Game, even if the job is never
            // cancelled.
            while (isActive && _screen.value == AppScreen.Game) {
                val pid = _game.value.me?.current_planet_id
                if (pid != null) {
                    fetchPlanetSnapshot(pid)
                }
                refreshScreenIfQueueFinished()
                delay(3000)
            }
        }
    }

    // Se una coda della schermata corrente è scaduta, ricarica la schermata in silenzio.
    private fun refreshScreenIfQueueFinished() {
        // Without this guard every 3 s tick would reload the screen again while the expired queue
        // is still shown. Once set, it is never cleared here.
        if (queueRefreshPending) return
        // Seconds, compared against the f_unix queue end times. For example, f_unix 1000 counts as
        // finished once now reaches 1001.
        val now = System.currentTimeMillis() / 1000
        // Shipyard and Defense use queue_list and fall back to the single queue only when the list
        // is null or empty.
        val queues: List<QueueInfo> = when (val c = _game.value.screenContent) {
            is ScreenContent.Mining -> listOfNotNull(c.data.queue)
            is ScreenContent.Buildings -> listOfNotNull(c.data.queue)
            is ScreenContent.Research -> listOfNotNull(c.data.queue)
            is ScreenContent.Shipyard -> c.data.queue_list.orEmpty().ifEmpty { listOfNotNull(c.data.queue) }
            is ScreenContent.Defense -> c.data.queue_list.orEmpty().ifEmpty { listOfNotNull(c.data.queue) }
            else -> emptyList()
        }
        // Un secondo di margine oltre la fine della coda.
        val finished = queues.any { queue -> queue.f_unix?.let { it + 1 <= now } ?: false }
        if (!finished) return
        // Set before the reload starts so that the next tick returns early.
        queueRefreshPending = true
        loadCurrentScreen(true)
    }

    private fun stopSnapshotPolling() {
        snapshotPollJob?.cancel()
        snapshotPollJob = null
    }

    /**
     * Returns null for screens that carry no resource snapshot.
     */
    private fun snapshotFromContent(content: ScreenContent?): ResourceSnapshot? = when (content) {
        is ScreenContent.Com -> content.data.snapshot
        is ScreenContent.Mining -> content.data.snapshot
        is ScreenContent.Buildings -> content.data.snapshot
        is ScreenContent.Research -> content.data.snapshot
        is ScreenContent.Shipyard -> content.data.snapshot
        is ScreenContent.Defense -> content.data.snapshot
        else -> null
    }

    private fun startBadgePolling() {
        badgePollJob?.cancel()
        badgePollJob = viewModelScope.launch {
            while (isActive && _screen.value == AppScreen.Game) {
                refreshBadges()
                delay(5000)
            }
        }
    }

    /** Foreground toggle: pausa i polling in background. */
    fun setForeground(foreground: Boolean) {
        if (!foreground) {
            // Background: mettiamo in pausa i poll.
            // Solo se siamo nella schermata di gioco.
            if (_screen.value == AppScreen.Game) {
                // Set only in Game, so coming back to the foreground from another screen does
                // nothing.
                wasBackgrounded = true
                badgePollJob?.cancel()
                stopSnapshotPolling()
                stopChatPolling()
            }
            return
        }
        // Foreground: se non eravamo in background non fare niente.
        if (!wasBackgrounded) return
        // Reset so that a second foreground call does not reload and restart the polls.
        wasBackgrounded = false
        if (_screen.value == AppScreen.Game) {
            // Ricarica subito il gioco e riavvia i poll.
            loadGame()
            startBadgePolling()
            // Chat polling resumes only if the chat tab is selected.
            if (_game.value.selectedNavKey == "chat") startChatPolling()
        }
    }

    private fun handleAuthError(code: String?) {
        // Any other code, including null, leaves the session in place.
        if (code == "UNAUTHORIZED" || code == "SESSION_EXPIRED") {
            forceLogout()
        }
    }

    private fun forceLogout() {
        badgePollJob?.cancel(); stopSnapshotPolling(); stopChatPolling()
        mailLoadJob?.cancel()
        navBackStack.clear()
        tokenStore.clear()
        _screen.value = AppScreen.Login
        // Only galaxy3D is read again from preferences. Every other field takes its GameUiState
        // default.
        _game.value = GameUiState(
            galaxy3D = uiPrefs.getBoolean("galaxy3d", true)
        )
        _loginError.value = null
    }
}
