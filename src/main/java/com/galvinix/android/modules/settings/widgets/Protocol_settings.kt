/*
 * Renders the settings row for protocols, with a title, an accent-coloured subtitle and a trailing
 * arrow. The caller supplies the tap action through onClick, so the row itself chooses no
 * destination. The subtitle is fixed text and does not come from any stored protocol choice.
 */
package com.galvinix.android.modules.settings.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun ProtocolSettings(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = w(25), vertical = w(17))
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "Protocols",
                color = textColor,
                fontFamily = fontPoppins,
                fontWeight = FontWeight.W500,
                fontSize = 15.sp
            )
            Text(
                "Wire guard",
                color = color178A9E,
                fontFamily = fontPoppins,
                fontWeight = FontWeight.W500,
                fontSize = 12.sp
            )
        }
        // A null contentDescription makes accessibility services treat the arrow as decorative, so
        // only the two texts are read.
        Image(painter = painterResource(id = R.drawable.ic_arrow_right), contentDescription = null)
    }
}
