/*
 * Shows a left-aligned row of two bold labels: a dimmed "Sign In" that calls onSignInClick when
 * tapped, and a full-colour "Sign Up" that does nothing when tapped. Both labels use the same
 * rounded clip and padding, so they render at matching sizes.
 */
package com.galvinix.android.modules.signup.widgets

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
fun SignInSignUpText(onSignInClick: () -> Unit) {

    Row(
        modifier = Modifier
            .padding(start = w(11.5))
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The clip comes before clickable, so the touch ripple stays inside the rounded shape. The
        // padding comes after clickable, so the padded area also counts as part of the tap target.
        Text(
            text = "Sign In",
            modifier = Modifier
                .clip(RoundedCornerShape(w(5)))
                .clickable { onSignInClick() }
                .padding(horizontal = w(13.5), vertical = w(5)),
            color = textColor.copy(alpha = 0.4f),
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            fontFamily = fontPoppins
        )
        // Same clip and padding as "Sign In" but with no clickable and full opacity, so only the
        // other label responds to taps.
        Text(
            text = "Sign Up",
            modifier = Modifier
                .clip(RoundedCornerShape(w(5)))
                .padding(horizontal = w(13.5), vertical = w(5)),
            color = textColor,
            fontSize = 24.sp,
            fontWeight = FontWeight.W700,
            fontFamily = fontPoppins
        )
    }
}
