// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication SDK, not served by
// Maven Central). Plain sign-in service stand-in: it holds no accounts, so there is never a
// current user and every sign-in attempt fails with a FirebaseAuthException.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }

    /** The signed-in user; the stand-in never has one. */
    val currentUser: FirebaseUser? = null

    /** A sign-in left open by a recreated activity; the stand-in never starts one. */
    val pendingAuthResult: Task<AuthResult>? = null

    @JvmName("pendingAuthResultTask")
    fun getPendingAuthResult(): Task<AuthResult>? = pendingAuthResult

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        Tasks.forException(FirebaseAuthException("ERROR_NO_PROVIDER", "No sign-in provider for ${credential.provider}"))

    fun startActivityForSignInWithProvider(activity: Activity, provider: FederatedAuthProvider): Task<AuthResult> =
        Tasks.forException(FirebaseAuthException("ERROR_NO_PROVIDER", "No sign-in provider for ${provider.providerId}"))

    fun signOut() {}
}
