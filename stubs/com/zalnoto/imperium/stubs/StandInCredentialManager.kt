// Stand-in for Google's sign-in service: a Robolectric shadow of the framework CredentialManager.
// It answers getCredential with a Google ID token for the account a run sets in `account`
// (token "stand-in-google:<email>", which the stand-in game server accepts at auth/google);
// with no account set it answers "no credential". Use: @Config(shadows = [StandInCredentialManager::class]).
package com.zalnoto.imperium.stubs

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(android.credentials.CredentialManager::class)
class StandInCredentialManager {
    companion object {
        /** E-mail of the Google account on the "device"; null = none. */
        @JvmStatic var account: String? = null
    }

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancel: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = account
        if (email == null) {
            executor.execute { callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "Kein Konto")) }
            return
        }
        val data = GoogleIdTokenCredential.Builder().setId(email).setIdToken("stand-in-google:$email").build().data
        executor.execute {
            callback.onResult(GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)))
        }
    }
}
