/*
 * Builds the sign-in screen, where the user can sign in with email and password, ask for a sign-in
 * code, or continue with Apple or Google through Firebase Authentication. The email, password and
 * remember-me values live in the view model as state flows: the screen reads them to draw the
 * fields and writes each edit straight back. The Continue and Forgot Password taps pass the
 * NavController to view-model methods. The Apple and Google paths both end in
 * vm.continueWithFirebaseUser("signin", controller) once Firebase reports success; their failures
 * are only logged. A network-status observer drives a toast drawn beside the screen.
 */
package com.galvinix.android.modules.signin

import android.app.Activity
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.NetworkStatusHelper
import com.galvinix.android.R
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.connect.NetworkStatusToast
import com.galvinix.android.modules.signin.widgets.ForgotPassword
import com.galvinix.android.modules.signin.widgets.RememberMe
import com.galvinix.android.modules.signin.widgets.SignInSignUpText
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopIconTextButton
import com.galvinix.android.widgets.CopLabelInputField
import com.galvinix.android.widgets.CopOrText
import com.galvinix.android.widgets.CopPrimaryButton
import com.galvinix.android.widgets.CopSecondaryButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

@Composable
fun SignInView(
    controller: NavController,
    vm: SignInVM = viewModel()
) {
    val context = LocalContext.current
    // remember keeps one helper for the life of this composition, so a recomposition does not
    // create a new helper and LiveData.
    val networkHelper = remember { NetworkStatusHelper(context) }
    // The initial value of true treats the device as connected until the LiveData first emits, so
    // the toast does not appear while the screen opens.
    val networkStatus by networkHelper.networkStatus.observeAsState(initial = true)

    // The launcher has to be registered during composition, not inside a click handler. The Google
    // button below only calls launch, and the result comes back to this lambda.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            // Google Sign In was successful, authenticate with Firebase
            val account = task.getResult(ApiException::class.java)!!
            // Only the Google ID token is passed and the access token is null, so Firebase builds
            // its credential from the ID token alone.
            val credential = GoogleAuthProvider.getCredential(account.idToken!!, null)
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener {
                // A failed Firebase sign-in does nothing here, so the user stays on this screen
                // with no navigation.
                if (it.isSuccessful){
                    val firebaseUser = it.result.user
                    Log.d("SignInView", "SignInView: goggle user -> ${firebaseUser?.email}")
                    vm.continueWithFirebaseUser("signin", controller)
                }
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            Log.d("SignInView", "SignInView: goggleSignIn error -> ${e.message}")
        }
    }

    // collectAsState recomposes the screen whenever the view model changes one of these flows,
    // including changes made from inside the view model.
    val email by vm.email.collectAsState()
    val password by vm.password.collectAsState()
    val rememberMe by vm.rememberMe.collectAsState()

    val TAG = "SignInView"

    Scaffold(
        backgroundColor = Color.White
    ) {
        Box(modifier = Modifier
            .padding(it)
            .imePadding()) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(w(40)))

                // Setting inclusive = true pops the sign-in route itself off the back stack, so
                // pressing back on sign-up does not return here.
                SignInSignUpText {
                    controller.navigate(AppRoutes.SignUp.route) {
                        popUpTo(AppRoutes.SignIn.route) {
                            inclusive = true
                        }
                    }
                }

                Spacer(modifier = Modifier.height(w(30)))

                CopLabelInputField(
                    label = "Email",
                    value = email,
                    placeholder = "Email",
                    keyboardType = KeyboardType.Email
                ) {
                    // Each keystroke goes into the view-model flow and comes back through email as
                    // the field's value, so the flow is the only store for the text.
                    vm.email.value = it
                }

                Spacer(modifier = Modifier.height(w(15)))

                CopLabelInputField(
                    label = "Password",
                    value = password,
                    placeholder = "Password",
                    isPassword = true,
                    keyboardType = KeyboardType.Password
                ) {
                    vm.password.value = it
                }

                Spacer(modifier = Modifier.height(w(6)))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RememberMe(checked = rememberMe) {
                        // The toggle reads vm.rememberMe.value, not the composed rememberMe, so it
                        // flips the latest stored value even if this lambda was captured before a
                        // recomposition.
                        vm.rememberMe.value = !vm.rememberMe.value
                    }
                    ForgotPassword {
                        vm.forgotPassword(controller)
                    }
                }

                Spacer(modifier = Modifier.height(w(63)))

                CopPrimaryButton(text = "Continue") {
                    vm.signIn(controller)
                }

                Spacer(modifier = Modifier.height(w(5)))

                CopSecondaryButton(
                    text = "Get sign in code",
                    fontSize = 13.sp,
                    color = Color.White
                ) {
                    // Unlike the sign-up link, inclusive = false keeps the sign-in route under the
                    // code screen, so back returns here.
                    controller.navigate(AppRoutes.SignInCode.route) {
                        popUpTo(AppRoutes.SignIn.route) {
                            inclusive = false
                        }
                    }
                }

                Spacer(modifier = Modifier.height(w(2)))

                CopOrText()

                Spacer(modifier = Modifier.height(w(27)))

                CopIconTextButton(
                    text = "Continue With Apple",
                    icon = {
                        Image(painter = painterResource(id = R.drawable.ic_apple), contentDescription = null)
                    }
                ) {
                    val auth = Firebase.auth

                    // "apple.com" is the Firebase provider ID for Sign in with Apple.
                    val provider = OAuthProvider.newBuilder("apple.com")
                    // Firebase returns a pending task when a provider sign-in was already started,
                    // for example before the activity was recreated. Finishing that task avoids
                    // starting a second browser flow.
                    val pendingResultTask: Task<AuthResult>? = auth.getPendingAuthResult()
                    if (pendingResultTask != null) {
                        // There's something already here! Finish the sign-in for your user.
                        pendingResultTask
                            .addOnSuccessListener {
                                Log.d(TAG, "checkPending:onSuccess:${it}")
                                vm.continueWithFirebaseUser("signin", controller)
                            }
                            .addOnFailureListener { e ->
                                Log.d(TAG, "checkPending:onFailure", e)
                            }
                    } else {
                        Log.d(TAG, "pending: null" )
                        // There's no pending result so you need to start the sign-in flow.

                        val authTask = auth.startActivityForSignInWithProvider(context as Activity, provider.build())
                        authTask.addOnSuccessListener { result ->
                            // Sign-in successful!
                            val firebaseUser = result.user
                            Log.d(TAG, "activitySignIn:onSuccess:${firebaseUser?.email}")
                            vm.continueWithFirebaseUser("signin", controller)
                        }.addOnFailureListener { e ->
                            // Sign-in failed.
                            Log.d(TAG, "activitySignIn:onFailure", e)
                        }
                    }
                }

                Spacer(modifier = Modifier.height(w(10)))

                CopIconTextButton(
                    text = "Continue With Google",
                    icon = {
                        Image(painter = painterResource(id = R.drawable.ic_google), contentDescription = null)
                    }
                ) {
                    // The Google client is built from the current context on each tap, and its
                    // sign-in intent goes to the launcher registered above.
                    val googleSignInClient = SignInVM.googleSignInClient(context)
                    val signInIntent = googleSignInClient.signInIntent
                    launcher.launch(signInIntent)
                }

                Spacer(modifier = Modifier.height(w(50)))
            }

            // Placed after the Column in the same Box, this feedback layer is drawn on top of the
            // scrolling content.
            BaseUIFeedback()
        }
    }

    // The toast is composed outside the Scaffold, so it draws independently of the padded content
    // and follows networkStatus on every recomposition.
    NetworkStatusToast(isConnected = networkStatus)
}
