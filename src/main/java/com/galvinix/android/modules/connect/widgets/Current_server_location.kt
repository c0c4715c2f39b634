/*
 * Renders a tappable, pill-shaped chip showing the current server's country flag and name, or a
 * loading spinner while the server is null. The country code is normalized once and used as the
 * key for two remembered steps: a probe for a bundled SVG flag asset, then a Coil image request
 * built from either that asset's bytes or a remote SVG. The request only changes when the country
 * code changes, so recompositions reuse the same flag source.
 */
package com.galvinix.android.modules.connect.widgets

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.galvinix.android.R
import com.galvinix.android.models.GalviNixServer
import com.galvinix.android.ui.theme.color178A9E
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.primaryColor
import com.galvinix.android.utils.w
import java.io.IOException

@Composable
fun CurrentServerLocation(
    server: GalviNixServer? = GalviNixServer(),
    onClick: (() -> Unit)? = null
) {
    // Runs on every recomposition of this composable, not only on first display.
    Log.d("CurrentServerLocation", "CurrentServerLocation: calling...")

    // Trims and lowercases the code so that, for example, " US " becomes "us" and matches the
    // lowercase asset file names.
    val finalCountryCode = server?.countryCode?.trim()?.lowercase() ?: ""

    // For "us" this resolves to "flags/us.svg" inside the app's assets.
    val localPath = "flags/$finalCountryCode.svg"
    val context = LocalContext.current

    // Check if local asset exists
    val isLocalImageAvailable = remember(finalCountryCode) {
        try {
            context.assets.open(localPath).close()
            true
        } catch (e: IOException) {
            false
        }
    }

    // Uses the same key as the probe above, so the chosen source always matches the availability
    // result for the current code.
    val imageRequest = remember(finalCountryCode) {
        if (isLocalImageAvailable){
            Log.d("LOCAL_IMAGE", "Local Image found")
            // The whole SVG is read into memory, and the byte array is handed to Coil instead of
            // the asset path, with the SVG decoder set so Coil can render it.
            val stream = context.assets.open(localPath)
            val bytes = stream.readBytes()
            stream.close()
            ImageRequest.Builder(context)
                .data(bytes)
                .decoderFactory(SvgDecoder.Factory())
                .build()
        }else{
            // Falls back to a remote SVG named by the same lowercase country code, again decoded
            // with the SVG decoder.
            ImageRequest.Builder(context)
                .data("https://hatscripts.github.io/circle-flags/flags/$finalCountryCode.svg")
                .decoderFactory(SvgDecoder.Factory())
                .build()
        }

    }
        // A fixed 72dp-high, full-width column centers the chip both ways.
        Column(
            modifier = Modifier
                .height(72.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The border and clip use the same rounded shape, so the transparent background and
            // click ripple stay inside the visible outline; clickable comes before padding, so the
            // padded area is also tappable.
            Row(
                modifier = Modifier
                    .border(
                        1.dp,
                        color178A9E,
                        RoundedCornerShape(w(50))
                    )
                    .wrapContentWidth().height(72.dp)
                    .clip(shape = RoundedCornerShape(w(50)))
                    .background(Color.Transparent)
                    .clickable { onClick?.let { some -> some() } }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spinner is padded 56dp on each side so the chip keeps some width while no
                // server is available.
                if (server == null){
                    CircularProgressIndicator(
                        Modifier
                            .padding(horizontal = 56.dp)
                            .size(20.dp),
                        primaryColor,
                        3.dp
                    )
                }else{
                    Row(
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With contentDescription null, accessibility services treat the flag as
                        // decorative; Crop with CircleShape fills a 42dp circle.
                        AsyncImage(
                            model = imageRequest,
                            contentDescription = null,
                            modifier = Modifier
                                .background(Color.Transparent)
                                .size(42.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(Modifier.width(w(16)))
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The name stays on one line and is cut with an ellipsis when too
                            // long; the gradient brush in the style gives the text its two-color
                            // fill.
                            Text(
                                text = server.name,
                                modifier = Modifier.background(Color.Transparent),
                                fontSize = 28.sp,
                                fontFamily = fontPoppins,
                                fontWeight = FontWeight.W700,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1,
                                style = TextStyle(
                                    brush = Brush.linearGradient(
                                        colors = listOf(Color(0xFF1BAFB3), Color(0xFF1D5379))
                                    ),
                                ),
                            )
                        }
                        Spacer(Modifier.width(w(16)))
                        // A trailing arrow icon sits after the name, separated by the same spacer
                        // width as the flag.
                        Image(
                            painter = painterResource(id = R.drawable.ic_arrow_head_24),
                            contentDescription = null,
                            modifier = Modifier
                                .background(Color.Transparent)
                                .size(w(24)),
                        )
                    }
                }
            }
        }
}
