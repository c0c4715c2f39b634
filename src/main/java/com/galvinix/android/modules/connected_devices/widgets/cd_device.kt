/*
 * Draws one connected-device card: a white, rounded, shadowed box whose top row shows an SVG icon
 * with the OS display name, then a faint divider, then a bottom row with the device name and a
 * version label. BuildConnectedDevice lays out the private helpers in that order and passes its
 * onDelete callback down to the Remove button, so removing the device is left to the caller.
 * Padding and icon sizes go through the w() extension, while the button uses fixed dp sizes.
 */
package com.galvinix.android.modules.connected_devices.widgets

import android.util.Log
import androidx.compose.foundation.background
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
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.galvinix.android.enums.OSType
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

/**
 * Only deviceUuid, deviceIcon and onDelete are required; a card with the defaults shows Android,
 * an empty name and "Version: 1.0".
 */
@Composable
fun BuildConnectedDevice(type: OSType = OSType.Android, name: String = "", version: String = "1.0", deviceUuid: String, deviceIcon: String, onDelete: () -> Unit) {
    // RoundedCornerShape(10) takes a percentage of the shorter side, so a card 120 px tall gets
    // corners of 12 px.
    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 25.w())
        .shadow(
            elevation = 15.dp, ambientColor = Color(0xFF1E4E76),
            spotColor = Color(0xFF1E4E76)
        )
        .clip(RoundedCornerShape(10))
        .background(Color.White)
        .clickable {  }
        , contentAlignment = Alignment.TopStart,
        ) {
        Column(modifier = Modifier.padding(horizontal = 17.w(), vertical = 15.w()), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
            // Top
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // The icon string is passed straight to the image request, so it must be
                    // something Coil can load.
                    BuildOSInfo(type, deviceIcon)
                    // The current device cannot remove itself
                    if (deviceUuid != com.galvinix.android.deviceUuid){
                        DeleteDeviceButton { onDelete() }
                    }
                }
            // Divider
                Box(modifier = Modifier
                    .padding(vertical = 11.w())
                    .fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    // The 0.07 alpha keeps the separator barely visible against the white card.
                    Divider(color = Color(0xFF162D44).copy(alpha = 0.07f), thickness = 0.9.dp)
                }
            // Bottom
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // SpaceBetween pins the name to the left and the version to the right edge,
                    // even when the name is empty.
                    BuildDeviceName(name)
                    BuildVersionCode(version)
                }
            }
        }
    }


@Composable
private fun BuildOSInfo(type: OSType, icon: String) {
    // Runs each time this composable recomposes, so the log can repeat for the same card.
    Log.d("BuildOSInfo", "BuildOSInfo: $type, Icon: $icon")
    Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically){
        // Coil's SVG decoder factory lets SVG icons render, and the null content description keeps
        // the icon out of accessibility announcements.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(icon)
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = null,
            modifier = Modifier.size(20.w())
        )
        Spacer(modifier = Modifier.width(15.w()))
        Text(text = type.displayName, color = textColor, fontSize = 15.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
    }
}

@Composable
private fun BuildDeviceName(name: String) {
    Text(text = name, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
}

@Composable
fun BuildVersionCode(version: String) {
    // The text always reads "Version: " plus the raw string, at 70% of the theme text colour.
    Text(text = "Version: $version", color = textColor.copy(alpha = 0.7f), fontSize = 12.sp, fontWeight = FontWeight.W500, fontFamily = fontPoppins)
}

@Composable
fun DeleteDeviceButton(onAction: () -> Unit) {
        // The whole 80 by 35 dp box is the touch target, and each tap calls onAction.
        Box(
            modifier = Modifier
                .height(35.dp)
                .width(80.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(Color.Red.copy(alpha = 0.1f))
                .clickable { onAction() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Remove",
                color = Color.Red,
                fontSize = 13.sp,
                fontWeight = FontWeight.W500,
                fontFamily = fontPoppins
            )
        }
}
