/*
 * Draws a single-line code entry field with a placeholder and a confirm box beside it, inside a
 * horizontally padded container. The field holds no text state of its own: the text comes in as
 * code and each edit goes out through onValueChange, so the caller must pass the new value back
 * for typing to show. Tapping the confirm box only calls onConfirmAction; nothing here checks or
 * reads the entered code.
 */
package com.galvinix.android.modules.my_account.widgets

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.color222E3A
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * Stateless input row; the caller owns the code value and decides what confirming does.
 */
@Composable
fun RedeemCode(
    code: String,
    onConfirmAction: () -> Unit,
    onValueChange: (String) -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = w(25)),
        contentAlignment = Alignment.TopStart
    ) {
        // The row sets no width, so its two children decide it, and the border wraps just the
        // field and button rather than the full padded width.
        Row(
            modifier = Modifier
                .height(w(50))
                .border(1.dp, Color(0x1A37541A), RectangleShape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // KeyboardType.Password only chooses the keyboard kind; with no visualTransformation
            // given, the typed text stays visible.
            BasicTextField(
                value = code,
                onValueChange = onValueChange,
                modifier = Modifier
                    .width(w(235))
                    .padding(
                        horizontal = w(20)
                    ),
                textStyle = TextStyle.Default.copy(
                    color = textColor.copy(alpha = 0.7f),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                cursorBrush = SolidColor(color222E3A),
                decorationBox = { innerTextField ->
                    Box(

                    ) {
                        // The placeholder depends on the code parameter, not on focus, so it shows
                        // again whenever the caller passes an empty string.
                        if (code.isEmpty()) {
                            Text(
                                text = "Your#Code",
                                color = textColor.copy(alpha = 0.5f),
                                fontSize = 15.sp,
                                fontWeight = FontWeight.W400,
                                fontFamily = fontPoppins
                            )
                        }
                        // innerTextField must be called or the editable text and cursor never
                        // draw; calling it after the placeholder stacks it on top in the Box.
                        innerTextField()
                    }


                }
            )

            // Right Confirm Button
            BuildConfirmButton(
                onConfirmAction = { onConfirmAction() }
            )


        }

    }
}

@Composable
fun BuildConfirmButton(
    onConfirmAction: () -> Unit,
) {
    // Every tap calls onConfirmAction again, so the caller must handle repeated or empty-code
    // confirms.
    Box(
        modifier = Modifier
            .clickable { onConfirmAction() }
            .height(w(50))
            .width(w(90))
            .border(1.dp, Color(0x1A37541A), RectangleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "Confirm",
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.W500
        )
    }
}
