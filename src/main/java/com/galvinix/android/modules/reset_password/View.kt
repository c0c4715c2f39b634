package com.galvinix.android.modules.reset_password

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

/**
 * The new password, set with the reset token; with isChange the flow ends at the dashboard
 * instead of sign in.
 */
@Composable
fun ResetPasswordView(navController: NavController, email: String, token: String, isChange: Boolean = false) {
    val vm: ResetPasswordVM = viewModel { ResetPasswordVM(navController, email, token, isChange) }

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
                        text = if (isChange) "Change Password" else "Reset Password",
                        fontSize = 24.sp,
                        fontFamily = fontPoppins,
                        fontWeight = FontWeight.W700,
                        color = textColor
                    )
                    Text(
                        text = "Set a new password for your account",
                        fontSize = 14.sp,
                        fontFamily = fontPoppins,
                        fontWeight = FontWeight.W400,
                        color = textColor
                    )
                }

                Spacer(modifier = Modifier.height(54.w()))

                CopLabelInputField(
                    "New Password",
                    vm.newPassword.collectAsState().value,
                    "Password",
                    isPassword = true,
                    keyboardType = KeyboardType.Password
                ) {
                    vm.newPassword.value = it
                }

                Spacer(modifier = Modifier.height(15.w()))

                CopLabelInputField(
                    "Confirm Password",
                    vm.confirmPassword.collectAsState().value,
                    "Confirm Password",
                    isPassword = true,
                    keyboardType = KeyboardType.Password
                ) {
                    vm.confirmPassword.value = it
                }

                Spacer(modifier = Modifier.height(63.w()))

                CopPrimaryButton(text = "Continue") {
                    vm.resetPassword(isChange)
                }

                Spacer(modifier = Modifier.height(50.w()))
            }

            BaseUIFeedback()
        }
    }
}
