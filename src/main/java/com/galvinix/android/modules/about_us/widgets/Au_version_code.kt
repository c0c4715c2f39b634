/*
 * Shows the app version as small, half-transparent text, and recomposes whenever the given flow
 * emits a new value.
 */
package com.galvinix.android.modules.about_us.widgets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor

import kotlinx.coroutines.flow.StateFlow

@Composable
fun AUVersionCode(
    appVersionCode: StateFlow<String?>
) {
    val version = appVersionCode.collectAsState()
    // A null version falls back to a placeholder, so the "v " prefix is always followed by
    // something; for example, "1.2" gives "v 1.2".
    val versionText = "v ${version.value ?: "0.0.0"}"

    Text(
        text = versionText,
        color = textColor.copy(alpha = 0.5f) ,
        fontSize = 14.sp,
        fontWeight = FontWeight.W500,
        fontFamily = fontPoppins
    )
}
