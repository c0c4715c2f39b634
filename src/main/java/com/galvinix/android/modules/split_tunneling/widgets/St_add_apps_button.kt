/*
 * Shows the split-tunneling add-apps link by reusing the trusted networks' link composable with
 * other text, passing the click straight through.
 */
package com.galvinix.android.modules.split_tunneling.widgets

import androidx.compose.runtime.Composable
import com.galvinix.android.modules.trusted_networks.widgets.AddNetworksButton

/**
 * The underlined "Add Apps" link below the excluded apps: trusted networks' "Add Network" link.
 */
@Composable
fun STAddAppsButton(
    addApp: () -> Unit
) {
    AddNetworksButton("Add Apps", onClick = addApp)
}
