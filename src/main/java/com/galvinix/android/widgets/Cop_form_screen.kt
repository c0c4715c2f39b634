/*
 * Lays out one form step: an app bar used only for going back, a left-aligned title and subtitle,
 * then the caller's content in a single vertically scrolling column. BaseUIFeedback is drawn after
 * the column in the same Box, so it sits above the form. imePadding shrinks the Box when the
 * keyboard opens, which lets the column scroll focused fields into view.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvinix.android.modules.BaseUIFeedback
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * The layout of the code and password steps (as the sign-in code screen): a back bar, a title with
 * a subtitle, then the step's fields and buttons in a scrolling column, with the shared feedback.
 */
@Composable
fun CopFormScreen(title: String, subtitle: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The inner padding that Scaffold passes in is applied to the Box, so the form is not drawn
    // under the scaffold's bars.
    Scaffold(backgroundColor = Color.White) {
        Box(
            modifier = Modifier.padding(it).imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // The whole column scrolls, app bar included, so on short screens the back control
            // scrolls away with the form.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title is passed empty, and the trailing lambda forwards the bar's back
                // action to onBack.
                CopDefaultAppBar("", false) {
                    onBack()
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 25.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        fontSize = 24.sp,
                        fontFamily = fontPoppins,
                        fontWeight = FontWeight.W700,
                        color = textColor
                    )
                    Text(
                        text = subtitle,
                        fontSize = 14.sp,
                        fontFamily = fontPoppins,
                        fontWeight = FontWeight.W400,
                        color = textColor
                    )
                }

                Spacer(modifier = Modifier.height(54.w()))

                // content runs in the outer ColumnScope. It is centered horizontally and does not
                // get the 25dp indent that the title and subtitle have.
                content()

                Spacer(modifier = Modifier.height(50.w()))
            }

            // Being composed after the column, the feedback draws on top and stays fixed while the
            // column scrolls.
            BaseUIFeedback()
        }
    }
}
