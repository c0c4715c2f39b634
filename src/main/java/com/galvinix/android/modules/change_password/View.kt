/*
 * Renders the change-password screen. It has three masked input fields bound to the view model's
 * current, new and confirm values, a Confirm button that hands control to the view model, and a
 * Cancel button that returns to the previous screen. Each field reads its value by collecting the
 * view model's state and writes every edit straight back, so the view model holds the text and the
 * screen recomposes from it. The app bar and the shared feedback composable are layered over the
 * form.
 */
package com.galvinix.android.modules.change_password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopLabelInputField
import com.galvinix.android.widgets.CopPrimaryButton
import com.galvinix.android.widgets.CopSecondaryButton

@Composable
fun ChangePasswordView(navController: NavController, vm: ChangePasswordVM = viewModel()) {
    Scaffold(
        backgroundColor = Color.White
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .padding(innerPadding)
                .imePadding(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Leaves room at the top for the app bar, which is drawn later over this same Box.
                Spacer(modifier = Modifier.height(70.w))
                CopLabelInputField(
                    "Current Password",
                    vm.currentPassword.collectAsState().value,
                    "Password",
                    isPassword = true,
                    keyboardType = KeyboardType.Password
                ) {
                    // Writing the edit into the view model's state makes collectAsState above
                    // recompose the field with the new text; without this write, typing would not
                    // show.
                    vm.currentPassword.value = it
                }
                Spacer(modifier = Modifier.height(15.w))
                CopLabelInputField(
                    "Password",
                    vm.newPassword.collectAsState().value,
                    "Password",
                    isPassword = true,
                    keyboardType = KeyboardType.Password
                ) {
                    vm.newPassword.value = it
                }
                Spacer(modifier = Modifier.height(15.w))
                CopLabelInputField(
                    "Confirm Password",
                    vm.confirmPassword.collectAsState().value,
                    "Confirm Password",
                    isPassword = true,
                    keyboardType = KeyboardType.Password
                ) {
                    vm.confirmPassword.value = it
                }
                Spacer(modifier = Modifier.height(21.w))
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.w)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CopPrimaryButton(
                        width = 150.w,
                        height = 44.w,
                        text = "Confirm") {
                        // The NavController is passed in, so the view model, not this screen,
                        // decides whether and where to navigate.
                        vm.changePassword(navController)
                    }
                    Spacer(modifier = Modifier.width(10.w))
                    CopSecondaryButton(
                        width = 150.w,
                        height = 44.w,
                        text = "Cancel",
                        color = Color.White,
                        decoration = TextDecoration.Underline) {
                        // Leaves without calling the view model, so nothing typed is submitted.
                        navController.popBackStack()
                    }
                }
            }
            // Declared after the Column, so it is drawn on top of the scrolled content at the top
            // of the Box.
            CopDefaultAppBar(title = "Change Password") {
                navController.popBackStack()
            }
        }
        // Emitted inside the Scaffold after the Box, so whatever it shows is drawn above the form.
        BaseUIFeedback()
    }
}
