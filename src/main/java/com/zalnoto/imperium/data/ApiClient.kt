/*
 * Builds the Retrofit service for the game API and turns its error responses into text. Each
 * request passes the auth interceptor, which reads the token at call time and adds a bearer header
 * except on the public auth paths, then a BASIC logging interceptor. Bodies are parsed with the
 * shared LenientJson Gson. The error helpers read the envelope error from a parsed body or from an
 * HttpException body, else return the caller's fallback.
 */
package com.zalnoto.imperium.data

import com.google.gson.Gson
import com.zalnoto.imperium.BuildConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private val gson: Gson = LenientJson.gson

    // tokenProvider is invoked on every request so the current token is always
    // used.
    fun create(tokenProvider: () -> String?): StarApiService {
        val authInterceptor = Interceptor { chain ->
            val request = chain.request()
            val token = tokenProvider()
            val path = request.url.encodedPath
            // Public auth endpoints never carry a bearer token, even when
            // one is stored.
            val isPublicAuth = path.endsWith("/auth/login") ||
                path.endsWith("/auth/register") ||
                path.endsWith("/auth/verify") ||
                path.endsWith("/auth/google")
            // A null or blank token sends the request unchanged, so logged-out calls still go
            // through.
            val finalRequest = if (!token.isNullOrBlank() && !isPublicAuth) {
                request.newBuilder()
                    .addHeader("Authorization", "Bearer $token")
                    .build()
            } else request
            chain.proceed(finalRequest)
        }

        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // Interceptors run in the order added, so logging sees the request after the header is
        // attached.
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.API_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(LenientJson.gson))
            .build()

        return retrofit.create(StarApiService::class.java)
    }

    /**
     * Legt den API-Fehlertext aus einem geparsten Body frei. Enthaelt der
     * Envelope keinen Fehler (oder fehlt er ganz), wird fallback geliefert.
     */
    fun apiErrorMessage(envelope: ApiEnvelope<*>?, fallback: String): String? {
        val err = envelope?.error
        return if (err != null) err.message else fallback
    }

    fun httpErrorMessage(e: HttpException, fallback: String): String {
        return try {
            // A response body can be read only once; orEmpty turns a missing response or body into
            // blank.
            val body = e.response()?.errorBody()?.string().orEmpty()
            if (body.isNotBlank()) {
                gson.fromJson(body, ApiEnvelope::class.java)?.error?.message
                    ?.takeIf { it.isNotBlank() } ?: fallback
            } else fallback
        } catch (_: Exception) {
            fallback
        }
    }
}
