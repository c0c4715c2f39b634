/*
 * Builds the app's Material theme from two palettes that set the same primary, primaryVariant and
 * secondary colors. darkTheme picks between them, and the chosen palette is combined with the
 * Typography and Shapes defined alongside.
 */
package com.galvinix.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Colors not set here, such as background and surface, keep the darkColors defaults; the light
 * palette likewise keeps the lightColors defaults.
 */
private val DarkColorPalette = darkColors(
    primary = primaryColor,
    primaryVariant = primaryColor,
    secondary = secondaryColor
)



private val LightColorPalette = lightColors(
    primary = primaryColor,
    primaryVariant = primaryColor,
    secondary = secondaryColor,
)

/**
 * darkTheme defaults to the system setting; passing it explicitly overrides that choice for
 * everything inside content.
 */
@Composable
fun GalviNixTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
