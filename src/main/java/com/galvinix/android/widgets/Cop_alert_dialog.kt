/*
 * A reusable alert: a centered title above a centered row of buttons, all sized with w. One
 * callback serves both the negative button and any dismissal, so closing the dialog is up to the
 * caller's handlers.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * A message with a positive and an optional negative button (no negative button when its text is
 * null). The caller composes it while its flag is set; a back press or an outside tap counts as
 * the negative answer.
 */
@Composable
fun CopAlertDialog(
    alertTitle: String,
    mPositiveButtonText: String = "OK",
    mNegativeButtonText: String? = "Cancel",
    fontSize: TextUnit = 18.sp,
    fontWeight: FontWeight = FontWeight.W500,
    onPositiveButtonClick: () -> Unit,
    onNegativeButtonClick: () -> Unit = {}
) {
    // Dialog does not hide itself on dismissal. Unless the negative handler clears the caller's
    // flag, a back press or an outside tap leaves the dialog on screen.
    Dialog(onDismissRequest = onNegativeButtonClick) {
        // A width of 325 with 20 padding on each side leaves 285 for content. Two 130 buttons plus
        // the 15 gap fill 275 of it.
        Column(
            modifier = Modifier
                .width(w(325))
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White)
                .padding(w(20)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = alertTitle,
                color = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight,
                fontFamily = fontPoppins,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(w(25)))
            Row(horizontalArrangement = Arrangement.Center) {
                // With a null negative text only the positive button is shown, centered alone in
                // the row.
                if (mNegativeButtonText != null) {
                    CopSecondaryButton(width = w(130), height = w(44), text = mNegativeButtonText, onClick = onNegativeButtonClick)
                    Spacer(modifier = Modifier.width(w(15)))
                }
                // The positive button always comes last, to the right of the negative one when
                // both are shown.
                CopPrimaryButton(width = w(130), height = w(44), text = mPositiveButtonText, onClick = onPositiveButtonClick)
            }
        }
    }
}
