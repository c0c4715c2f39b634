/*
 * Shows a blocking failure dialog: a white rounded box with a Lottie animation from R.raw.failed
 * and, when there is one, the current text of VM.message beneath it. The message is collected as
 * Compose state, so the text updates whenever that flow emits while the dialog is on screen.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.galvinix.android.R
import com.galvinix.android.modules.VM
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun CopFailed() {

    // The message is read again on each composition, and an empty string hides both the text and
    // the spacer above it.
    val message = VM.message.collectAsState().value
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.failed))
    // With the default iteration count the animation plays once, at 1.4 times normal speed, and
    // then holds its last frame.
    val progress by animateLottieCompositionAsState(composition, speed = 1.4f)

    // The dismiss callback does nothing, so back presses and taps outside leave the dialog open;
    // it goes away only when the caller stops composing CopFailed.
    Dialog(onDismissRequest = {}) {
        Box(
            modifier = Modifier
                .height(w(325))
                .width(w(325))
                .clip(RoundedCornerShape(10.dp))
                .background(color = Color.White),
            contentAlignment = Alignment.Center
        ) {

            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Progress is passed as a lambda so the animation reads the latest progress value
                // each time it draws a frame.
                LottieAnimation(
                    modifier = Modifier
                        .height(w(200))
                        .width(w(200)),
                    composition = composition,
                    progress = { progress }
                )

                if (message.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(20.dp))
                    Text(
                        text = message,
                        color = textColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = fontPoppins
                    )
                }

            }
        }
    }

}
