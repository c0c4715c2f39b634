/*
 * Builds the signed-out welcome layout inside a white Scaffold. A Box holds two full-height
 * columns that overlap. One centres the logo images and heading over the whole screen, and the
 * other pins the Sign In and Sign Up buttons to the bottom. Each button pushes its route with
 * navigate, so this screen stays beneath and Back returns to it.
 */
package com.galvinix.android.modules.protect_identity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galvinix.android.R
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.h
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopPrimaryButton
import com.galvinix.android.widgets.CopSecondaryButton

/**
 * Welcome screen for a signed-out user (the splash leads here): the app logo and the ways in,
 * Sign In and Sign Up. It stays under them on the back stack.
 */
@Composable
fun ProtectIdentityView(navController: NavController) {
    // The Scaffold's content padding arrives as it and is applied to the Box below, so the layout
    // stays inside the area the Scaffold leaves free.
    Scaffold(backgroundColor = Color.White) {
        // Both columns fill this Box's height and overlap rather than stack. The later one is
        // drawn above the earlier wherever they meet.
        Box(
            modifier = Modifier
                .padding(it)
                .fillMaxWidth()
                .fillMaxHeight(),
            contentAlignment = Alignment.TopCenter
        ) {
            // Centring against the full height keeps the logo group at the screen's middle,
            // whatever height the bottom buttons take.
            Column(
                modifier = Modifier.fillMaxHeight().fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null contentDescription marks the image as decorative, so accessibility
                // services skip it.
                Image(
                    painter = painterResource(id = R.drawable.ic_cop_c_icon),
                    contentDescription = null,
                    modifier = Modifier.height(h(60.53)).width(w(375))
                )
                Spacer(modifier = Modifier.height(h(22.57)))
                Image(
                    painter = painterResource(id = R.drawable.ic_cop_vpn_icon),
                    contentDescription = null,
                    modifier = Modifier.height(h(26.73)).width(w(106.83))
                )
                Spacer(modifier = Modifier.height(w(40)))
                Text(
                    text = "Protect Your Identity",
                    fontSize = 24.sp,
                    fontFamily = fontPoppins,
                    fontWeight = FontWeight.W700,
                    color = textColor
                )
                // The horizontal padding keeps the centred text off the screen edges and makes it
                // wrap within the remaining width.
                Text(
                    text = "Sign in or create an account to continue.",
                    modifier = Modifier.padding(horizontal = w(25)),
                    fontSize = 14.sp,
                    fontFamily = fontPoppins,
                    fontWeight = FontWeight.W400,
                    color = textColor,
                    textAlign = TextAlign.Center
                )
            }

            // This column has no fillMaxWidth, so it is only as wide as its buttons and is centred
            // horizontally by the Box's TopCenter alignment. Arrangement.Bottom pushes its content
            // to the lower edge.
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CopPrimaryButton(text = "Sign In") {
                    // navigate pushes the route onto the back stack without popping this screen.
                    navController.navigate(AppRoutes.SignIn.route)
                }
                Spacer(modifier = Modifier.height(w(10)))
                CopSecondaryButton(text = "Sign Up") {
                    navController.navigate(AppRoutes.SignUp.route)
                }
                // The trailing spacer is the last child of a bottom-arranged column, so it sets
                // the gap between the Sign Up button and the bottom edge.
                Spacer(modifier = Modifier.height(w(31)))
            }
        }
    }
}
