/*
 * Backs a premium subscription screen: it loads app content and the plan list once at
 * construction, then learns the active plan from the subscription status and fetches store
 * products keyed by product id. refreshQonversionProducts must run, and its products callback must
 * succeed, before subscribeToPlan can buy anything, because subscribeToPlan looks up the selected
 * plan in qonversionProducts. A plan already being active sends the purchase through
 * updatePurchase; no active plan sends it through purchase. On success, either path records the
 * new plan and refreshes the subscription status in the background.
 */
package com.galvinix.android.modules.go_premium

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvinix.android.models.AppProduct
import com.galvinix.android.models.CopAppContent
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AppContentService
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.ProductService
import com.galvinix.android.services.PurchaseService
import com.galvinix.android.thirdparty.QonversionFacade
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.listeners.QonversionProductsCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GoPremiumVM(application: Application) : AndroidViewModel(application) {

    val appContent: CopAppContent
    private val TAG = "GoPremiumVM"
    val plans: MutableStateFlow<List<AppProduct>>
    val purchaseService: PurchaseService
    /**
     * The current active plan, or null when there is none or it has expired; subscribeToPlan uses
     * null to choose a new purchase over an update.
     */
    var purchasedPlan: MutableStateFlow<AppProduct?>
    /**
     * Starts false; while it is true, subscribeToPlan shows a dialog and returns before any
     * lookup.
     */
    val purchasePending: MutableStateFlow<Boolean>
    val authServices: AuthServices
    /**
     * Stays null until the products callback succeeds; while it is null, every subscribeToPlan
     * call falls into the not-found branch.
     */
    var qonversionProducts: Map<String, QProduct>? = null

    init {
        appContent =
            AppContentService().getCopAppContent(application.applicationContext)
        plans = MutableStateFlow(ProductService.getPlans(application.applicationContext))
        purchaseService = PurchaseService.getInstance(application)
        purchasedPlan = MutableStateFlow(null)
        purchasePending = MutableStateFlow(false)
        authServices = AuthServices()
    }

    fun subscribeToPlan(context: Context, selectedPlan: AppProduct) {
        Log.d(TAG, "subscribeToPlan: selectedPlan -> ${Json.encodeToString(selectedPlan)})")
        try {
            if (purchasePending.value) {
                VM.openDialog("Please wait for the previous purchase to be complete")
                return
            }

            Log.d(TAG, "Selected Plan ID: ${selectedPlan.qonversion_product_id}")

            // The lookup uses qonversion_product_id, while the duplicate check below compares
            // google_playstore_product_id.
            val qonversionProduct = qonversionProducts?.get(selectedPlan.qonversion_product_id)
            Log.d(TAG, "qonversionProduct: $qonversionProduct")

            qonversionProduct?.let { qProduct ->
                Log.d(
                    TAG,
                    "subscribeToPlan: continue subscription process after getting corresponding QProduct"
                )

                // A snapshot of the active plan, taken once, so the branch chosen below does not
                // change if the flow is updated meanwhile.
                val activatePlan = this.purchasedPlan.value

                if (activatePlan != null) {
                    // Picking the plan already active ends with a dialog, and no store call is
                    // made.
                    if (selectedPlan.google_playstore_product_id == activatePlan.google_playstore_product_id) {
                        VM.openDialog("You already subscribe to this plan.")
                        return
                    }

                    // Cases upgrade/Downgrade

                    Log.d(
                        TAG,
                        "subscribeToPlan: update -> ${selectedPlan.qonversion_product_id}"
                    )

                    // Passes the current plan along with the new product, so the store treats this
                    // as a change of subscription rather than a second one.
                    QonversionFacade.updatePurchase(
                        context,
                        qProduct,
                        activatePlan
                    ) {
                        Log.d(
                            TAG,
                            "subscribeToPlan: Successful updated"
                        )
                        // The refresh is launched without being awaited, so purchasedPlan is set
                        // on the next line before the refresh finishes.
                        viewModelScope.launch(Dispatchers.IO) {
                            authServices.refreshSubscriptionStatus(context)
                        }

                        this.purchasedPlan.value = selectedPlan
                    }
                } else {
                    Log.d(
                        TAG,
                        "subscribeToPlan: new purchase -> ${selectedPlan.qonversion_product_id}"
                    )

                    // New purchase
                    QonversionFacade.purchase(
                        context,
                        qProduct.toPurchaseModel(),
                    ) {
                        Log.d(
                            TAG,
                            "subscribeToPlan: Successful purchased"
                        )
                        viewModelScope.launch(Dispatchers.IO) {
                            authServices.refreshSubscriptionStatus(context)
                        }

                        this.purchasedPlan.value = selectedPlan
                    }
                }

            } ?: run {
                // A missing product only produces log lines; the user sees no dialog.
                Log.d(
                    TAG,
                    "subscribeToPlan: corresponding QProduct not found for id -> ${selectedPlan.qonversion_product_id}"
                )
                Log.d(TAG, "subscribeToPlan: qonProducts -> $qonversionProducts")
            }
        } catch (e: Exception) {
            // Any exception here is logged and dropped, so the caller never learns that the
            // purchase failed to start.
            Log.e(TAG, "purchasesProduct: $e")
        }

    }

    fun refreshQonversionProducts(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val status = authServices.getSubscriptionStatus(context)

            // Only a subscription that is present and reports not expired keeps the plan. For
            // example, a null subscription makes the comparison null == false, which is false, so
            // the plan becomes null.
            purchasedPlan.value =
                if (status.subscription?.isSubscriptionExpired() == false) {
                    // Still active
                    status.purchased_plan
                } else {
                    // Subscription expired or missing
                    null
                }
            Log.d(TAG, "refreshQonversionProducts: active product_plan_id -> ${purchasedPlan.value.toString()}")

            // Products arrive asynchronously in the callback, so qonversionProducts may still be
            // null or stale when this coroutine returns.
            Qonversion.shared.products(object : QonversionProductsCallback {
                override fun onSuccess(products: Map<String, QProduct>) {
                    Log.i(TAG, "Qonversion onSuccess: product fetched")
                    Log.d(TAG, "QonversionProducts: $products")
                    qonversionProducts = products
                }

                // On error, qonversionProducts keeps whatever value it held before.
                override fun onError(error: QonversionError) {
                    Log.d(TAG, "Qonversion refreshProducts onError: $error")
                }
            })
        }

    }

}
