// Stand-in for com.qonversion.android.sdk.Qonversion (Qonversion billing SDK, not served by Maven
// Central). A billing service stand-in: nothing is ever paid. Entitlements are empty and every
// purchase answers with a billing error, unless a test sets the outcome with setPurchaseOutcome.
package com.qonversion.android.sdk

import android.app.Activity
import com.qonversion.android.sdk.dto.QPurchaseModel
import com.qonversion.android.sdk.dto.QPurchaseOptions
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.QonversionErrorCode
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.properties.QUserPropertyKey
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback
import com.qonversion.android.sdk.listeners.QonversionProductsCallback

class Qonversion private constructor(val config: QonversionConfig) {

    companion object {
        private var instance: Qonversion? = null

        /** The instance made by initialize; using it before initialize is an error, as with the SDK. */
        val shared: Qonversion
            get() = instance ?: throw IllegalStateException("Qonversion has not been initialized")

        fun initialize(config: QonversionConfig): Qonversion = Qonversion(config).also { instance = it }
    }

    var userId: String? = null
        private set
    val userProperties = mutableMapOf<QUserPropertyKey, String>()
    private var entitlements: Map<String, QEntitlement> = emptyMap()
    private var purchaseOutcome: Map<String, QEntitlement>? = null

    /** For tests only: the entitlements the next purchase or update grants (null: unpaid again). */
    fun setPurchaseOutcome(outcome: Map<String, QEntitlement>?) {
        purchaseOutcome = outcome
    }

    fun identify(userId: String) {
        this.userId = userId
    }

    fun setUserProperty(key: QUserPropertyKey, value: String) {
        userProperties[key] = value
    }

    /**
     * Answers synchronously from memory, whereas the SDK may ask its servers first.
     */
    fun checkEntitlements(callback: QonversionEntitlementsCallback) = callback.onSuccess(entitlements)

    /** Every product the app looks up is answered with a product of that id. */
    fun products(callback: QonversionProductsCallback) = callback.onSuccess(object : HashMap<String, QProduct>() {
        override fun get(key: String): QProduct = super.get(key) ?: QProduct(key, key, null).also { put(key, it) }
    })

    /**
     * Opens no billing screen and ignores the activity and product: the callback runs before
     * purchase returns, whereas the SDK answers after Google Play's purchase flow.
     */
    fun purchase(activity: Activity, purchaseModel: QPurchaseModel, callback: QonversionEntitlementsCallback) =
        completePurchase(callback)

    fun updatePurchase(activity: Activity, product: QProduct, options: QPurchaseOptions, callback: QonversionEntitlementsCallback) =
        completePurchase(callback)

    private fun completePurchase(callback: QonversionEntitlementsCallback) {
        val outcome = purchaseOutcome
        if (outcome == null) {
            callback.onError(QonversionError(QonversionErrorCode.BillingUnavailable, "Billing is not available"))
        } else {
            entitlements = outcome
            purchaseOutcome = null
            callback.onSuccess(outcome)
        }
    }

    fun logout() {
        userId = null
        userProperties.clear()
        entitlements = emptyMap()
    }
}
