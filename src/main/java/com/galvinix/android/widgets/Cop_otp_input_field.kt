/*
 * Shows a numeric one-time-code entry as a row of digit boxes. A BasicTextField behind the boxes
 * holds the real input and the keyboard. CopOtpInputField fixes the length at six.
 * RegistrationCodeInput holds the field value, asks for focus once and passes each edit to the
 * caller. The digits shown only change when the caller passes the edited string back in.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * The caller owns the code string and must feed each value from onValueChange back in as value, or
 * typed digits never appear.
 */
@Composable
fun CopOtpInputField(
    value: String,
    onValueChange: (String) -> Unit,
) {
    RegistrationCodeInput(6, value, onValueChange)
}

@Composable
fun RegistrationCodeInput(
    codeLength: Int,
    initialCode: String,
    onTextChanged: (String) -> Unit
) {
    // Keyed on initialCode, so each new string from the caller rebuilds the state with the cursor
    // at the end; for "123" the selection is 3, so the next digit is appended.
    val textFieldState = remember(initialCode) {
        mutableStateOf(
            TextFieldValue(
                text = initialCode,
                selection = TextRange(initialCode.length)
            )
        )
    }
    val focusRequester = FocusRequester()

    // The Unit key runs this once, after the first composition, so focus and the numeric keyboard
    // arrive when the field first shows.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Edits are only forwarded, never stored in textFieldState, so an edit the caller ignores
        // leaves the boxes unchanged.
        BasicTextField(
            value = textFieldState.value,
            onValueChange = {
                onTextChanged(it.text)
            },
            modifier = Modifier.focusRequester(focusRequester),
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Number,
            ),
            decorationBox = {
                // The text is drawn as one box per digit instead of the inner field
                CodeInputDecoration(
                    text = textFieldState.value.text,
                    codeLength = codeLength,
                )
            }
        )
    }
}

@Composable
private fun CodeInputDecoration(
    text: String,
    codeLength: Int
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Always draws codeLength boxes; with codeLength 6 and text "42" they show "4", "2"
            // and four blanks, and characters past codeLength are not drawn.
            for (i in 0 until codeLength) {
                CodeEntry(
                    text = if (i < text.length) text[i].toString() else ""
                )
            }
        }
    }
}

@Composable
private fun CodeEntry(
    text: String
) {
    val shape = RoundedCornerShape(w(7))
    // Padding comes before the clip, so it stays outside the rounded, filled area, and clipping
    // before background makes the fill follow the rounded shape.
    Box(
        modifier = Modifier
            .padding(1.dp)
            .clip(shape)
            .width(w(50))
            .height(w(66))
            .background(Color(0xFF1A3754).copy(alpha = 0.03f)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = text,
            color = textColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.W500
        )
    }
}
