/*
 * Shows the apps chosen for split tunneling as a column of bordered rows, each with the app's
 * icon, its label and a cross button that removes it. STSelectedApps turns each selected package
 * name into a label and icon through PackageManager and draws one STSelectedApp row per resolved
 * package. Each row's cross calls onRemoveAction with that row's package name. Packages that
 * PackageManager cannot resolve are not drawn; after composition they are passed to onRemoveAction
 * so the caller can drop them from its set.
 */
package com.galvinix.android.modules.split_tunneling.widgets

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvinix.android.R
import com.galvinix.android.ui.theme.fontPoppins
import com.galvinix.android.ui.theme.textColor
import com.galvinix.android.utils.w
import com.google.accompanist.drawablepainter.rememberDrawablePainter

@Composable
fun STSelectedApps(
    selectedPackages: Set<String> = emptySet(),
    packageManager: PackageManager,
    onRemoveAction: (String) -> Unit
) {
    // The lookup is remembered per selectedPackages and packageManager pair, so recomposition does
    // not query PackageManager again. mapNotNull keeps only resolved packages, as Triple(package,
    // label, icon), in the set's iteration order.
    val installed = remember(selectedPackages, packageManager) {
        selectedPackages.mapNotNull { pkg ->
            try {
                val appInfo = packageManager.getApplicationInfo(pkg, 0)
                Triple(pkg,
                    packageManager.getApplicationLabel(appInfo).toString(),
                    packageManager.getApplicationIcon(pkg))
            } catch (e: PackageManager.NameNotFoundException) {
                // Returning null lets mapNotNull drop this package while the others still show.
                // Only NameNotFoundException is caught here.
                Log.w("STSelectedApps", "App no longer installed: $pkg", e)
                null
            }
        }
    }

    val invalid = remember(selectedPackages, installed) {
        // Example: with {a, b, c} selected and b not installed, installed holds a and c, so
        // invalid is {b}. An empty selection gives an empty set.
        selectedPackages - installed.map { it.first }.toSet()
    }

    // Drop selected packages that are no longer installed
    LaunchedEffect(invalid) {
        // This runs after composition and again only when invalid changes, calling onRemoveAction
        // once per missing package. That keeps the caller's state change out of the composition
        // body. An empty set makes no calls.
        invalid.forEach(onRemoveAction)
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each Triple is destructured, so every row's remove lambda captures its own package name.
        installed.forEach { (pkg, label, icon) ->

            STSelectedApp(label, icon, onRemove = { onRemoveAction(pkg) })
        }
    }
}

/**
 * Draws one app row. The outer Box pads the row, and the fixed-width inner Row draws the thin
 * rounded border. SpaceBetween pushes the icon-and-label group to the left and the cross to the
 * right edge. All sizes pass through w.
 */
@Composable
private fun STSelectedApp(appLabel: String, appIcon: Drawable, onRemove: () -> Unit) {

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = w(25),
                top = w(4.5),
                end = w(25),
                bottom = w(4.5)
            )
    ) {

        Row(
            modifier = Modifier
                .width(w(325))
                .border(
                    w(0.5),
                    Color(0xFFE6E8EB),
                    RoundedCornerShape(w(8))
                )
                .padding(start = w(16.6)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The icon is clipped to a circle inside a 24 by 24 box. A null contentDescription
                // leaves it out of accessibility announcements.
                Box(
                    modifier = Modifier
                        .width(w(24))
                        .height(w(24))
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = rememberDrawablePainter(drawable = appIcon),
                        contentDescription = null
                    )
                }

                Spacer(modifier = Modifier.width(w(11)))

                Text(
                    text = appLabel,
                    color = textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    fontFamily = fontPoppins,
                )
            }
            CrossButton(onClick = onRemove)

        }
    }
}

/**
 * Gives a 60 by 60 tap target. Only its end corners are rounded by 8, matching the row border's
 * radius, so the click ripple follows the border at the right edge.
 */
@Composable
private fun CrossButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(w(60))
            .width(w(60))
            .clip(
                RoundedCornerShape(
                    topEnd = w(8), bottomEnd = w(8)
                )
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterEnd
    ) {
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_cross),
                contentDescription = null,
                modifier = Modifier.size(w(14))
            )

            // The trailing spacer keeps the cross 18 from the border while the spacer area stays
            // inside the clickable box.
            Spacer(modifier = Modifier.width(w(18)))
        }


    }
}
