/*
 * Renders a vertical list of network rows, each showing a network's SSID beside a tappable cross
 * icon that reports a removal request. TrustedNetworks loops over the given list and gives each
 * row a lambda that closes over that row's network, so the caller's onRemoveClick receives the
 * exact item that was tapped. TrustedNetwork lays out one bordered row, and CrossButton supplies
 * the clickable area at its right end. No state is held here, so a row disappears only when the
 * caller passes a list without it.
 */
package com.galvinix.android.modules.trusted_networks.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.galvinix.android.R
import com.galvinix.android.models.TrustedNetworkM
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun TrustedNetworks(networks: List<TrustedNetworkM>, onRemoveClick: (TrustedNetworkM) -> Unit) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // An empty list emits no rows and leaves an empty Column; duplicate entries each get their
        // own row.
        networks.forEach { network ->
            TrustedNetwork(network = network) { onRemoveClick(network) }
        }
    }
}

@Composable
fun TrustedNetwork(network: TrustedNetworkM, onRemoveClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = w(25), end = w(25), bottom = w(5), top = w(5)),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween pushes the SSID to the start and the cross button to the far end of the
        // fixed-width row; the start padding affects only the text side, so the button sits flush
        // against the right border.
        Row(
            modifier = Modifier
                .width(w(325))
                .border(
                    w(1),
                    Color(0x1A37541A).copy(alpha = 0.1f),
                    RoundedCornerShape(w(8))
                )
                .padding(start = w(16.6)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The SSID text sets no line limit, so a long name wraps onto extra lines instead of
            // being cut off.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text(
                    text = network.SSID, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                )
            }
            CrossButton(onRemoveClick)
        }
    }
}

@Composable
private fun CrossButton(onClick: () -> Unit) {
    // The clip rounds only the right corners, matching the corner size of the row's border, and
    // clickable follows clip so the press ripple stays inside that shape.
    Box(
        modifier = Modifier
            .height(w(60))
            .width(w(60))
            .clip(RoundedCornerShape(topEnd = w(8), bottomEnd = w(8)))
            .clickable { onClick() },
        contentAlignment = Alignment.CenterEnd
    ) {
        Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            // With a null contentDescription, accessibility services get no label for the icon.
            Image(
                painter = painterResource(id = R.drawable.ic_cross),
                contentDescription = null,
                modifier = Modifier.size(w(14))
            )
            // This spacer keeps the icon in from the box's right edge, which CenterEnd alignment
            // would otherwise place it against.
            Spacer(modifier = Modifier.width(w(18)))
        }
    }
}
