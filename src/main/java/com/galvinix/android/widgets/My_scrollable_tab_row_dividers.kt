/*
 * Holds divider lambdas for tab rows as shared object fields, so every use passes the same lambda
 * instance instead of creating a new one.
 */
package com.galvinix.android.widgets

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable

object MyScrollableTabRowDividers {
    /**
     * Both lambdas have identical bodies, drawing TabRowDefaults.Divider with its default
     * arguments.
     */
    internal val tabRowDivider: @Composable () -> Unit = {
        TabRowDefaults.Divider()
    }

    internal val scrollableTabRowDivider: @Composable () -> Unit = {
        TabRowDefaults.Divider()
    }
}
