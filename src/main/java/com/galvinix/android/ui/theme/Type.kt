/*
 * Sets up the app's text styles. One Poppins font family maps each bundled font resource to a
 * weight and an italic or upright style, and the Typography uses that family for body1 and button
 * text. Compose resolves a requested weight and style to the closest matching face in the family.
 * The caption style and every style not overridden keep Material's defaults.
 */
package com.galvinix.android.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.R

/**
 * Seventeen faces cover nine weights from Thin to Black, each upright and italic, except that
 * Black has only an italic face. An upright Black request is therefore resolved by Compose's font
 * matching from the other faces.
 */
val fontPoppins = FontFamily(
    Font(R.font.poppins_black_italic,FontWeight.Black,style = FontStyle.Italic),
    Font(R.font.poppins_bold,FontWeight.Bold,style = FontStyle.Normal),
    Font(R.font.poppins_bold_italic,FontWeight.Bold,style = FontStyle.Italic),
    Font(R.font.poppins_extra_bold,FontWeight.ExtraBold,style = FontStyle.Normal),
    Font(R.font.poppins_extra_bold_italic,FontWeight.ExtraBold,style = FontStyle.Italic),
    Font(R.font.poppins_extra_light,FontWeight.ExtraLight,style = FontStyle.Normal),
    Font(R.font.poppins_extra_light_italic,FontWeight.ExtraLight,style = FontStyle.Italic),
    Font(R.font.poppins_italic,FontWeight.Normal,style = FontStyle.Italic),
    Font(R.font.poppins_light,FontWeight.Light,style = FontStyle.Normal),
    Font(R.font.poppins_light_italic,FontWeight.Light,style = FontStyle.Italic),
    Font(R.font.poppins_medium,FontWeight.Medium,style = FontStyle.Normal),
    Font(R.font.poppins_medium_italic,FontWeight.Medium,style = FontStyle.Italic),
    Font(R.font.poppins_regular,FontWeight.Normal,style = FontStyle.Normal),
    Font(R.font.poppins_semi_bold,FontWeight.SemiBold,style = FontStyle.Normal),
    Font(R.font.poppins_semi_bold_italic,FontWeight.SemiBold,style = FontStyle.Italic),
    Font(R.font.poppins_thin,FontWeight.Thin,style = FontStyle.Normal),
    Font(R.font.poppins_thin_italic,FontWeight.Thin,style = FontStyle.Italic))

/**
 * Only body1, button and caption are overridden; every other style keeps the Material default. For
 * example, button asks for W500, which is the Medium weight, so it resolves to poppins_medium at
 * 16sp in textColor, and body1 at Normal weight resolves to poppins_regular. Caption uses
 * FontFamily.Default, so caption text is not set in Poppins.
 */
val Typography = Typography(
    body1 = TextStyle(
        fontFamily = fontPoppins,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp
    ),
    button = TextStyle(
        fontFamily = fontPoppins,
        fontWeight = FontWeight.W500,
        fontSize = 16.sp,
        color = textColor
    ),
    caption = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp
    )
)
