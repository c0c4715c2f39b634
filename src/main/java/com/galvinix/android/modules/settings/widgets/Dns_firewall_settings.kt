/*
 * Renders a settings row for the DNS firewall feature, with a title, a faded description and an
 * underlined "Purchase" label. Tapping anywhere on the row opens the premium purchase screen. The
 * row takes only the navigation controller and holds no state of its own.
 */
package com.galvinix.android.modules.settings.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun DNSFirewallSettings(navController: NavController) {
    Row(
        modifier = Modifier
            .clickable {
                // popUpTo without inclusive clears the back stack down to the dashboard but keeps
                // it, so Back from the premium screen lands on the dashboard when it is on the
                // stack.
                navController.navigate(AppRoutes.GoPremium.route){
                    popUpTo(AppRoutes.Dashboard.route)
                }
            }
            .padding(horizontal = w(25), vertical = w(18))
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The fixed width makes the long description wrap inside the column, leaving room for the
        // Purchase label that SpaceBetween pushes to the far edge.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.width(w(260))
        ) {
            Text(
                "DNS Firewall",
                color = textColor,
                fontFamily = fontPoppins,
                fontWeight = FontWeight.W500,
                fontSize = 15.sp
            )
            // Uses the same text colour at half alpha to mark this as secondary text beneath the
            // title.
            Text(
                "Performs web filtering and blocks malicious websites",
                color = textColor.copy(alpha = .5f),
                fontFamily = fontPoppins,
                fontWeight = FontWeight.W500,
                fontSize = 12.sp
            )
        }
        Text(
            "Purchase",
            color = textColor,
            fontFamily = fontPoppins,
            fontWeight = FontWeight.W500,
            fontSize = 12.sp,
            textDecoration = TextDecoration.Underline
        )
    }
}
