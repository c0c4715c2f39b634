package com.galvinix.android.widgets

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A single object instance holds the divider lambda, so every use shares one value rather than
 * building a new one.
 */
object `ComposableSingletons$Cop_default_tab_barKt` {
    // Divider for the default tab bar: 2dp, grey at 10% alpha
    internal val `lambda$1107665065`: @Composable () -> Unit = {
        Divider(color = Color(4285558896).copy(alpha = 0.1f), thickness = 2.dp)
    }
}
