/*
 * Shows a choice between disabling and enabling the VPN for selected apps as two full-width
 * tappable rows, each with a label and a bullet marker. Selection is not stored here. The caller
 * passes isEnabled, and each row only calls its callback, so the caller must change isEnabled for
 * the highlight to move.
 */
package com.galvinix.android.modules.split_tunneling.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.galvinix.android.widgets.CopToggleBulletMarker

/**
 * isEnabled false selects the disable row and true selects the enable row. Tapping the row that is
 * already selected still fires its callback.
 */
@Composable
fun ToggleSplitTunnelingApps(
    isEnabled: Boolean = false,
    onEnableClick: () -> Unit,
    onDisableClick: () -> Unit
) {
    Column {
        // clickable comes before padding, so the padded area is tappable too. Outer edges get 15
        // and the edge facing the other row gets 5.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .clickable { onDisableClick() }
                .padding(
                    start = 25.w(),
                    end = 25.w(),
                    top = 15.w(),
                    bottom = 5.w()
                )
                .fillMaxWidth(),
        ) {
            // The label is at full colour when this option is selected and at half alpha
            // otherwise.
            Text(
                text = "Disable VPN for selected apps",
                color = if (!isEnabled) textColor else textColor.copy(alpha = 0.5f),
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
            CopToggleBulletMarker(isMarked = !isEnabled)
        }
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .clickable { onEnableClick() }
                .padding(
                    start = 25.w(),
                    end = 25.w(),
                    top = 5.w(),
                    bottom = 15.w()
                )
                .fillMaxWidth(),
        ) {
            Text(
                text = "Enable VPN for selected apps",
                color = if (isEnabled) textColor else textColor.copy(alpha = 0.5f),
                fontSize = 15.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
            // This marker is always the inverse of the disable row's marker, so exactly one is
            // marked.
            CopToggleBulletMarker(isMarked = isEnabled)
        }
    }
}
