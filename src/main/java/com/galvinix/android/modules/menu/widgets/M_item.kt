/*
 * Draws one tappable menu row: an icon from a drawable resource id, a fixed gap, then a label in
 * the theme's text color and Poppins font at medium weight. Padding and gap sizes pass through the
 * w() extension, while the font size is a plain 15sp.
 */
package com.galvinix.android.modules.menu.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun CopMenuItem(icon: Int, label: String, onAction: () -> Unit) {
    // Because clickable comes before padding, the whole padded full-width row responds to taps,
    // not just the icon and text.
    Row(
        Modifier
            .clickable { onAction() }
            .fillMaxWidth()
            .padding(horizontal = 25.w(), vertical = 13.w()),
        Arrangement.Start,
        Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services read
        // only the label.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(17.14.w()))
        Text(
            text = label,
            color = textColor,
            fontSize = 15.sp,
            fontFamily = fontPoppins,
            fontWeight = FontWeight.W500,
        )
    }
}
