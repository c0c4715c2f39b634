/*
 * Shows an underlined "Forgot password?" text link and passes taps to the caller's onClick. It
 * holds no state, so the caller decides what a tap does.
 */
package com.galvinix.android.modules.signin.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun ForgotPassword(onClick: () -> Unit) {
    // Clip comes before clickable so the press feedback stays inside the rounded corners. Padding
    // comes after clickable so the padded area also takes taps.
    Text(
        modifier =
        Modifier
            .clip(RoundedCornerShape(2.w()))
            .clickable { onClick() }
            .padding(
                start = 25.w(),
                top = 10.w(),
                end = 15.w(),
                bottom = 10.w(),
            ),
        text = "Forgot password?",
        color = textColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.W500,
        fontFamily = fontPoppins,
        textDecoration = TextDecoration.Underline,
    )
}
