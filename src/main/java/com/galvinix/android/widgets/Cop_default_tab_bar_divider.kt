package com.galvinix.android.widgets

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A single object instance holds the divider lambda, so every use shares one value rather than
 * building a new one.
 */
object CopDefaultTabBarDivider {
    // Divider for the default tab bar: 2dp, grey at 10% alpha
    internal val divider: @Composable () -> Unit = {
        Divider(color = Color(0xFF707070).copy(alpha = 0.1f), thickness = 2.dp)
    }
}
