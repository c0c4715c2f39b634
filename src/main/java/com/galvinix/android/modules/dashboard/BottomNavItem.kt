/*
 * Defines the fixed set of bottom navigation destinations, each pairing an AppRoutes route with a
 * drawable icon and a label, and exposes them together as allItems in the order Home, Setting,
 * Profile, Support.
 */
package com.galvinix.android.modules.dashboard

import androidx.annotation.DrawableRes
import com.galvinix.android.R
import com.galvinix.android.routes.AppRoutes

sealed class BottomNavItem(
    val route: String,
    @DrawableRes val icon: Int,
    val label: String
) {

    /**
     * Home opens the Connect route rather than a separate home route.
     */
    object Home :
        BottomNavItem(
            route = AppRoutes.Connect.route,
            icon = R.drawable.ic_home_24,
            label = "Home"
        )

    object Setting :
        BottomNavItem(
            route = AppRoutes.Settings.route,
            icon = R.drawable.ic_setting_24,
            label = "Setting"
        )

    object Profile :
        BottomNavItem(
            route = AppRoutes.MyAccount.route,
            icon = R.drawable.ic_person_24,
            label = "Profile"
        )

    object Support :
        BottomNavItem(
            route = AppRoutes.Support.route,
            icon = R.drawable.ic_support_24,
            label = "Support"
        )

    companion object {
        /**
         * The list is built lazily on first read, so it never captures a nested object that is
         * still being initialized.
         */
        val allItems: List<BottomNavItem> by lazy {
            listOf(
                Home, Setting, Profile, Support
            )
        }
    }
}
