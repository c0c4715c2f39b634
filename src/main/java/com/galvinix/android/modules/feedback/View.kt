/*
 * Shows a modal feedback form with a star rating and a free-text comment box, drawn only while a
 * visibility flag is true. The flag, rating and comment text are read and written through the
 * ConnectionFeedbackVM class name, not the vm instance. Each field is collected as Compose state
 * and written back directly from its widget's callback, so the screen recomposes on every change.
 * Submitting hides the dialog first and then calls submitFeedback on the instance, which is the
 * only call made through vm.
 */
package com.galvinix.android.modules.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopInputWithBorder
import com.galvinix.android.widgets.CopPrimaryButton
import com.gowtham.ratingbar.RatingBar
import com.gowtham.ratingbar.RatingBarConfig
import com.gowtham.ratingbar.RatingBarStyle

/**
 * The vm parameter defaults to viewModel(), so callers can pass their own instance; it is used
 * only when Submit is pressed.
 */
@Composable
fun ConnectionFeedback(vm: ConnectionFeedbackVM = viewModel()) {
    val dialogVisible by ConnectionFeedbackVM.dialogVisible.collectAsState()
    // When the flag is false nothing is emitted, so the dialog leaves the composition entirely
    // rather than being hidden.
    if (dialogVisible) {
        // Tapping outside or pressing back only clears the visibility flag; the typed rating and
        // comment are not touched here.
        Dialog(
            onDismissRequest = {
                ConnectionFeedbackVM.closeDialog()
            }
        ) {
            // Clipping comes before the background so the white fill takes the 10 dp rounded
            // corners; the horizontal padding applies inside that fill.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape = RoundedCornerShape(10.dp))
                    .background(Color.White)
                    .padding(horizontal = 30.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(Modifier.height(20.dp))
                    Text(
                        "Submit Feedback",
                        color = textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W600,
                        fontFamily = fontPoppins
                    )
                    Spacer(Modifier.height(w(20)))
                    // Reading the rating inside the column means a rating change recomposes this
                    // section.
                    val rating by ConnectionFeedbackVM.rating.collectAsState()
                    // The config is rebuilt on each recomposition because it is not remembered.
                    val config = RatingBarConfig()
                        .style(RatingBarStyle.HighLighted)
                        .size(w(40))
                    // Both callbacks write the same value, so the stored rating matches whichever
                    // of them the bar fires last.
                    RatingBar(
                        value = rating,
                        config = config,
                        onValueChange = {
                            ConnectionFeedbackVM.rating.value = it
                        },
                        onRatingChanged = {
                            ConnectionFeedbackVM.rating.value = it
                        }
                    )
                    Spacer(Modifier.height(w(20)))
                    // The comment field is fully controlled: the text shown is always the flow's
                    // value, so each keystroke must round-trip through the flow to appear.
                    val feedback by ConnectionFeedbackVM.feedback.collectAsState()
                    CopInputWithBorder(
                        value = feedback,
                        placeholder = "Additional comments",
                        maxLines = 10,
                        onValueChange = {
                            ConnectionFeedbackVM.feedback.value = it
                        }
                    )
                    Spacer(Modifier.height(30.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                        // closeDialog runs before submitFeedback, so the dialog is already marked
                        // hidden when the submission starts.
                        CopPrimaryButton(width = 300.dp, height = 50.dp, text = "Submit", onClick = {
                            ConnectionFeedbackVM.closeDialog()
                            vm.submitFeedback()
                        })
                    }
                    // The bottom spacer keeps the button 30 dp clear of the dialog's lower edge,
                    // matching the spacer above it.
                    Spacer(Modifier.height(30.dp))
                }
            }
        }
    }
}
