package com.galvinix.android.modules.split_tunneling.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * The underlined "Add Apps" link below the excluded apps, like trusted networks' "Add Network".
 */
@Composable
fun STAddAppsButton(
    addApp: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Spacer(Modifier.width(w(10)))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(w(3)))
                .clickable { addApp() }
                .padding(horizontal = w(15), vertical = w(5)),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                "Add Apps",
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}
