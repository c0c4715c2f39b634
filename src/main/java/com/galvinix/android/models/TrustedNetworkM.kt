package com.galvinix.android.models

import kotlinx.serialization.Serializable

/*
* This is Trusted Network Model.
* */
@Serializable
data class TrustedNetworkM (
    val SSID: String,
    val BSSID: String,
    var isSelected: Boolean
)
