/*
 * Renders one expandable question-and-answer entry from an AppFAQ: a tappable header row shows the
 * question beside an arrow icon, and the answer appears below only while expanded. A single
 * remembered boolean drives both the arrow's rotation and the answer's visibility, so one tap
 * flips the flag and both animate together. The expanded state is kept only inside this
 * composition.
 */
package com.galvinix.android.modules.faq.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.models.AppFAQ
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun BuildFaq(appFAQ: AppFAQ) {
    // Plain remember rather than rememberSaveable, so every entry starts collapsed and loses its
    // expanded state when it leaves composition or the activity is recreated.
    var showAnswer by remember {
        mutableStateOf(false)
    }
    // Arrow turns 90 degrees while the answer is shown
    val animateArrow by animateFloatAsState(
        targetValue = if (showAnswer) 90f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing)
    )
    Column {
        // Clickable comes before padding in the modifier chain, so taps on the padded area also
        // toggle the answer; the white ripple is unbounded and can spread past the row's edges.
        Row(
            modifier = Modifier
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(bounded = false, color = Color.White),
                    onClick = { showAnswer = !showAnswer }
                )
                .fillMaxWidth()
                .padding(horizontal = 25.w(), vertical = 11.w()),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The question gets a fixed width and SpaceBetween places the arrow at the far end;
            // longer questions wrap inside that width.
            Text(
                modifier = Modifier.width(300.w()),
                text = appFAQ.question, color = textColor, textAlign = TextAlign.Left,
                fontSize = 14.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins
            )
            // A null contentDescription marks the arrow as decorative for accessibility services,
            // and the tint keeps it the same color as the question.
            Image(
                painterResource(id = R.drawable.ic_arrow_right),
                contentDescription = null,
                colorFilter = ColorFilter.tint(textColor),
                modifier = Modifier
                    .rotate(animateArrow)
                    .size(12.w())
            )
        }
        // Inside a Column, AnimatedVisibility by default expands and fades the answer in, then
        // shrinks and fades it out.
        AnimatedVisibility(visible = showAnswer) {
            // Half alpha and a smaller size set the answer apart from the question, and the bottom
            // padding spaces it from the next entry.
            Text(
                modifier = Modifier
                    .padding(horizontal = 25.w())
                    .padding(bottom = 18.w()), text = appFAQ.answer, color = textColor.copy(alpha = 0.5f), fontSize = 12.5.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins, textAlign = TextAlign.Justify
            )
        }
    }
}
