/*
 * Lists and removes the account's connected devices through a CopApiClient owned by each instance.
 * getAllConnectedDevice turns the response into CopDevice models and catches every exception,
 * while deleteDevice returns the raw ApiData.
 */
package com.galvinix.android.services

import android.util.Log
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.enums.RequestType
import com.galvinix.android.models.ApiData
import com.galvinix.android.models.CopDevice
import kotlinx.serialization.json.JsonArray
import okhttp3.RequestBody.Companion.toRequestBody

class DevicesService {

    private val TAG = "DevicesService"

    private val apiClient = CopApiClient()

    /**
     * get all connected devices from online
     * convert api response to models
     **/
    fun getAllConnectedDevice(): List<CopDevice> {
        Log.d(TAG, "getAllConnectedDevice()")

        val devices = mutableListOf<CopDevice>()

        try {
            val response = apiClient.request("connected-device", requestType = RequestType.GET)
            if (response.success) {
                val connectedDevices = response.data
                Log.d(TAG, "getAllConnectedDevice: $connectedDevices")
                // data is read as an array of arrays and flattened: [[d1,d2],[d3]] gives three
                // devices, and non-array items at the top level are skipped.
                if (connectedDevices is JsonArray) {
                    connectedDevices.forEach {
                        if (it is JsonArray) {
                            it.forEach { device ->
                                devices.add(CopDevice(device))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception, such as one from a CopDevice constructor, ends the loop, and the
            // devices built so far are returned.
            Log.d(TAG, "getAllConnectedDevice: $e")
        }

        return devices
    }

    /**
     * delete a connected device by id
     **/
    fun deleteDevice(deviceId: String): ApiData {
        return apiClient.request("remove-device", "".toRequestBody(), deviceId)
    }
}
