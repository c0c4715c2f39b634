/*
 * Declares top-level Compose colors as 0xAARRGGBB literals with full alpha; primaryColor and
 * secondaryColor feed the palettes in Theme, and textColor the button text style.
 */
package com.galvinix.android.ui.theme

import androidx.compose.ui.graphics.Color

val primaryColor = Color(0xFF1F436E)
val secondaryColor = Color(0xFF01BA4A)
val textColor = Color(0XFF162D44)

val color222E3A = Color(0Xff222E3A)
val colorFFC774 = Color(0Xffffc774)
val color178A9E = Color(0Xff178A9E)
val colorFFBF3E = Color(0Xffffbf3e)
val color9B9B9B = Color(0Xff9B9B9B)
val color4C4C4C = Color(0Xff4C4C4C)

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)
