/*
 * Compose helpers that scale sizes from a 375 by 812 design frame to the current screen in dp; on
 * tablets the number is used as dp unchanged. isTablet(context) separately reports large or xlarge
 * screen layouts.
 */
package com.galvinix.android.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvinix.android.isTablet

const val designHeight = 812.0
const val designWidth = 375.0


@Composable
fun Number.h(): Dp {
    if(isTablet)return this.toFloat().dp
    val context = LocalContext.current

    val screenHeight = context.resources.displayMetrics.heightPixels
    val screenDensity = context.resources.displayMetrics.densityDpi

    // Pixels per design unit, times the value, then divided by densityDpi/160 to get dp. At 2400
    // px high and 480 dpi, 10.h() = 2400/812*10/3 ≈ 9.85 dp.
    return ((screenHeight.toDouble() / designHeight) * this.toDouble() / (screenDensity.toDouble() / DisplayMetrics.DENSITY_DEFAULT)).toFloat().dp
}


@Composable
fun Number.w(): Dp {
    if(isTablet)return this.toFloat().dp
    val context = LocalContext.current

    val screenWidth = context.resources.displayMetrics.widthPixels
    val screenDensity = context.resources.displayMetrics.densityDpi
    return ((screenWidth.toDouble() / designWidth) * this.toDouble() / (screenDensity.toDouble() / DisplayMetrics.DENSITY_DEFAULT)).toFloat().dp
}


/** Call forms of the same scaling: w(20), h(12) and 20.w. */
@Composable
@JvmName("wOf")
fun w(value: Number): Dp = value.w()

/**
 * JvmName keeps this from clashing on the JVM with the extension h(), which compiles to the same
 * static signature.
 */
@Composable
@JvmName("hOf")
fun h(value: Number): Dp = value.h()

val Number.w: Dp
    @Composable get() = w()


fun isTablet(context: Context): Boolean{
    val screenLayout = context.resources.configuration.screenLayout
    val size = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
