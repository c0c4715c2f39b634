/*
 * Holds the additional slot products for one screen and starts their purchase. additionalSlots is
 * first filled from ProductService.getSlots when the view model is built. refreshSlots fetches
 * products on the IO dispatcher and turns the shared VM.loading flag on around that work. buySlot
 * hands a product to PurchaseService unless a purchase is still pending.
 */
package com.galvinix.android.modules.additional_slots_packages

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvinix.android.models.AdditionalSlot
import com.galvinix.android.models.AppProduct
import com.galvinix.android.modules.VM
import com.galvinix.android.services.ProductService
import com.galvinix.android.services.PurchaseService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class AdditionalSlotsPackagesVM(application: Application) : AndroidViewModel(application) {
    private val TAG = "AdditionalSlotsPackagesVM"

    private val purchaseService = PurchaseService.getInstance(application)

    val additionalSlots: MutableStateFlow<List<AdditionalSlot>> = MutableStateFlow(
        ProductService.getSlots(application.applicationContext)
    )

    val refreshSlots: () -> Unit = {
        Log.d(TAG, "refreshSlots()")
        try {
            // A refetch happens only when the list is empty, so calling this after a successful
            // load does nothing.
            if (additionalSlots.value.isEmpty()) {
                viewModelScope.launch(Dispatchers.IO) {
                    VM.loading.value = true
                    ProductService.refreshProducts(application.applicationContext)
                    // The slots are read again after the refresh; if that still gives none, the
                    // list stays empty and the next call tries again.
                    additionalSlots.value = ProductService.getSlots(application.applicationContext)
                    VM.loading.value = false
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "refreshSlots failed.")
            Log.d(TAG, "refreshSlots: $e")
        }
    }

    fun buySlot(context: Context, slot: AppProduct) {
        Log.d(TAG, "buy slot: ${Json.encodeToString(AppProduct.serializer(), slot)}")
        try {
            // While an earlier purchase is pending, a dialog is shown and no new connection is
            // started.
            if (purchaseService.purchasePending.value) {
                VM.openDialog("Please wait for the previous purchase to be complete")

                return
            }
            purchaseService.startConnection(context, slot)
        } catch (e:Exception) {
            Log.d(TAG, "buySlot: $e")
        }

    }


}
