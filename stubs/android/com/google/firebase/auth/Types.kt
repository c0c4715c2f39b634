// Stand-ins for the value types of com.google.firebase.auth (Firebase Authentication SDK, not
// served by Maven Central): credentials, providers, the signed-in user and the sign-in result.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class AuthCredential(val provider: String)

class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

/** A Google credential: the Google ID token that FirebaseAuth reads the user from. */
class GoogleAuthCredential(val idToken: String?) : AuthCredential("google.com")

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken)
}

abstract class FederatedAuthProvider(val providerId: String)

class OAuthProvider private constructor(providerId: String) : FederatedAuthProvider(providerId) {
    class Builder(private val providerId: String) {
        fun build(): OAuthProvider = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String): Builder = Builder(providerId)
    }
}

interface UserInfo {
    val providerId: String
}

class GetTokenResult(val token: String?)

abstract class FirebaseUser : UserInfo {
    abstract val email: String?
    abstract val displayName: String?
    abstract val providerData: List<UserInfo>
    abstract fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult>
    /**
     * Answers success at once and changes nothing, whereas Firebase deletes the account and signs
     * the user out.
     */
    fun delete(): Task<Void> = Tasks.forResult(null)
}

interface AuthResult {
    val user: FirebaseUser?
}
