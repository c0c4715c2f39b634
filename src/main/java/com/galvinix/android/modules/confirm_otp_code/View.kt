package com.galvinix.android.modules.confirm_otp_code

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.modules.confirm_otp_code.widgets.TimerOrButton
import com.galvinix.android.services.AuthServices
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopOtpInputField
import com.galvinix.android.widgets.CopPrimaryButton
import com.galvinix.android.widgets.CopSecondaryButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Second step of signing in with an emailed code: the 6-digit code sent to email.
 */
@Composable
fun ConfirmOtpCodeView(navController: NavController, email: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val vm: ConfirmOtpCodeVM = viewModel { ConfirmOtpCodeVM(navController, email) }

    Scaffold(backgroundColor = Color.White) {
        Box(
            modifier = Modifier.padding(it).imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CopDefaultAppBar("", false) {
                    navController.popBackStack()
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 25.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Enter Sign In Code",
                        fontSize = 24.sp,
                        fontFamily = fontPoppins,
                        fontWeight = FontWeight.W700,
                        color = textColor
                    )
                    Text(
                        text = "Enter the code we sent to $email",
                        fontSize = 14.sp,
                        fontFamily = fontPoppins,
                        fontWeight = FontWeight.W400,
                        color = textColor
                    )
                }

                Spacer(modifier = Modifier.height(54.w()))

                CopOtpInputField(vm.code.collectAsState().value) {
                    vm.code.value = it
                }

                Spacer(modifier = Modifier.height(15.w()))

                // Asks for a new sign-in code for the same email.
                TimerOrButton(60) {
                    scope.launch(Dispatchers.IO) { AuthServices().getSignInCode(email.trim()) }
                }

                Spacer(modifier = Modifier.height(48.w()))

                CopPrimaryButton(text = "Continue") {
                    vm.confirmOtpCode(context)
                }

                Spacer(modifier = Modifier.height(5.w()))

                CopSecondaryButton(text = "Use password instead", fontSize = 13.sp, color = Color.White) {
                    vm.usePasswordInstead()
                }

                Spacer(modifier = Modifier.height(50.w()))
            }

            BaseUIFeedback()
        }
    }
}
