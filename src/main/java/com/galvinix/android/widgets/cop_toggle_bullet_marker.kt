/*
 * Draws a small circular bullet marker whose look depends on a single flag. The public composable
 * picks one of two private builders. Both draw an empty box of w(15) by w(15) clipped to a circle,
 * and differ only in border width and color.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.color222E3A
import com.galvinix.android.utils.w

@Composable
fun CopToggleBulletMarker(isMarked: Boolean = false) {
    // isMarked defaults to false, so a caller that passes nothing gets the unmarked look.
    return if (isMarked) {
        BuildMarked()
    } else {
        BuildNotMarked()
    }
}

@Composable
private fun BuildMarked() {
    Box(
        modifier = Modifier
            .width(w(15))
            .height(w(15))
            .clip(shape = CircleShape)
            .border(w(5), color178A9E, CircleShape)
    )
}

@Composable
private fun BuildNotMarked() {
    Box(
        modifier = Modifier
            .width(w(15))
            .height(w(15))
            .clip(shape = CircleShape)
            .border(w(1), color222E3A.copy(alpha = 0.4f), CircleShape)
    )
}
