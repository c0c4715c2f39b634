/*
 * Renders a country's flag by looking up its resource id in FlagMap.flags, matched after
 * lowercasing the code, and loading it through Coil's async painter, cropped to fill.
 */
package com.galvinix.android.flags

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter

@Composable
fun CountryFlag(code: String, modifier: Modifier = Modifier) {
    val flagMap = FlagMap.flags
    val resId = flagMap[code.lowercase()]
    // An unknown code emits nothing, so the caller's modifier and its size take no space.
    if (resId != null) {
        val painter = rememberAsyncImagePainter(model = resId)
        Image(
            painter = painter,
            contentDescription = "Flag of $code",
            modifier = modifier,
            contentScale = ContentScale.Crop
        )
    }
}
