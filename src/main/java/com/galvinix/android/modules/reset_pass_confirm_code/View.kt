package com.galvinix.android.modules.reset_pass_confirm_code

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The code emailed for a password reset, or with isChange for a password change by code; a right
 * code leads on to the new-password screen.
 */
@Composable
fun ResetPassConfirmCodeView(navController: NavController, email: String, isChange: Boolean = false) {
    val scope = rememberCoroutineScope()
    val vm: ResetPassConfirmCodeVM = viewModel { ResetPassConfirmCodeVM(navController, email) }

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
                    vm.usePasswordInstead()
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 25.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = if (isChange) "Change Password" else "Reset Password",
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

                // Sends the code again through the request that sent the first one.
                TimerOrButton(60) {
                    scope.launch(Dispatchers.IO) { AuthServices().forgotPassword(email.trim(), isChange) }
                }

                Spacer(modifier = Modifier.height(48.w()))

                CopPrimaryButton(text = "Continue") {
                    vm.confirmOtpCode(isChange)
                }

                Spacer(modifier = Modifier.height(50.w()))
            }

            BaseUIFeedback()
        }
    }
}
