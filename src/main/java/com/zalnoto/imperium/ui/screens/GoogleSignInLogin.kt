/*
 * Runs one Google sign-in request through the Credential Manager and passes the returned ID token
 * to vm.loginWithGoogle. Every failure becomes a message for vm.googleError, except a user cancel,
 * which is ignored. busy is set to false only in the finally block, so it drops back on success,
 * error and cancel alike.
 */
package com.zalnoto.imperium.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.zalnoto.imperium.BuildConfig
import com.zalnoto.imperium.vm.AppViewModel

/** Google Sign-In: fordert ein ID-Token an und gibt es an das ViewModel weiter. */
internal class GoogleSignInLogin(
    private val activity: Activity,
    private val vm: AppViewModel,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        try {
            val option = GetSignInWithGoogleOption.Builder(BuildConfig.GOOGLE_WEB_CLIENT_ID).build()
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            val credentialManager = CredentialManager.create(activity)
            // Suspends until the user picks an account or the sheet is dismissed, and throws on
            // cancel or when no account is found.
            val result = credentialManager.getCredential(activity, request)
            val cred = result.credential
            // Only a custom credential of the Google ID token type is accepted, and any other
            // credential is reported as unexpected.
            if (cred is CustomCredential && cred.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                vm.loginWithGoogle(GoogleIdTokenCredential.createFrom(cred.data).idToken)
            } else {
                vm.googleError("Unerwartete Antwort von Google.")
            }
        } catch (e: GetCredentialCancellationException) {
            // nutzer hat abgebrochen - kein fehler
        } catch (e: NoCredentialException) {
            // NoCredentialException and the cancel exception are subclasses of
            // GetCredentialException, so they must be caught before the general handler or their
            // own branches never run.
            vm.googleError("Kein Google-Konto auf diesem Gerät gefunden.")
        } catch (e: GetCredentialException) {
            // When e.message is null, the exception's type string is shown instead.
            vm.googleError("Google-Anmeldung nicht möglich: ${e.message ?: e.type}")
        } catch (e: Exception) {
            // Catches everything else, such as a failed parse of the credential data in
            // createFrom.
            vm.googleError(e.message ?: "Google-Anmeldung fehlgeschlagen.")
        } finally {
            busy.value = false
        }
    }
}
