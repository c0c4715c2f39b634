// Stand-in for com.google.firebase.auth.ktx (Firebase Authentication KTX, not served by Maven
// Central): the Firebase.auth entry point of the FirebaseAuth stand-in.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
