/*
 * Shows a resend control that first counts down from durationSeconds as greyed-out text and then
 * becomes a clickable "Resend code" label with an arrow. A click calls onclick and increments
 * count. The countdown effect is keyed on count, so each click starts a fresh countdown.
 */
package com.galvinix.android.modules.confirm_otp_code.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.GalviNixTheme
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import kotlinx.coroutines.delay

@Composable
fun TimerOrButton(durationSeconds: Int = 120, onclick: () -> Unit) {
    // count exists only as the LaunchedEffect key, and each increment relaunches the countdown.
    var count by remember { mutableStateOf(0) }
    var timerRunning by remember { mutableStateOf(true) }
    var timerText by remember { mutableStateOf("") }
    // Runs on first composition and again whenever count changes, and it is cancelled at its delay
    // if the composable leaves composition.
    LaunchedEffect(count) {
        timerRunning = true
        // With 120 the text runs from "Resend Code in 2:00" down to "0:01" and never shows 0:00,
        // because the loop ends at 1. A value of 0 or less skips the loop, so the button appears
        // at once.
        for (time in durationSeconds downTo 1) {
            val minutes = time / 60
            val seconds = time % 60
            timerText = "Resend Code in $minutes:%02d".format(seconds)
            delay(1000)
        }
        timerRunning = false
    }

    Box(
        modifier = Modifier
            .padding(10.dp)
            .clip(RoundedCornerShape(50.w()))
            .then(
                if (!timerRunning) Modifier.clickable {
                    onclick()
                    count = count + 1
                } else Modifier
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = if (timerRunning) timerText else "Resend code",
                color = if (timerRunning) textColor.copy(alpha = 0.4f) else Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins,
            )
            // The arrow appears only when the label is clickable.
            if (!timerRunning) {
                Spacer(modifier = Modifier.width(10.dp))
                Icon(
                    imageVector = Icons.Default.ArrowForward,
                    contentDescription = null,
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewTimerOrButton() {
    GalviNixTheme {
        // Previews the default 120-second countdown with a click that does nothing.
        TimerOrButton(onclick = {

        })
    }

}
