// Stand-in for the game server (NOT the real one, which is not part of this project): a loopback
// MockWebServer with in-memory state that answers StarApiService in the app's envelope.
package com.zalnoto.imperium.stubs

import com.google.gson.JsonParseException
import com.zalnoto.imperium.BuildConfig
import com.zalnoto.imperium.data.ApiEnvelope
import com.zalnoto.imperium.data.ApiError
import com.zalnoto.imperium.data.LenientJson
import com.zalnoto.imperium.data.NavBadgesData
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.Collections
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The server listens at BuildConfig.API_BASE_URL (port and path prefix; tests: 127.0.0.1:18480/api/v1/).
 *
 * Routing: a group file declares `internal fun GameServer.xxxRoutes()` that calls
 * `get/post/put("planets/{id}/mining") { … }` and is called from `init` below. A handler runs on
 * a [Call] under the world's lock, after [World.tick]; it reads `param("id")`, `query("q")`,
 * `body<T>()`, the signed-in [Call.me] (routes are signed-in unless `public = true`) and returns
 * the `data` object, which goes out as `{ok:true, data}`; `fail(code, message)` answers
 * `{ok:false, error:{code, message}}` (HTTP 200, as the VM reads it). A missing or unknown bearer
 * token answers the same ok=false envelope with code UNAUTHORIZED, which the VM turns into a logout.
 */
object GameServer {
    class Route(val method: String, val parts: List<String>, val public: Boolean, val handler: Call.() -> Any?)

    /** A business error: answered as an ok=false envelope with [status] (200 unless set). */
    class Fail(val code: String, override val message: String, val status: Int = 200) : RuntimeException(message)

    val gson = LenientJson.gson
    private val base = BuildConfig.API_BASE_URL.toHttpUrl()
    private val prefix = base.encodedPath
    private val routes = mutableListOf<Route>()

    /** Every request the stand-in got since the last [reset] (headers, path, body). */
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())
    @Volatile var world = World()
        private set
    private var server: MockWebServer? = null

    /** Extra nav badge counts from other groups (chat, mail, …): each hook edits the data. */
    val badgeHooks = mutableListOf<(Player, NavBadgesData) -> NavBadgesData>()
    /** What happens when a fleet of a mission typ arrives (without a hook it turns back). */
    val arrivals = mutableMapOf<String, World.(Mission) -> Unit>()

    init {
        accountRoutes()
        economyRoutes()
        scoreCombatRoutes()
        galaxyRoutes()
        tunnelExpeditionRoutes()
        socialRoutes()
        // Routes with more literal segments win over patterns ("a/b" before "a/{id}").
        routes.sortBy { r -> r.parts.count { it.startsWith("{") } }
    }

    fun get(path: String, public: Boolean = false, h: Call.() -> Any?) = add("GET", path, public, h)
    fun post(path: String, public: Boolean = false, h: Call.() -> Any?) = add("POST", path, public, h)
    fun put(path: String, public: Boolean = false, h: Call.() -> Any?) = add("PUT", path, public, h)
    private fun add(method: String, path: String, public: Boolean, h: Call.() -> Any?) {
        routes += Route(method, path.split('/'), public, h)
    }

    /**
     * Starts once per JVM. A start from another class loader (Robolectric's sandbox loads its own
     * copy of this object) shuts the other copy down and takes the port over.
     */
    @Synchronized fun start(): GameServer {
        if (server != null) return this
        (System.getProperties()[OWNER] as? Runnable)?.run()
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = handle(request)
            }
            start(InetAddress.getByName(base.host), base.port)
        }
        System.getProperties()[OWNER] = Runnable { shutdown() }
        return this
    }

    /** Fresh world (seeded bots only), no recorded requests. Routes stay. */
    fun reset() {
        world = World()
        requests.clear()
    }

    @Synchronized fun shutdown() {
        server?.shutdown()
        server = null
        System.getProperties().remove(OWNER)
    }

    private fun handle(request: RecordedRequest): MockResponse {
        requests += request
        val url = request.requestUrl ?: return reply(404, error("NOT_FOUND", "Unbekannter Endpunkt."))
        val parts = url.encodedPath.removePrefix(prefix).trimEnd('/').split('/')
        for (r in routes) {
            if (r.method != request.method || r.parts.size != parts.size) continue
            val params = HashMap<String, String>()
            val hit = r.parts.indices.all { i ->
                val p = r.parts[i]
                if (p.startsWith("{")) { params[p.trim('{', '}')] = parts[i]; true } else p == parts[i]
            }
            if (hit) return run(r, Call(request, params))
        }
        return reply(404, error("NOT_FOUND", "Unbekannter Endpunkt."))
    }

    private fun run(r: Route, call: Call): MockResponse = try {
        val w = world
        synchronized(w) {
            w.tick()
            val token = call.request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
            call.player = token?.let { w.tokens[it] }
            if (!r.public && call.player == null) {
                throw Fail("UNAUTHORIZED", "Nicht angemeldet oder Sitzung abgelaufen.")
            }
            reply(200, ApiEnvelope(true, r.handler(call), null))
        }
    } catch (f: Fail) {
        reply(f.status, error(f.code, f.message))
    } catch (e: JsonParseException) {
        reply(400, error("BAD_REQUEST", "Ungültige Anfrage."))
    } catch (e: Exception) {
        e.printStackTrace()
        reply(500, error("SERVER_ERROR", "Interner Serverfehler."))
    }

    private fun error(code: String, message: String) = ApiEnvelope<Any>(false, null, ApiError(code, message))

    private fun reply(status: Int, body: Any) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private const val OWNER = "zalnoto.stub.gameServer"
}

/** One request as a handler sees it. */
class Call(val request: RecordedRequest, private val params: Map<String, String>) {
    var player: Player? = null
    val world get() = GameServer.world
    /** The signed-in player (set on every route that is not public). */
    val me: Player get() = player!!
    val bodyText: String by lazy { request.body.clone().readUtf8() }

    fun param(name: String): String = params.getValue(name)
    fun intParam(name: String = "id"): Int = param(name).toIntOrNull() ?: fail("NOT_FOUND", "Nicht gefunden.")
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    inline fun <reified T> body(): T =
        GameServer.gson.fromJson(bodyText, T::class.java) ?: fail("BAD_REQUEST", "Ungültige Anfrage.")

    /** The player's planet with the path's {id}. */
    fun planet(): Planet = me.planets.find { it.id == intParam() } ?: fail("NOT_FOUND", "Planet nicht gefunden.")
}

/** Ends the handler with an ok=false envelope. */
fun fail(code: String, message: String): Nothing = throw GameServer.Fail(code, message)
