/*
 * Checks ApiClient against GameServer over real HTTP. Each call's request is read back from
 * GameServer.requests to see whether it carried an Authorization header. httpErrorMessage is fed
 * HttpExceptions built from a real error body and from hand-made ones. setUp resets the server and
 * creates ann, whose token the lambdas given to ApiClient.create return. The checks read only the
 * last recorded request, so each assertion must follow directly after the one call it concerns.
 */
package com.zalnoto.imperium.data

import com.zalnoto.imperium.BuildConfig
import com.zalnoto.imperium.stubs.GameServer
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** ApiClient's bearer interceptor and httpErrorMessage, against the stand-in game server. */
class ApiClientTest {
    /**
     * Put in a companion init, the property is set when the class is initialised, before any test
     * instance runs a coroutine.
     */
    companion object {
        // An HttpException resumed outside Robolectric would make coroutines' stack-trace recovery
        // load android.os.Build from android-all, whose failed init then breaks later Robolectric tests.
        init { System.setProperty("kotlinx.coroutines.stacktrace.recovery", "false") }
    }

    /**
     * Filled anew in setUp for each test; the lambdas passed to ApiClient.create return it.
     */
    private lateinit var token: String

    @Before fun setUp() {
        GameServer.start().reset()
        token = GameServer.world.createPlayer("ann", "pw")
    }

    /**
     * Header of the most recent request the server recorded, or null when that request sent none;
     * last() throws if nothing has been recorded yet.
     */
    private fun lastAuthHeader() = GameServer.requests.last().getHeader("Authorization")

    /**
     * One check after each of three calls, so each of these endpoints is shown to send "Bearer "
     * plus the token created in setUp.
     */
    @Test fun gameEndpointsCarryTheBearerToken() = runBlocking {
        val api = ApiClient.create { token }
        api.me()
        assertEquals("Bearer $token", lastAuthHeader())
        api.miningState(GameServer.world.player("ann")!!.home.id)
        assertEquals("Bearer $token", lastAuthHeader())
        api.logout()
        assertEquals("Bearer $token", lastAuthHeader())
    }

    /**
     * A non-blank token is available here, yet login, register, verifyEmail and googleLogin must
     * all go out without the header.
     */
    @Test fun authEndpointsNeverCarryAToken() = runBlocking {
        val api = ApiClient.create { token }
        api.login(LoginRequest("ann", "pw"))
        assertNull(lastAuthHeader())
        api.register(RegisterRequest("bob", "bob@example.org", "pw", "pw"))
        assertNull(lastAuthHeader())
        // verifyEmail needs the token the server recorded for bob during register, so this call
        // must come after the register call.
        api.verifyEmail(VerifyRequest(GameServer.world.verificationTokens.getValue("bob")))
        assertNull(lastAuthHeader())
        api.googleLogin(GoogleLoginRequest("stand-in-google:ann@example.org"))
        assertNull(lastAuthHeader())
    }

    /**
     * Runs once with whitespace and once with null: neither may produce a header, and me() then
     * returns an envelope whose error code is UNAUTHORIZED rather than throwing.
     */
    @Test fun blankOrMissingTokenSendsNoHeader() = runBlocking {
        for (t in listOf(" ", null)) {
            val r = ApiClient.create { t }.me()
            assertNull(lastAuthHeader())
            assertEquals("UNAUTHORIZED", r.error?.code)
        }
    }

    @Test fun httpErrorMessageReadsTheEnvelopeOfAnErrorBody() {
        val url = BuildConfig.API_BASE_URL + "no/such/endpoint"
        val raw = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        // string() consumes the network body, so the text is wrapped again with toResponseBody to
        // build the Retrofit error Response.
        val e = HttpException(Response.error<Any>(raw.code, raw.body!!.string().toResponseBody()))
        assertEquals(404, e.code())
        assertEquals("Unbekannter Endpunkt.", ApiClient.httpErrorMessage(e, "fallback"))
    }

    /**
     * Empty, whitespace-only, HTML and a well-formed envelope with an empty message must all yield
     * the fallback, so an empty message counts as no message.
     */
    @Test fun httpErrorMessageFallsBackOnBlankOrUnparsableBodies() {
        for (body in listOf("", "  ", "<html>Bad Gateway</html>", """{"ok":false,"error":{"code":"X","message":""}}""")) {
            val e = HttpException(Response.error<Any>(502, body.toResponseBody()))
            assertEquals("fallback", ApiClient.httpErrorMessage(e, "fallback"))
        }
    }
}
