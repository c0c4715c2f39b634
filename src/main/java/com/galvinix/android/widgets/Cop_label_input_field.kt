/*
 * Draws a labeled text input with an optional eye toggle for password entry and an optional error
 * line below it. The text itself is not stored here. The caller passes value in and gets each edit
 * through onValueChange, so it must feed the new text back for typing to appear. Only the masking
 * of password characters is kept inside, as remembered state. The eye box flips that state, and
 * the text field reads it to choose its visual transformation.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.R
import com.galvinix.android.isTablet
import com.galvinix.android.ui.theme.color222E3A
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun CopLabelInputField(
    label: String = "",
    value: String = "",
    placeholder: String = "",
    isPassword: Boolean = false,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    error: String? = null,
    onValueChange: (String) -> Unit
) {
    // Non-password fields start unmasked and stay that way, while password fields start masked.
    // Because remember has no key, a later change to isPassword does not reset this state.
    var passwordVisible by remember { mutableStateOf(!isPassword) }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = w(25))
    ) {
        Text(
            label, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
        Spacer(modifier = Modifier.height(w(5)))
        // The fixed-height bordered Box frames both the text field and the eye box, and
        // CenterStart keeps the text on the left edge.
        Box(
            Modifier
                .background(Color.White)
                .fillMaxWidth()
                .height(w(52))
                .border(1.dp, Color(0x1A37541A), RectangleShape), contentAlignment = Alignment.CenterStart
        ) {
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The width depends only on isPassword, so a password field is narrower even when
                // isTablet leaves out the eye box.
                BasicTextField(
                    value = value,
                    onValueChange = {
                        onValueChange.invoke(it)
                    },
                    modifier = Modifier
                        .width(if (isPassword) w(275) else w(325))
                        .padding(horizontal = w(20)),
                    textStyle = TextStyle.Default.copy(
                        color = textColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = fontPoppins
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                    singleLine = singleLine,
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    cursorBrush = SolidColor(color222E3A),
                    decorationBox = {
                        Box(contentAlignment = Alignment.TopStart) {
                            // The placeholder is drawn only while value is empty. It sits in the
                            // same TopStart Box as the inner field, so the first typed character
                            // replaces it in the same spot.
                            if (value.isEmpty()) {
                                Text(
                                    placeholder,
                                    color = textColor.copy(alpha = 0.5f),
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.W400,
                                    fontFamily = fontPoppins
                                )
                            }
                            // This call draws the editable text and cursor. Without it the
                            // decoration would show only the placeholder, with no visible input.
                            it()
                        }
                    }
                )
                // When isTablet is true no toggle is drawn, so a password field there stays
                // masked: passwordVisible starts false and nothing flips it.
                if (isPassword && !isTablet)
                    Box(
                        Modifier
                            .clickable { passwordVisible = !passwordVisible }
                            .background(Color.White)
                            .height(w(52))
                            .width(w(50)), contentAlignment = Alignment.Center
                    ) {
                        // The same icon is shown whether the text is masked or not, and the null
                        // contentDescription gives it no spoken label.
                        Image(painter = painterResource(R.drawable.ic_eye_open), contentDescription = null)
                    }
            }
        }
        // Only null hides this row. An empty string still adds the spacer and an empty red Text.
        if (error != null) {
            Spacer(Modifier.height(w(4)))
            Text(
                error, color = Color.Red, fontSize = 12.sp, fontWeight = FontWeight.W400,
                fontFamily = fontPoppins, textAlign = TextAlign.Start
            )
        }
    }
}
