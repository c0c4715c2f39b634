/*
 * Draws the splash screen: it sets the system bar colours, locks the activity to portrait and
 * starts the splash view model once with the navigation controller and context. A white Scaffold
 * holds two overlapping full-height columns, one centring the logo and wordmark images and one
 * placing the loading Lottie animation at the bottom. The animation plays from a composition that
 * loads asynchronously.
 */
package com.galvinix.android.modules.splash

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.galvinix.android.R
import com.galvinix.android.utils.h
import com.galvinix.android.utils.w
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun SplashView(
    navController: NavController,
    vm: SplashVM = viewModel(),
) {
    // These system bar calls sit directly in the composable body, not in an effect, so they run
    // again on every recomposition of SplashView.
    val systemUiController = rememberSystemUiController()
    systemUiController.setStatusBarColor(
        color = Color.White
    )
    systemUiController.setNavigationBarColor(
        color = Color.Black
    )
    systemUiController.systemBarsDarkContentEnabled = true
    systemUiController.isSystemBarsVisible = true

    // The safe cast means orientation is only locked when the context is an Activity; any other
    // context skips the lock without error.
    val context = LocalContext.current

    (context as? Activity)?.let {activity ->
        activity.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    // The constant key makes this block run once when SplashView enters composition, not on
    // recomposition. init receives the controller before checkIfTablet runs, in that order.
    LaunchedEffect("splash") {
        vm.init(navController)
        vm.checkIfTablet(context)
    }
    // The composition loads asynchronously, so composition.value is null at first and the
    // animation draws nothing until it is ready.
    val composition = rememberLottieComposition(
        LottieCompositionSpec.RawRes(
            R.raw.loading,
        )
    )
    // With the default settings the animation plays through once. The lambda passed at the
    // LottieAnimation call reads this state as frames advance.
    val progress by animateLottieCompositionAsState(composition = composition.value)
    Scaffold(
        backgroundColor = Color.White
    ){ paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(
                    paddingValues
                ), Alignment.TopCenter
        ){
            // This column and the one below both fill the Box height and draw over each other.
            // This one centres its content vertically.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .background(Color.White),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                //Logo
                Image(
                    painter = painterResource(id = R.drawable.ic_cop_c_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .height(h(60.53))
                        .width(w(375))
                )
                Spacer(modifier = Modifier.height(h(22.57)))
                //VPN Text
                Image(
                    painter = painterResource(id = R.drawable.ic_cop_vpn_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .height(h(26.73))
                        .width(w(106.83))
                )
            }
            // Bottom arrangement pins the animation to the lower edge.
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ){
                LottieAnimation(
                    composition = composition.value,
                    progress = { progress }
                )
                // This trailing spacer keeps the animation lifted above the bottom padding rather
                // than flush with it.
                Spacer(
                    modifier = Modifier.height(
                        w(31)
                    )
                )
            }

        }
    }
}
