/*
 * Shows the premium plan's benefits as a vertical list. GPremiumServices draws a heading, then
 * passes each string in its fixed list to the private BuildGPService. That function renders one
 * row containing a tick icon, a horizontal gap and the faded label. All spacing uses w(...) sizes
 * and not raw dp.
 */
package com.galvinix.android.modules.go_premium.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun GPremiumServices() {
    // The list is hard-coded. Its order is the order on screen, and each entry adds one row.
    val services = listOf<String>(
        "Worldwide locations",
        "Streaming & gaming servers",
        "Faster speed",
        "No ads"
    )
    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "What you get at premium", fontSize = 15.sp, color = textColor, fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )

        Spacer(modifier = Modifier.height(w(5)))

        // Rows follow each other with no Spacer between them. The gap between rows comes only from
        // each row's vertical padding of w(2.5), applied above and below.
        services.forEach { service: String ->
            BuildGPService(service)
        }
    }
}

@Composable
private fun BuildGPService(service : String) {
    Row(
        modifier = Modifier.padding(vertical = w(2.5)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null contentDescription marks the tick as decorative for accessibility. The label text
        // carries the meaning.
        Image(painter = painterResource(id = R.drawable.ic_tick_sign), contentDescription = null  )
        Spacer(modifier = Modifier.width(w(10)))
        Text(
            text = service, fontSize = 13.sp,
            color = textColor.copy(0.6f),
            fontWeight = FontWeight.W500,
            fontFamily = fontPoppins
        )
    }

}
