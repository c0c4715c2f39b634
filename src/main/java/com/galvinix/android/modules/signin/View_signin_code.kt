/*
 * Shows a screen where the user confirms their email before a sign-in code is requested. Text
 * typed into the field is written to the view model's email state, and that state is read back to
 * fill the field. The Continue button hands the NavController to the view model's getSignInCode.
 * The back arrow and the "Go to sign in" button both pop one entry off the back stack.
 */
package com.galvinix.android.modules.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopLabelInputField
import com.galvinix.android.widgets.CopPrimaryButton
import com.galvinix.android.widgets.CopSecondaryButton

/**
 * The default viewModel() argument gives the instance from the nearest ViewModelStoreOwner, so the
 * typed email survives recomposition and configuration changes.
 */
@Composable
fun SignInCodeView(controller: NavController, vm: SignInVM = viewModel()) {

        Scaffold(backgroundColor = Color.White) {
            // padding(it) keeps content out of the Scaffold's reserved area, and imePadding
            // shrinks the box while the soft keyboard is open, so the field and buttons stay
            // reachable.
            Box(
                modifier = Modifier.padding(it).imePadding(),
                contentAlignment = Alignment.TopStart
            ) {

                // Scrolling is needed because fixed spacers and the keyboard can push content past
                // the screen height; rememberScrollState keeps the offset across recompositions.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    CopDefaultAppBar("", false, onBackButtonClick = {
                        controller.popBackStack()
                    })

                    // Unlike the centred outer column, this inner column aligns the two headings
                    // to the start edge with a 25dp inset.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 25.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        Text(
                            text = "Confirm Your Email",
                            fontSize = 24.sp,
                            fontFamily = fontPoppins,
                            fontWeight = FontWeight.W700,
                            color = textColor
                        )

                        Text(
                            text = "Enter the email address you used to sign up.",
                            fontSize = 14.sp,
                            fontFamily = fontPoppins,
                            fontWeight = FontWeight.W400,
                            color = textColor
                        )
                    }



                    Spacer(modifier = Modifier.height(54.w()))

                    // collectAsState subscribes to vm.email and recomposes whenever it emits, so
                    // value always reflects the latest stored text.
                    val email =
                        vm.email.collectAsState().value

                    // Each keystroke is written into vm.email and reaches the field only through
                    // the collected state above; without that write-back the field would not show
                    // what is typed.
                    CopLabelInputField(
                        label = "Email",
                        value = email,
                        placeholder = "Email",
                        keyboardType = KeyboardType.Email,
                        onValueChange = { vm.email.value = it },
                    )

                    Spacer(modifier = Modifier.height(63.w()))

                    // Only the controller is passed; getSignInCode reads the email from the view
                    // model's own state.
                    CopPrimaryButton(text = "Continue", onClick = {
                        vm.getSignInCode(controller)
                    })

                    Spacer(modifier = Modifier.height(5.w()))

                    CopSecondaryButton(
                        text = "Go to sign in",
                        fontSize = 13.sp,
                        color = Color.White,
                        onClick = {
                           controller.popBackStack()
                        })

                    Spacer(modifier = Modifier.height(50.w()))

                }

                // BaseUIFeedback comes after the column in the Box, so it is drawn on top of the
                // form.
                BaseUIFeedback()
            }
        }


}
