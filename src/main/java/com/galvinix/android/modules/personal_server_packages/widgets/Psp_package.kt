/*
 * Draws a clickable plan card in Jetpack Compose: a header row with a fixed title and price, a
 * faint divider, then fixed feature rows. PSPPackage builds the card frame and header and hands
 * the list to PSPPackageItems, which calls PSPPackageItem once per feature to lay out a tick icon,
 * label and value. All text is hard-coded, and only the click callback comes from the caller.
 */
package com.galvinix.android.modules.personal_server_packages.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun PSPPackage(onClick: () -> Unit) {
    // Modifier order matters here: the first padding sits outside the clickable region and acts as
    // a non-clickable outer margin, while the last padding is inner spacing inside the white
    // rounded card.
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = w(25), vertical = w(7))
        .clickable { onClick() }
        .fillMaxWidth()
        .border(
            1.dp, Color(0xFF1A3754).copy(alpha = 0.1f), RoundedCornerShape(6.dp)
        )
        .shadow(
            10.dp,
            RoundedCornerShape(6.dp),
            ambientColor = Color.Yellow,
            spotColor = Color(0xFF1A3754).copy(alpha = 0.3f)
        )
        .background(Color.White)
        .clip(RoundedCornerShape(6.dp))
        .padding(
            start = w(20), top = w(12), end = w(20), bottom = w(15)
        ), contentAlignment = Alignment.TopStart
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // SpaceBetween pushes the title to the start edge and the price to the end edge of the
            // full-width row.
            Row (
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically)
            {
                Text("2 TB per Month", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
                // In Kotlin a dollar sign followed by a digit is not a string template, so this
                // text shows as written.
                Text("$28,99", color = color178A9E, fontSize = 16.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
            }
            Spacer(Modifier.height(w(4)))
            Divider(color = Color(0xFF162D44).copy(alpha = 0.06f), thickness = 1.dp)
            Spacer(Modifier.height(w(6)))
            PSPPackageItems()
        }
    }
}

/**
 * Rows appear in call order, so a new feature needs another PSPPackageItem call here.
 */
@Composable
private fun PSPPackageItems() {
    Column {
        PSPPackageItem("Connection speed:", "100 Mbps")
        PSPPackageItem("Single-core:", "2GB")

    }
}

@Composable
private fun PSPPackageItem(label: String = "", value: String = "") {
    // The label is lighter (W300) than the value (W500), with a w(10) gap after the icon and a
    // w(5) gap before the value.
    Row(Modifier.padding(vertical = w(2.5)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // A null contentDescription marks the tick as decorative for accessibility services, so
        // only the label and value are announced.
        Image(painter = painterResource(id = R.drawable.ic_tick_sign),
            contentDescription = null)
        Spacer(Modifier.width(w(10)))
        Text(label, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.W300, fontFamily = fontPoppins)
        Spacer(Modifier.width(w(5)))
        Text(value, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
    }
}
