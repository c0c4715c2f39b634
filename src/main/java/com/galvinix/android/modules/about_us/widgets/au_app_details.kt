/*
 * Shows the app details text from the given CopAppContent as one Poppins label, 13 sp and medium
 * weight.
 */
package com.galvinix.android.modules.about_us.widgets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.models.CopAppContent
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor

@Composable
fun AUAppDetails(appContent: CopAppContent){
  Text(
    text=appContent.appDetails,
    color=textColor.copy(0.5f),
    fontSize=13.sp,
    fontWeight= FontWeight.W500,
    fontFamily = fontPoppins
    )
}
