package com.galvinix.android.widgets

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable

object `ComposableSingletons$My_scrollable_tab_rowKt` {
    /**
     * Both lambdas have identical bodies, drawing TabRowDefaults.Divider with its default
     * arguments.
     */
    internal val `lambda$417861362`: @Composable () -> Unit = {
        TabRowDefaults.Divider()
    }

    internal val `lambda$-1809371959`: @Composable () -> Unit = {
        TabRowDefaults.Divider()
    }
}
