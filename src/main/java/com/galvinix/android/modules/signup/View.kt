/*
 * Drives a sign-up screen through three steps, EMAIL, VERIFY_CODE and PASSWORD, choosing which one
 * to show from signUpVm.step. It also offers Apple and Google sign-in buttons below the steps.
 * Input fields write straight into the view model's mutable state, and the buttons call
 * signUpTemp, verifyTempCode and signUpComplete. This view never changes the step itself, so each
 * advance depends on the view model. Both social paths sign in to Firebase first and then pass
 * "signup" and the nav controller to signInVm.continueWithFirebaseUser. A network status observer
 * feeds a toast, and BaseUIFeedback is layered over the form.
 */
package com.galvinix.android.modules.signup

import android.app.Activity
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.NetworkStatusHelper
import com.galvinix.android.R
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.confirm_otp_code.widgets.TimerOrButton
import com.galvinix.android.modules.connect.NetworkStatusToast
import com.galvinix.android.modules.signin.SignInVM
import com.galvinix.android.modules.signup.widgets.EndUserAgreement
import com.galvinix.android.modules.signup.widgets.SignInSignUpText
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopIconTextButton
import com.galvinix.android.widgets.CopLabelInputField
import com.galvinix.android.widgets.CopOrText
import com.galvinix.android.widgets.CopOtpInputField
import com.galvinix.android.widgets.CopPrimaryButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * Both view models default to viewModel(), so they come from the nearest ViewModelStoreOwner and
 * keep their state across recompositions. Callers can pass their own instances instead.
 */
@Composable
fun SignUpView(
    navController: NavController, signInVm: SignInVM = viewModel(), signUpVm: SignUpVM = viewModel()
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    // remember keeps one NetworkStatusHelper for the life of this composition. Without it, every
    // recomposition would build a new helper with its own LiveData.
    val networkStatusHelper = remember { NetworkStatusHelper(context) }
    // The initial value is true, so the screen counts as online until the LiveData emits. That
    // keeps the offline toast from appearing at first composition.
    val isNetworkAvailable = networkStatusHelper.networkStatus.observeAsState(true)

    // The launcher is registered during composition so it can be launched later from the Google
    // button. Its callback receives the Google account chosen in the activity that the button
    // started.
    val googleSignInLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult throws ApiException when the Google sign-in activity returned no
                // signed-in account, and the catch below handles it.
                val googleSignInAccount = signedInAccountFromIntent.getResult(ApiException::class.java)!!
                // Only the Google ID token goes into the Firebase credential; the access token
                // argument is null.
                val googleAuthCredential = GoogleAuthProvider.getCredential(
                    googleSignInAccount.idToken!!, null
                )
                // Only a successful Firebase sign-in moves on to continueWithFirebaseUser. A
                // failed task reaches no other branch.
                FirebaseAuth.getInstance().signInWithCredential(googleAuthCredential)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val firebaseUser = task.result.user
                            Log.d("SignUpView", "SignInView: goggle user -> ${firebaseUser?.email}")
                            // The literal "signup" tells the shared sign-in view model which
                            // screen started the flow. The nav controller is passed along so that
                            // view model can navigate.
                            signInVm.continueWithFirebaseUser("signup", navController)
                        }
                    }
            } catch (e: ApiException) {
                // The error is only logged, so the user stays on this screen with the form
                // unchanged.
                e.printStackTrace()
                Log.d("SignUpView", "SignInView: goggleSignIn error -> ${e.message}")

            }
        }
    // The scaffold padding goes on the Box so the content respects the insets that Scaffold
    // reports.
    Scaffold(backgroundColor = Color.White) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .imePadding()
                .fillMaxWidth()
                .fillMaxHeight(), contentAlignment = Alignment.TopStart
        ) {
            // The Column scrolls, and the Box has imePadding, so lower fields and buttons can
            // still be reached while the keyboard is open.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(w(40)))
                SignInSignUpText {
                    // Popping up to SignUp inclusive removes this screen from the back stack.
                    // Pressing back on sign-in then does not return here.
                    navController.navigate(AppRoutes.SignIn.route) {
                        popUpTo(AppRoutes.SignUp.route) {
                            inclusive = true
                        }
                    }
                }
                Spacer(modifier = Modifier.height(w(30)))
                // Only the branch that matches the current step is composed, so fields from other
                // steps leave the tree and their controls disappear.
                when (signUpVm.step.value) {
                    SignUpStep.EMAIL -> {
                        // The field shows the collected email, and each edit writes the new text
                        // back to signUpVm.email. That state flow is the single source of the
                        // value.
                        val email = signUpVm.email.collectAsState()
                        CopLabelInputField(
                            "Email", email.value, "Email", keyboardType = KeyboardType.Email
                        ) { newValue ->
                            signUpVm.email.value = newValue
                        }
                        Spacer(modifier = Modifier.height(w(30)))
                        CopPrimaryButton(text = "Send OTP") {
                            // The keyboard is hidden before the request so it does not cover
                            // whatever feedback follows.
                            keyboardController?.hide()
                            // The view does not switch to VERIFY_CODE here; that only happens if
                            // signUpTemp changes signUpVm.step.
                            signUpVm.signUpTemp()
                        }
                    }

                    SignUpStep.VERIFY_CODE -> {
                        // The email comes from the same state flow the EMAIL step edited, so the
                        // prompt shows the address that was submitted.
                        Text(
                            text = "Enter the code we sent to ${signUpVm.email.collectAsState().value}",
                            color = textColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = fontPoppins
                        )
                        Spacer(modifier = Modifier.height(w(20)))

                        val code = signUpVm.code.collectAsState()
                        CopOtpInputField(
                            code.value,
                        ){newValue->
                            signUpVm.code.value = newValue
                        }
                        Spacer(modifier = Modifier.height(w(15)))

                        // Resending calls the same signUpTemp as the EMAIL step, using the email
                        // that is still held in the view model.
                        TimerOrButton(60) {
                            keyboardController?.hide()
                            signUpVm.signUpTemp()
                        }
                        Spacer(modifier = Modifier.height(w(15)))

                        CopPrimaryButton(text = "Continue") {
                            keyboardController?.hide()
                            // verifyTempCode takes no arguments, so it must read the code the OTP
                            // field wrote into signUpVm.code.
                            signUpVm.verifyTempCode()
                        }

                    }

                    SignUpStep.PASSWORD -> {
                        val password = signUpVm.password.collectAsState()
                        // passwordError is read through .value and passed to the field as its
                        // error. A change to it appears only if that value is observable state.
                        val passError = signUpVm.passwordError.value
                        CopLabelInputField(
                            label = "Password",
                            placeholder = "Password",
                            value = password.value,
                            isPassword = true,
                            keyboardType = KeyboardType.Password,
                            error = passError
                        ) { newValue ->
                            signUpVm.password.value = newValue
                        }
                        Spacer(modifier = Modifier.height(w(15)))
                        val confirmPassword = signUpVm.confirmPassword.collectAsState()
                        // The confirm field has its own error state, separate from passwordError,
                        // so each field can show its own message.
                        val confirmError = signUpVm.confirmPasswordError.value
                        CopLabelInputField(
                            label = "Confirm Password",
                            placeholder = "Confirm Password",
                            value = confirmPassword.value,
                            isPassword = true,
                            keyboardType = KeyboardType.Password,
                            error = confirmError
                        ) { newValue ->
                            signUpVm.confirmPassword.value = newValue
                        }
                        Spacer(modifier = Modifier.height(w(9)))
                        val agreementCheck = signUpVm.policyAgreed.collectAsState()
                        // Each click flips policyAgreed from its current value. Two clicks return
                        // it to where it started.
                        EndUserAgreement(agreementCheck.value, onClick = {
                            signUpVm.policyAgreed.value = !signUpVm.policyAgreed.value
                        })
                        Spacer(modifier = Modifier.height(w(30)))
                        CopPrimaryButton(text = "Create Account") {
                            keyboardController?.hide()
                            // signUpComplete receives the nav controller, so any navigation after
                            // account creation is done by the view model, not here.
                            signUpVm.signUpComplete(navController)
                        }
                    }

                }

                Spacer(modifier = Modifier.height(w(20)))
                CopOrText()
                Spacer(modifier = Modifier.height(w(27)))
                // Apple sign-in goes through Firebase's generic OAuth provider with the provider
                // id "apple.com".
                CopIconTextButton(text = "Continue With Apple",
                    icon = {
                        Image(
                            painter = painterResource(id = R.drawable.apple),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(2.dp)
                                .size(24.dp)
                        )
                    }, onClick = {
                        val firebaseAuth = Firebase.auth
                        val provider = OAuthProvider.newBuilder("apple.com")

                        val pending = firebaseAuth.pendingAuthResult
                        if (pending != null) {
                            // A pending result means a provider sign-in started earlier is still
                            // open. That result is completed instead of starting a second flow.
                            pending.addOnSuccessListener { authResult ->
                                Log.d("SignUpView", "checkPending:onSuccess:$authResult")
                                signInVm.continueWithFirebaseUser("signup", navController)
                            }.addOnFailureListener {
                                Log.d("SignUpView", "checkPending:onFailure", it)
                            }
                        } else {
                            Log.d("SignUpView", "pending: null")
                            // The cast requires LocalContext to be an Activity, because Firebase
                            // starts its sign-in flow from that activity.
                            firebaseAuth.startActivityForSignInWithProvider(
                                context as Activity, provider.build()
                            ).addOnSuccessListener { authResult ->
                                Log.d(
                                    "SignUpView",
                                    "activitySignIn:onSuccess:${authResult.user?.email}"
                                )
                                // A successful Apple sign-in takes the same path as the Google
                                // callback, with the same "signup" source and nav controller.
                                signInVm.continueWithFirebaseUser("signup", navController)
                            }.addOnFailureListener {
                                // Failures, including the user cancelling, are only logged, and
                                // the screen stays as it was.
                                Log.d("SignUpView", "activitySignIn:onFailure", it)
                            }
                        }

                    })
                Spacer(modifier = Modifier.height(w(10)))
                // The button only launches the Google sign-in intent. All handling of the result
                // happens in googleSignInLauncher above.
                CopIconTextButton(text = "Continue With Google",
                    icon = {
                        Image(
                            painter = painterResource(id = R.drawable.ic_google),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(2.dp)
                                .size(24.dp)
                        )
                    }, onClick = {
                        val intent = SignInVM.googleSignInClient(context).signInIntent
                        googleSignInLauncher.launch(intent)
                    })
                Spacer(modifier = Modifier.height(w(50)))
            }
            // BaseUIFeedback is declared after the Column inside the same Box, so it is drawn on
            // top of the form.
            BaseUIFeedback()
        }

    }

    // Toast for the current network status
    NetworkStatusToast(isNetworkAvailable.value)
}
