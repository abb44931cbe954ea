/*
 * Stores the auth token and username in encrypted SharedPreferences and reads them back on every
 * property access. openPrefs runs once, at construction. It opens the encrypted file first; if
 * that fails, it deletes the file and recreates it; if that also fails, it uses a separate
 * unencrypted file. clear removes every entry from whichever file was opened.
 */
package com.zalnoto.imperium.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class TokenStore(context: Context) {

    private val prefs = openPrefs(context)

    /**
     * Reads preferences on each access instead of caching. A blank stored value comes back as
     * null, so callers need only a null check.
     */
    val token: String? get() = prefs.getString(KEY_TOKEN, null)?.takeIf { it.isNotBlank() }
    val cachedUsername: String? get() = prefs.getString(KEY_USERNAME, null)

    /**
     * Both keys go in one edit, but apply writes asynchronously, so they may not be on disk when
     * this returns.
     */
    fun saveToken(token: String, username: String) {
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USERNAME, username).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME  = "si_native_auth"
        private const val KEY_TOKEN   = "token"
        private const val KEY_USERNAME = "username"

        private fun openPrefs(context: Context): SharedPreferences {
            return try {
                createEncrypted(context)
            } catch (_: Exception) {
                // Drop the unreadable store and recreate it; stored login is lost
                try {
                    // Deleting by name removes the existing file, so the retry starts from an
                    // empty store.
                    context.deleteSharedPreferences(PREFS_NAME)
                    createEncrypted(context)
                } catch (_: Exception) {
                    // Last resort: unencrypted prefs
                    context.getSharedPreferences("${PREFS_NAME}_fallback", Context.MODE_PRIVATE)
                }
            }
        }

        /**
         * Builds or loads an AES-256-GCM master key, then opens PREFS_NAME with its keys and
         * values encrypted under that master key.
         */
        private fun createEncrypted(context: Context): SharedPreferences {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            return EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }
    }
}
