/*
 * Draws a tappable "Remember me" row: a CopTickMarker, then a label. The row keeps no state:
 * checked only comes in from the caller and taps only go out through onClick. The caller must hold
 * the flag and pass the new value back.
 */
package com.galvinix.android.modules.signin.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.galvinix.android.widgets.CopTickMarker

@Composable
fun RememberMe(
    checked: Boolean = false,
    onClick: () -> Unit,
) {
    // Modifier order and padding match ForgotPassword (start 25, end 15, top and bottom 10), so
    // the whole padded row, marker and label included, is one touch target.
    Row(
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
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With the default checked = false, this stays unchecked unless the caller passes a
        // different value.
        CopTickMarker(checked)
        Spacer(modifier = Modifier.width(10.w()))
        Text(
            text = "Remember me",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins,
        )
    }
}
