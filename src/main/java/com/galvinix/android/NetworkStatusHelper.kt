/*
 * Wraps ConnectivityManager so that observers get a LiveData of true or false. The value starts
 * from the current network and then follows gains and losses of the default network.
 */
package com.galvinix.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Posts true while the device has a network with internet access, false when it loses it. */
class NetworkStatusHelper(context: Context) {

    private val status = MutableLiveData<Boolean>()

    val networkStatus: LiveData<Boolean> get() = status

    init {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = manager.getNetworkCapabilities(manager.activeNetwork)
        // The first value comes from the active network's capabilities. With no active network the
        // capabilities are null, so the value is false.
        status.postValue(caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            // These callbacks arrive off the main thread, so values go through postValue, which
            // hands them to the main thread.
            override fun onAvailable(network: Network) = status.postValue(true)
            override fun onLost(network: Network) = status.postValue(false)
        })
    }
}
