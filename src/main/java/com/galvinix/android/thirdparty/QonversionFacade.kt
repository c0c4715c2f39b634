/*
 * Wraps the Qonversion SDK's shared instance in static helpers for setup, user identity,
 * entitlement checks and subscription purchases. Results come back through
 * QonversionEntitlementsCallback objects, and every path treats the user as entitled only when the
 * map holds an active "premium" entry. Purchase and upgrade run the caller's onPurchasesProduct
 * lambda only in that case; errors and other outcomes are just logged. setEmail and identifyUser
 * both make the email the Qonversion user id.
 */
package com.galvinix.android.thirdparty

import android.app.Activity
import android.content.Context
import android.util.Log
import com.galvinix.android.models.AppProduct
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionConfig
import com.qonversion.android.sdk.dto.QLaunchMode
import com.qonversion.android.sdk.dto.QPurchaseModel
import com.qonversion.android.sdk.dto.QPurchaseOptions
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.QonversionErrorCode
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.properties.QUserPropertyKey
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.entitlements.QEntitlementRenewState
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback

/**
 * Every other member goes through Qonversion.shared, so initialize is expected to run
 * before any of them.
 */
class QonversionFacade {
    companion object
    {
        val TAG:String = "QonversionFacade"

        // Builds the config from the context, the project key and the SubscriptionManagement
        // launch mode, then hands it to Qonversion.initialize.
        fun initialize(context: Context)
        {
            // Qonversion Initialization
            val config = QonversionConfig.Builder(
                context,
                "YOUR_QONVERSION_PROJECT_KEY",
                QLaunchMode.SubscriptionManagement)
                .build()
            Qonversion.initialize(config)
        }


        // Identifies the user by email, then stores the same string under both the Email and
        // CustomUserId property keys, so those two properties always match.
        fun setEmail(email: String){
            // Set Email property
            Qonversion.shared.identify(email)

            Qonversion.shared.setUserProperty(QUserPropertyKey.Email, email)

            Qonversion.shared.setUserProperty(QUserPropertyKey.CustomUserId, email)
        }

        // Asks the SDK for the user's entitlements through a callback and reports whether
        // "premium" is active.
        fun hasEntitlement() : Boolean {

            // Starts false; only onSuccess with an active "premium" entry sets it true, and
            // onError sets it false again.
            var hasValidSubscription = false

            Qonversion.shared.checkEntitlements(object : QonversionEntitlementsCallback {
                override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                    // A missing "premium" key yields null, so the let below is skipped and the
                    // flag stays false.
                    val permission = entitlements["premium"]

                    Log.d(TAG, "hasValidSubscription: $permission")

                    permission?.let {
                        // Activity alone decides the flag; the renew state checked next changes
                        // nothing, so a BillingIssue grace period still counts as entitled.
                        if (it.isActive) {
                            hasValidSubscription = true
                            when (it.renewState) {
                                QEntitlementRenewState.NonRenewable -> {
                                    // non-consumable purchase
                                }
                                QEntitlementRenewState.WillRenew,
                                QEntitlementRenewState.Canceled -> {
                                }
                                QEntitlementRenewState.BillingIssue -> {
                                    // Grace period: permission is active but there was a problem with the user's payment method

                                }
                                else -> {

                                }
                            }

                        }
                    }
                }

                override fun onError(error: QonversionError) {

                    Log.d(TAG, "onError in hasValidSubscription: $error")
                    hasValidSubscription = false
                }
            })

            // The flag is read as soon as checkEntitlements returns, so the result holds only what
            // the callback had already written by then.
            Log.d(TAG, "hasEntitlement: $hasValidSubscription")

            return  hasValidSubscription
        }

        fun identifyUser(email: String){
            // Set email as user ID
            Qonversion.shared.identify(email)
        }

        // The context must be an Activity because it is cast for the store's purchase flow; any
        // other Context throws ClassCastException.
        fun purchase(
            context: Context,
            product: QPurchaseModel,
            onPurchasesProduct: ()-> Unit
        ) {
            // Perform purchase with selected product
            Log.d(TAG, "purchase: calling...")
            Qonversion.shared.purchase(
                context as Activity,
                product,
                object : QonversionEntitlementsCallback{

                        override fun onError(error: QonversionError) {
                            Log.d(TAG, "purchase error: $error")

                            if (error.code == QonversionErrorCode.PurchaseCanceled)
                            {
                            }
                        }

                        override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                            // the purchase has been successfully completed, you can give user permission
                            Log.d(TAG, "onSuccess entitlements: $entitlements")
                            val permission = entitlements["premium"]
                            // onPurchasesProduct runs only for a present and active "premium"
                            // entitlement; a success without one only logs.
                            if (permission?.isActive == true) {
                                // Grant access to premium content
                                Log.d(TAG, "purchase successful")
                                onPurchasesProduct()
                            } else {
                                Log.d(TAG, "Entitlement is not found")
                            }

                        }
                    })
        }


        // Replaces the user's current subscription, described by activeQProductId, with
        // newProduct; as in purchase, the context must be an Activity or the cast throws.
        fun updatePurchase(context: Context, newProduct : QProduct,
                           activeQProductId: AppProduct,
                           onPurchasesProduct: ()-> Unit
        ) {
            Log.d(TAG, "updatePurchase: calling....")
            // The old product is built locally from the three ids held on the AppProduct.
            val product = QProduct(// Previous subscription Qonversion product id
                activeQProductId.qonversion_product_id,
                // Play Store subscription id connected to this product
                activeQProductId.google_playstore_product_id,
                // Play Store base plan id connected to this product
                activeQProductId.google_playstore_base_plan_id
            )

            // setOldProduct tells the SDK which active subscription the new purchase replaces.
            val options = QPurchaseOptions.Builder().setOldProduct(product).build()

            Qonversion.shared.updatePurchase(
                context as Activity,
                newProduct,
                options, callback =
                object : QonversionEntitlementsCallback{

                    override fun onError(error: QonversionError) {
                        Log.d(TAG, "onError: calling...")
                        Log.d(TAG, "purchase error: $error")

                        if (error.code == QonversionErrorCode.PurchaseCanceled)
                        {
                        }
                    }

                    override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                        // the purchase has been successfully completed, you can give user permission
                        Log.d(TAG, "onSuccess: calling...")
                        Log.d(TAG, "onSuccess entitlements: $entitlements")
                        val permission = entitlements["premium"]
                        // Same grant rule as purchase: onPurchasesProduct fires only when
                        // "premium" is present and active after the update.
                        if (permission?.isActive == true) {
                            // Grant access to premium content
                            Log.d(TAG, "purchase update successful")
                            onPurchasesProduct()
                        } else {
                            Log.d(TAG, "Entitlement is not found")
                        }

                    }
                })
        }

    }
}
