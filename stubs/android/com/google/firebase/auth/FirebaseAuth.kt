// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication SDK, not served by
// Maven Central). It plays the identity provider: a Google credential signs in the user named by the
// `email` and `name` claims of its Google ID token (no signature is checked here); Apple's own sheet
// can't show here, so an Apple sign-in takes the Apple ID from the system property
// `stub.apple.email`. Without an e-mail, a sign-in fails with a FirebaseAuthException.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.Base64
import java.util.UUID

class FirebaseAuth private constructor() {

    companion object {
        private val instance = FirebaseAuth()

        /** The system property that holds the Apple ID typed into Apple's sheet. */
        const val APPLE_EMAIL_PROPERTY = "stub.apple.email"

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }

    /** The signed-in user: set by a sign-in, cleared by [signOut]. */
    var currentUser: FirebaseUser? = null
        private set

    /** A sign-in left open by a recreated activity; the stand-in never starts one. */
    val pendingAuthResult: Task<AuthResult>? = null

    @JvmName("pendingAuthResultTask")
    fun getPendingAuthResult(): Task<AuthResult>? = pendingAuthResult

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val claims = (credential as? GoogleAuthCredential)?.idToken?.let(::claimsOf)
        val email = claims?.optString("email").orEmpty()
        if (email.isEmpty()) return noUser("The ${credential.provider} credential names no e-mail")
        return signIn(email, claims?.optString("name")?.ifEmpty { null }, credential.provider)
    }

    fun startActivityForSignInWithProvider(activity: Activity, provider: FederatedAuthProvider): Task<AuthResult> {
        val email = if (provider.providerId == "apple.com") System.getProperty(APPLE_EMAIL_PROPERTY) else null
        if (email.isNullOrBlank()) return noUser("No sign-in provider for ${provider.providerId}")
        return signIn(email, null, provider.providerId)
    }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(email: String, name: String?, providerId: String): Task<AuthResult> {
        val user = SignedInUser(email, name, providerId, UUID.randomUUID().toString())
        currentUser = user
        // Tasks.forResult gives a task that is already complete, so listeners run at once;
        // Firebase's sign-in task completes only after its servers answer.
        return Tasks.forResult(object : AuthResult {
            override val user: FirebaseUser = user
        })
    }

    private fun noUser(message: String): Task<AuthResult> =
        Tasks.forException(FirebaseAuthException("ERROR_INVALID_CREDENTIAL", message))

    /** The payload of a JWT (its middle part, base64url JSON); null when the token is no JWT. */
    private fun claimsOf(jwt: String): JSONObject? =
        runCatching { JSONObject(String(Base64.getUrlDecoder().decode(jwt.split('.')[1]))) }.getOrNull()

    private class SignedInUser(
        override val email: String,
        override val displayName: String?,
        providerId: String,
        private val idToken: String
    ) : FirebaseUser() {
        override val providerId = "firebase"
        override val providerData: List<UserInfo> = listOf(object : UserInfo {
            override val providerId = providerId
        })

        // The token is the random UUID made at sign-in, and forceRefresh is ignored, whereas
        // Firebase issues a signed JWT that a refresh can renew.
        override fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forResult(GetTokenResult(idToken))
    }
}
