/*
 * Draws a 1dp full-width divider in the text color at 6% alpha, so it follows textColor while
 * staying faint.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galvinix.android.ui.theme.textColor

/** Full-width hairline between list rows. */
@Composable
fun CopDivider() {
    Divider(modifier = Modifier.fillMaxWidth(), color = textColor.copy(alpha = 0.06f), thickness = 1.dp)
}
