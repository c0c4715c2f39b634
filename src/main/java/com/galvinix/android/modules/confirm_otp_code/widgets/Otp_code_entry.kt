/*
 * Lays out the code-entry step: a digit field bound to a flow the caller owns, a resend control
 * and the Continue button, with fixed gaps between them. It adds no container of its own, so the
 * pieces stack inside whatever Column the caller provides.
 */
package com.galvinix.android.modules.confirm_otp_code.widgets

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopOtpInputField
import com.galvinix.android.widgets.CopPrimaryButton
import kotlinx.coroutines.flow.MutableStateFlow

/** The 6-digit code, a resend timer and Continue; shared by the code steps of sign-in and password reset. */
@Composable
fun OtpCodeEntry(code: MutableStateFlow<String>, onResend: () -> Unit, onContinue: () -> Unit) {
    CopOtpInputField(code.collectAsState().value) {
        // Each edit is written straight into the flow, and the caller reads code.value itself when
        // onContinue runs.
        code.value = it
    }

    Spacer(modifier = Modifier.height(15.w()))

    TimerOrButton(60) {
        onResend()
    }

    Spacer(modifier = Modifier.height(48.w()))

    CopPrimaryButton(text = "Continue") {
        onContinue()
    }
}
