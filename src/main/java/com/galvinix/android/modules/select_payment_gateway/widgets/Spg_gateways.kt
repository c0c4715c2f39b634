/*
 * Shows a fixed, top-aligned list of four payment-gateway cards, each with the gateway's name on
 * the left and its icon on the right. SPGGateways supplies each label and drawable resource pair,
 * and SPGGateway draws one card from them.
 */
package com.galvinix.android.modules.select_payment_gateway.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun SPGGateways() {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The order of these calls is the order the cards appear, from top to bottom.
        SPGGateway("Credit Card", R.drawable.ic_credit_card)
        SPGGateway("PayPal", R.drawable.ic_paypal)
        SPGGateway("Amazon Pay", R.drawable.ic_amazon_pay)
        SPGGateway("Cryptocurrency", R.drawable.ic_crypto_currency)
    }
}

/**
 * The icon must be a drawable resource id, because it is passed straight to painterResource.
 */
@Composable
fun SPGGateway(
    name: String,
    icon: Int
) {
    // Modifier order matters here: the first padding sits outside the border and shadow, so it
    // spaces the cards apart. The last padding is inside the white background, so it insets the
    // row from the card's edges by w(20) on each side.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = w(25), vertical = w(7))
            .clickable { }
            .fillMaxWidth()
            .border(
                1.dp,
                color = Color(0xFF1A3754).copy(alpha = 0.10f),
                shape = RoundedCornerShape(8.dp)
            )
            .shadow(
                10.dp,
                RoundedCornerShape(8.dp),
                ambientColor = Color.Yellow,
                spotColor = Color(0xFF1A3754).copy(alpha = 0.30f)
            )
            .background(Color.White)
            .clip(RoundedCornerShape(8.dp))
            .padding(start = w(20), end = w(20))
    ) {

        // SpaceBetween pins the name to the start and the icon to the end, and both are centred
        // vertically.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                name,
                color = textColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )

            // The description is null, so accessibility services skip the icon and read only the
            // name text.
            Image(
                painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(w(57)),
            )

        }

    }
}
