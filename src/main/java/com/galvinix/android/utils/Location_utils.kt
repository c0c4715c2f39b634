/*
 * Small helpers for the Wi-Fi scan's location needs: checking the fine-location permission and the
 * device's location switch, asking for the scan's permissions from an Activity, and opening the
 * app's system settings page. None of them keep state; each works only on the Context passed in.
 */
package com.galvinix.android.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** The Wi-Fi scan of the trusted networks needs fine location. */
fun isLocationPermissionGranted(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/** Whether the device's location setting is switched on. */
fun isLocationEnabled(context: Context): Boolean {
    // LocationManagerCompat answers on every API level, including those where LocationManager
    // itself has no isLocationEnabled.
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return LocationManagerCompat.isLocationEnabled(manager)
}

/**
 * Asks for the permissions of the Wi-Fi scan (the set AddTrustedNetworksVM asks for). The answer
 * goes to the Activity; the context must be one, or nothing is asked.
 */
fun requestLocationPermission(context: Context) {
    val activity = context as? Activity ?: return
    // The answer reaches the Activity's onRequestPermissionsResult tagged with request code 999,
    // which is how it can be told apart from other requests.
    ActivityCompat.requestPermissions(
        activity,
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE
        ),
        999
    )
}

/** Opens this app's page in the system settings, where a refused permission can be granted. */
fun openAppSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    // NEW_TASK lets this start from a non-Activity context, such as the application context, where
    // startActivity requires that flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
