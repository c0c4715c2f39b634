/*
 * Shows "Sign In" and "Sign Up" headings side by side, left-aligned across the full width. Only
 * "Sign Up" reacts to taps, passing them to onSignUpClick. "Sign In" stays static at full colour,
 * so the two differ in colour and clickability.
 */
package com.galvinix.android.modules.signin.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun SignInSignUpText(onSignUpClick: () -> Unit) {
    // Row start padding 11.5 plus each heading's horizontal padding 13.5 puts the "Sign In" text
    // 25 from the start. That is the same inset as the start padding of 25 in ForgotPassword and
    // RememberMe.
    Row(
        modifier =
            Modifier
                .padding(start = 11.5.w())
                .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipped but not clickable, so this heading has no press feedback or tap handling.
        Text(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(5.w()))
                    .padding(
                        horizontal = 13.5.w(),
                        vertical = 5.w(),
                    ),
            text = "Sign In",
            color = textColor,
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            fontFamily = fontPoppins,
        )
        // Alpha 0.4 dims this heading next to "Sign In". The clip comes before clickable so the
        // ripple follows the radius of 5.
        Text(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(5.w()))
                    .clickable { onSignUpClick() }
                    .padding(
                        horizontal = 13.5.w(),
                        vertical = 5.w(),
                    ),
            text = "Sign Up",
            color = textColor.copy(alpha = 0.4f),
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            fontFamily = fontPoppins,
        )
    }
}
