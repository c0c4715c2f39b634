/*
 * Draws a 15-by-15 radio-style marker: a filled circle when marked and a faint outlined circle
 * when not. The public function only chooses which private builder to compose.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.galvinix.android.ui.theme.color222E3A
import com.galvinix.android.ui.theme.colorFFBF3E
import com.galvinix.android.utils.w

/**
 * Both states keep the same 15-by-15 circle. The marked state is a solid fill rather than the
 * thick ring CopToggleBulletMarker uses.
 */
@Composable
fun CopToggleSolidBulletMarker(isMarked: Boolean = false) {
    // Returning the if expression works because both branches are composable calls that return
    // Unit.
    return if (isMarked) {
        BuildMarked()
    } else {
        BuildNotMarked()
    }
}

@Composable
private fun BuildMarked() {
    // Clipping before background keeps the fill inside the circle; without the clip the Box would
    // paint a square.
    Box(
        modifier = Modifier
            .width(w(15))
            .height(w(15))
            .clip(shape = CircleShape)
            .background(colorFFBF3E)
    )
}

@Composable
private fun BuildNotMarked() {
    // This faded 1-wide ring is identical to CopToggleBulletMarker's unmarked state, so the two
    // markers look the same when off.
    Box(
        modifier = Modifier
            .width(w(15))
            .height(w(15))
            .clip(shape = CircleShape)
            .border(w(1), color222E3A.copy(alpha = 0.4f), CircleShape)
    )
}
