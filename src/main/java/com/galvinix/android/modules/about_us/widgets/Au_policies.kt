/*
 * Renders a full-width row of three underlined, muted text links whose targets come from the given
 * CopAppContent. Tapping a link hands its URL and the current URI handler to
 * AppContentService.openUrl.
 */
package com.galvinix.android.modules.about_us.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

import com.galvinix.android.models.CopAppContent
import com.galvinix.android.services.AppContentService
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w

@Composable
fun AUPolicies(appContent: CopAppContent) {
    // SpaceBetween puts the first and last links at the row's edges and the middle one evenly
    // between them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BuildPolicy("Refund policy", appContent.refundPolicy)
        BuildPolicy("Terms  of services", appContent.termsOfServices)
        BuildPolicy("Privacy policy", appContent.privacyPolicy)
    }
}

@Composable
private fun BuildPolicy(
    label: String,
    url: String,
) {
    // The handler is read here during composition because the clickable lambda is not composable
    // and cannot read a CompositionLocal itself.
    val handler = LocalUriHandler.current

    // Modifier order matters: clip comes before clickable so the press ripple stays inside the
    // rounded shape, and padding comes after clickable so the padded area is also tappable.
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(w(3)))
            .clickable {
                // The URL goes to openUrl exactly as received, with no checks in this function.
                AppContentService.openUrl(handler, url)
            }
            .padding(horizontal = w(3), vertical = w(2)),
        color = textColor.copy(alpha = 0.6f),
        fontSize = 11.sp,
        fontFamily = fontPoppins,
        fontWeight = FontWeight.W500,
        textDecoration = TextDecoration.Underline,
    )
}
