/*
 * Shows a modal loading dialog: a looping Lottie animation from a raw resource, with an optional
 * caption under it. The composition and the progress state are created outside the dialog, and the
 * dialog only reads them. The box size depends on whether a caption is present. The dialog ignores
 * dismiss requests, so it stays on screen until the caller stops composing CopLoading.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun CopLoading(loadingText: String? = null) {
    // The composition is null until the raw resource has been loaded, so the animation area stays
    // blank at first.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.loading)
    )
    // IterateForever keeps the progress looping for as long as this composable stays in the
    // composition, and speed 1.5f plays each cycle one and a half times faster than authored.
    val progress by animateLottieCompositionAsState(
        composition,
        iterations = LottieConstants.IterateForever,
        speed = 1.5f
    )

    // The empty lambda makes back presses and outside taps do nothing, so the caller alone
    // controls when the loader disappears.
    Dialog(onDismissRequest = {}) {

        // Null and an empty string both count as having no caption; for example, loadingText = ""
        // gives the small 160 by 160 box.
        val hasText = loadingText.isNullOrEmpty().not()
        // With a caption the box grows to 220 wide and 200 tall, which leaves room under the 140
        // by 140 animation for the spacer and the text.
        val height = (if (hasText) 200 else 160)
        val width = if (hasText) 220 else 160

        Box(
            modifier = Modifier
                .height(w(height))
                .width(w(width))
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {

                LottieAnimation(
                    composition, { progress },
                    modifier = Modifier
                        .height(w(140))
                        .width(w(140)),
                )

                if(hasText) {
                    Spacer(modifier = Modifier.height(w(8)))

                    Text(
                        modifier = Modifier.padding(horizontal = w(16)),
                        text =loadingText ?: "",
                        color = textColor,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = fontPoppins,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

    }
}
