/*
 * Holds app-wide constants: a fallback error message, the names of five separate SharedPreferences
 * files, and the only VPN configuration type accepted, OpenVPN.
 */
package com.galvinix.android.utils

import com.galvinix.android.enums.ConfigurationType

const val defaultErrorMessage = "Something went wrong!"

const val privateSharedPreference = "PrivateSharedPreference"
const val othersSharedPreferences = "OthersSharedPreferences"
const val configSharedPreference = "ConfigSharedPreference"
const val vpnServersPreference = "VPNServersPreference"
const val favoriteServersPreference = "FavoriteServersPreference"


val supportedVPNTypes = listOf(ConfigurationType.OPENVPN)
