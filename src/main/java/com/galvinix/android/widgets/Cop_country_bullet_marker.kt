/*
 * Draws one full-width, tappable country card with an optional flag, the country name and a toggle
 * marker at the far end. The outer Box gives the card its margins, and the inner Row paints the
 * bordered, shadowed white rounded card. The flag resource is looked up once per country name and
 * kept across recompositions. Tapping anywhere on the card calls onClick.
 */
package com.galvinix.android.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galvinix.android.flags.FlagMap
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import java.util.Locale

@Composable
fun CopCountryBulletMarker(countryName: String, onClick: () -> Unit) {
    // The vertical padding applies on both sides, so two of these cards stacked in a column sit
    // w(7.5) twice apart.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = w(25), vertical = w(7.5)),
        contentAlignment = Alignment.TopStart
    ) {
        // Modifiers apply in order: clickable comes first, so the tap area covers the whole card,
        // border and inner padding included. Padding comes last, so the white background reaches
        // the card's edges.
        Row(
            modifier = Modifier
                .clickable(onClick = { onClick() })
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = Color(0xFF1A3754).copy(alpha = 0.1f),
                    shape = RoundedCornerShape(8.dp)
                )
                .shadow(
                    elevation = 13.dp,
                    shape = RoundedCornerShape(8.dp),
                    ambientColor = Color.Yellow,
                    spotColor = Color(0xFF1A3754).copy(alpha = 0.5f)
                )
                .background(Color.White)
                .clip(RoundedCornerShape(8.dp))
                .padding(
                    start = w(18),
                    top = w(12),
                    end = w(19),
                    bottom = w(12)
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The flag is found by the country's English name; a country without one in
                // FlagMap shows none. contentDescription is null because the Text beside it
                // already gives the country name to accessibility services.
                val flag = remember(countryName) {
                    // The name must match exactly, case included. For example, ISO code "FR" gives
                    // Locale("", "FR"), whose English display name is "France", so the map key is
                    // "fr".
                    FlagMap.flags[Locale.getISOCountries()
                        .firstOrNull { Locale("", it).getDisplayCountry(Locale.ENGLISH) == countryName }?.lowercase()]
                }
                // painterResource needs a non-null resource id, so the Image is only emitted when
                // a flag was found.
                if (flag != null) Image(
                    painter = painterResource(id = flag),
                    contentDescription = null,
                    modifier = Modifier.size(w(35))
                )
                // The spacer stays even without a flag, so the name is then indented by w(16).
                Spacer(modifier = Modifier.width(w(16)))
                Text(
                    text = countryName,
                    color = textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins
                )
            }
            // SpaceBetween pushes this marker to the card's trailing edge. It gets no arguments,
            // so nothing here tells it about the country or the click.
            CopToggleBulletMarker()
        }
    }
}
