/*
 * Keeps the list of the user's connected devices and removes one through a two-step confirmation.
 * promptDelete stores the chosen device and opens a confirmation dialog, and deleteDevice then
 * asks the service to remove that stored device and drops it from the local list if the call
 * succeeds. updateDevices replaces the whole list with the service's result. Both service calls
 * run on the IO dispatcher and switch the shared VM.loading flag on and off.
 */
package com.galvinix.android.modules.connected_devices

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvinix.android.deviceUuid
import com.galvinix.android.models.CopDevice
import com.galvinix.android.modules.VM
import com.galvinix.android.services.DevicesService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ConnectedDevicesVM:ViewModel() {
    private val TAG = "ConnectedDevicesVM"
    private val devicesService = DevicesService()
    val devices = MutableStateFlow(listOf<CopDevice>())
    // Device waiting for the user to confirm its removal
    private var tempDevice: CopDevice? = null;

    fun promptDelete(device: CopDevice) {
        // The current device is refused before being stored, so the confirmation dialog is never
        // shown for it.
        if (device.device_uuid == deviceUuid) {
            VM.openDialog("You can't remove your current device")
            return
        }
        tempDevice = device
        VM.openDialog("Are you sure you want to remove this device ?");
    }

    fun deleteDevice() {
        // Returns without a request if nothing was prompted, or if the pending device is the
        // current one.
        if (tempDevice == null || tempDevice?.device_uuid == deviceUuid) return
        viewModelScope.launch (Dispatchers.IO){
            try {
                VM.loading.value = true
                val data = devicesService.deleteDevice(tempDevice?.device_uuid ?: "")
                VM.loading.value = false
                if (data.success) {
                    val tempList = devices.value.toMutableList()
                    tempDevice?.let { tempList.remove(it) }
                    devices.value = tempList
                    VM.showSucceed("Device Removed")
                } else {
                    VM.showFailed("Device Deletion Failed")
                }
                // Cleared only after the service answers, so if the call throws, the same device
                // stays pending for a later retry.
                tempDevice = null
            } catch (e: Exception) {
                VM.loading.value = false
                Log.d(TAG, "Device delete failed $e")
            }
        }
    }

    fun updateDevices() {
        viewModelScope.launch (Dispatchers.IO){
            try {
                VM.loading.value = true
                val data = devicesService.getAllConnectedDevice()
                // Replaces the list outright, so earlier local removals give way to the service's
                // current state.
                devices.value = data
                VM.loading.value = false
            } catch (e: Exception) {
                VM.loading.value = false
                Log.d(TAG, "updateDevices: $e")
            }
        }

    }
}
