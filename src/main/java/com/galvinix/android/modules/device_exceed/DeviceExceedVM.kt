/*
 * Lets the user pick a connected device to remove when the account has too many devices. The
 * screen observes devices, which updateDevices fills from DevicesService. promptDelete stores the
 * chosen device and opens a confirmation dialog through VM, and deleteDevice then removes that
 * stored device, so promptDelete must run first. Both network calls set the shared VM.loading flag
 * around the request.
 */
package com.galvinix.android.modules.device_exceed

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.galvinix.android.models.CopDevice
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.DevicesService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DeviceExceedVM(application: Application): AndroidViewModel(application) {

    private val TAG = "DeviceExceedVM"
    private val devicesService = DevicesService()
    val devices = MutableStateFlow<List<CopDevice>>(listOf())
    /**
     * Holds the device chosen in promptDelete until deleteDevice uses it, and is cleared once the
     * delete result comes back.
     */
    private var tempDevice: CopDevice? = null

    fun promptDelete(device: CopDevice) {
        tempDevice = device
        VM.openDialog("Do you want to remove this device and login again?")
    }

    fun deleteDevice(context: Context) {
        // With no device chosen through promptDelete there is nothing to remove, so the call
        // returns at once.
        if (tempDevice == null) {
            return
        }
        try {
            viewModelScope.launch(Dispatchers.IO) {
                VM.loading.value = true
                val data = devicesService.deleteDevice(tempDevice?.device_uuid ?: "")
                VM.loading.value = false
                if (!data.success) {
                    Log.d(TAG, "device delete failed: " + Json.encodeToString(data))
                    VM.showFailed("Device Deletion Failed")
                    tempDevice = null
                    return@launch
                }
                // After a successful delete, the stored credentials are removed and
                // VM.isDeviceExceed is reset, so the user must log in again, as the dialog text
                // says.
                VM.showSucceed("Device Removed")
                val authServices = AuthServices()
                authServices.deleteCredentials(context)
                VM.isDeviceExceed.value = false
                tempDevice = null
            }
        } catch (e: Exception) {
            Log.d(TAG, "Device delete failed $e")

        }
    }

    fun updateDevices() {
        try {
            viewModelScope.launch(Dispatchers.IO) {
                VM.loading.value = true
                // The service result replaces the whole list, and observers of devices then
                // receive the new list.
                devices.value = devicesService.getAllConnectedDevice()
                VM.loading.value = false
            }
        } catch (e: Exception) {
            Log.d(TAG, "updateDevices: $e")
        }
    }

}
