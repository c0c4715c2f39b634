/*
 * Shows a modal success dialog with a Lottie animation from a raw resource, played at 1.4x speed,
 * followed by the view model's message text when that message is not empty. The message is
 * collected from VM as Compose state, so the dialog recomposes whenever VM.message changes.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
fun CopSucceed() {
	val message by VM.message.collectAsState()
	// The composition is null until the resource has loaded, and both the progress state and
	// LottieAnimation draw nothing until then.
	val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.succeed))

	// With the default iteration count the animation plays once and then stays on its last frame.
	val state = animateLottieCompositionAsState(composition, speed = 1.4f)
	// The dialog cannot be dismissed by the user
	Dialog(onDismissRequest = {}) {
		Box(
			modifier = Modifier
				.height(325.w())
				.width(325.w())
				.clip(RoundedCornerShape(10.dp))
				.background(Color.White),
			contentAlignment = Alignment.Center
		) {
			Column(
				horizontalAlignment = Alignment.CenterHorizontally,
				verticalArrangement = Arrangement.Center
			) {
				LottieAnimation(
					composition = composition,
					progress = { state.value },
					modifier = Modifier
						.height(200.w())
						.width(200.w())
				)
				// An empty message leaves only the animation, with no spacer or text below it.
				if (message.isNotEmpty()) {
					Spacer(modifier = Modifier.height(20.dp))
					Text(
						text = VM.message.collectAsState().value,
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
