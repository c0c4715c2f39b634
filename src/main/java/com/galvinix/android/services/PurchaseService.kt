/*
 * Starts a Google Play Billing purchase for one AppProduct. startConnection records the product
 * and connects the BillingClient. When setup reports OK, queryPurchases looks up the product's
 * details, picks the subscription offer whose base plan matches, and opens the billing screen on
 * the caller's Activity. Results of that screen arrive later in purchasesUpdatedListener, which
 * only logs them. Each failure along the way is shown to the user through VM, and getInstance
 * hands every caller the same instance and so the same BillingClient.
 */
package com.galvinix.android.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.galvinix.android.data.CopApiClient
import com.galvinix.android.dto.PurchaseDto
import com.galvinix.android.models.ApiData
import com.galvinix.android.models.AppProduct
import com.galvinix.android.modules.VM
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import okhttp3.RequestBody.Companion.toRequestBody

class PurchaseService(application: Application) : AndroidViewModel(application) {
    /**
     * Assigned by startConnection; queryPurchases takes the product as a parameter rather than
     * reading this field.
     */
    private lateinit var product: AppProduct
    private val TAG = "PurchaseService"
    private val apiClient = CopApiClient()
    val purchasePending = MutableStateFlow(false)

    /**
     * The billing library calls this after every billing flow started by billingClient, whether it
     * succeeded, failed or was cancelled.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        val debugMessage = billingResult.debugMessage
        val responseCode = billingResult.responseCode

        Log.d(TAG, "debug message: $debugMessage")

        // An OK code with a null list takes the failure branch, so both conditions must hold for
        // the success branch.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Successful purchases are not processed further here
            purchases.forEach { }
        } else {
            Log.d(TAG, "purchases failed: $responseCode")
            Log.d(TAG, "message: $debugMessage")
        }
    }

    /**
     * Built when the view model is created, so the listener above must already be initialised,
     * which is why it is declared first.
     */
    private val billingClient = BillingClient.newBuilder(application.applicationContext)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    /**
     * context must be an Activity, because queryPurchases casts it to launch the flow; this
     * returns at once, and the lookup happens in the setup callback.
     */
    fun startConnection(context: Context, product: AppProduct) {
        this.product = product
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Setup codes other than OK are dropped here: no query runs and no message is
                // shown.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "startConnection ${billingResult.responseCode}")
                    queryPurchases(context, product)
                }
            }

            // Only reports the disconnect; nothing reconnects here, so startConnection must be
            // called again before another purchase.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
                viewModelScope.launch {
                    VM.showFailed("Service Disconnected!")
                }
            }
        })
    }

    /**
     * Asks for exactly one product, using its Play id and its billing_type as the product type
     * (for example "subs").
     */
    private fun queryPurchases(context: Context, product: AppProduct) {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.google_playstore_product_id)
                            .setProductType(product.billing_type)
                            .build()
                    )
                )
                .build()

        // The BillingResult is ignored, so an error and an unknown id both arrive as an empty
        // list.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
                _,
                productDetailsList ->
            Log.d(TAG, "productDetailsList: ${productDetailsList.size}")

            if (productDetailsList.isNotEmpty()) {
                //launch Google Pay here
                val productDetails = productDetailsList.first()
                var targetProduct: ProductDetails.SubscriptionOfferDetails? = null

                // Every offer is checked, and if two share the base plan id, the later one wins;
                // for products without subscription offers the list is null and targetProduct
                // stays null.
                productDetails.subscriptionOfferDetails?.forEach {
                    if (it.basePlanId == product.google_playstore_base_plan_id) {
                        targetProduct = it
                    }
                }

                Log.d(TAG, "target product: ${ Json.encodeToString(AppProduct.serializer(), product) }")
                Log.d(TAG, "product type: ${ product.billing_type }")

                // Only "subs" products stop when no offer matches; for example, an "inapp" product
                // with no offers goes on with an empty offer token.
                if (targetProduct == null && product.billing_type == "subs") {
                    Log.d(TAG, "target product: $targetProduct || product type: ${product.product_type}")
                    Log.d(TAG, "target product is null but product type is subs")

                    VM.openDialog("Product not found on Google Play")
                    return@queryProductDetailsAsync
                }

                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        // to get an offer token, call ProductDetails.subscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(targetProduct?.offerToken ?: "")
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                // The cast throws ClassCastException for a non-Activity context; the OK code only
                // means the billing screen opened, and the purchase outcome comes through
                // purchasesUpdatedListener.
                val launchResult = billingClient.launchBillingFlow(context as Activity, billingFlowParams)

                if (launchResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Google Pay launched")
                } else {
                    Log.d(TAG, "Google Pay launched failed")
                    Log.d(TAG, "debug message: ${launchResult.debugMessage}")

                    VM.openDialog("Google Pay launched failed. Try again later")
                }

            } else {
                Log.d(TAG, "product details is empty")
                VM.openDialog("Product not found on Google Play")
            }
        }
    }

    // Reports a completed purchase to the backend
    private fun onPurchaseSucceed(dto: PurchaseDto): ApiData {
        // Serialises the DTO to JSON and sends it as the body of the "purchase" request, returning
        // whatever ApiData the client produces.
        return apiClient.request(
            "purchase",
            Json.encodeToString(PurchaseDto.serializer(), dto).toRequestBody(),
        )
    }

    companion object {
        private var instance: PurchaseService? = null

        /**
         * The first call creates the instance, and later calls return it and ignore their
         * application argument.
         */
        fun getInstance(application: Application): PurchaseService {
            if (instance == null) {
                instance = PurchaseService(application)
            }
            return instance!!
        }
    }
}
