/*
 * Shows a looping loading animation for three seconds and then lists the apps in the view model's
 * apps flow, with each app's label and icon looked up through the system PackageManager. Tapping a
 * row calls vm.toggleSelectApp with that item, and the list redraws from the flow's new value. The
 * view model holds the selection, and vm.updateCache is called once when the screen leaves
 * composition. The app bar is drawn over the content and pops the navigation back stack.
 */
package com.galvinix.android.modules.add_apps

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopToggleBulletMarker
import com.galvinix.android.widgets.CopDefaultAppBar
import com.galvinix.android.widgets.CopDivider
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import kotlinx.coroutines.delay

@Composable
fun AddAppsView(
    navController: NavController,
    vm: AddAppsVM = viewModel()
) {
    // Remembered state, so it starts as true each time the screen enters composition;
    // recompositions keep the current value.
    var showLottieAnimation by remember {
        mutableStateOf(true)
    }

    // Show the loading animation for three seconds before listing the apps.
    LaunchedEffect(key1 = Unit) {
        // Keyed on Unit, so the timer runs once per entry into composition and is cancelled if the
        // screen leaves before three seconds pass.
        delay(3000)
        showLottieAnimation = false
    }

    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.loading))
    // Loops without end; the value is passed to LottieAnimation as a lambda, so it is read inside
    // the animation rather than at this call site.
    val progress by animateLottieCompositionAsState(composition, iterations = LottieConstants.IterateForever)

    val packageManager = LocalContext.current.packageManager


    // onDispose runs when the screen leaves composition, such as after a back press, so selections
    // are handed to vm.updateCache once rather than on every toggle.
    DisposableEffect(key1 = Unit) {
        onDispose {
            vm.updateCache()
        }
    }

    Scaffold(
        backgroundColor = Color.White,
    ) {

        Box(
            Modifier
                .padding(it)
                .imePadding(), contentAlignment = Alignment.TopCenter
        ) {

            // The loading box fills the parent with a white background, and the app bar below is
            // declared after both branches, so it sits on top in either state.
            if(showLottieAnimation) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    LottieAnimation(
                        composition,
                        { progress },
                    )
                }
            } else {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // Leaves room at the top for the app bar that overlaps the column.
                    Spacer(modifier = Modifier.height(70.w()))

                    // Reading the flow here recomposes the column whenever the view model emits a
                    // new list, such as after a toggle.
                    val appsList = vm.apps.collectAsState().value
                    appsList.forEach {

                        // Label and icon are looked up again on every recomposition of this
                        // column. getApplicationInfo throws NameNotFoundException for a package
                        // that is not installed, and nothing here catches it.
                        val appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(it.packageName, 0)).toString()
                        val appIcon = packageManager.getApplicationIcon(it.packageName)

                        BuildAddApp(
                            appLabel, appIcon, it.isSelected
                        ) {
                            // The click lambda takes no parameter, so `it` here is the forEach
                            // item, not a value from BuildAddApp.
                            vm.toggleSelectApp(it)
                        }
                    }

                    Spacer(modifier = Modifier.height(50.w()))
                }
            }

            CopDefaultAppBar(title = "Add Apps") {
                navController.popBackStack()
            }
        }
    }
}


/**
 * Draws one app row with a circular icon, the label and a selection marker, with a divider below.
 * The row holds no state of its own and shows only what isSelected says.
 */
@Composable
private fun BuildAddApp(
    appName: String,
    packageDrawable: Drawable,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clickable comes before padding, so the vertical padding counts as part of the tap area;
        // SpaceBetween pushes the marker group to the right edge.
        Row(
            modifier = Modifier
                .clickable { onClick() }
                .padding(top = 14.5.w(), bottom = 14.w())
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Spacer(modifier = Modifier.width(25.w()))
                Box(
                    modifier = Modifier
                        .width(24.w())
                        .height(24.w())
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // contentDescription is null, so accessibility services announce only the
                    // label text next to the icon.
                    Image(rememberDrawablePainter(packageDrawable), contentDescription = null)
                }
                Spacer(modifier = Modifier.width(11.w()))
                Text(text = appName, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                CopToggleBulletMarker(isMarked = isSelected)
                Spacer(modifier = Modifier.width(25.w()))
            }
        }

        CopDivider()
    }
}
