// Stand-ins for the purchase and error types of com.qonversion.android.sdk.dto (Qonversion billing
// SDK, not served by Maven Central).
package com.qonversion.android.sdk.dto

import com.qonversion.android.sdk.dto.products.QProduct

enum class QLaunchMode { SubscriptionManagement, Analytics }

class QPurchaseModel(val productId: String, val offerId: String? = null)

class QPurchaseOptions private constructor(val oldProduct: QProduct?) {
    class Builder {
        private var oldProduct: QProduct? = null
        fun setOldProduct(product: QProduct) = apply { oldProduct = product }
        fun build() = QPurchaseOptions(oldProduct)
    }
}

/**
 * Two codes only; the SDK's QonversionErrorCode has many more.
 */
enum class QonversionErrorCode { PurchaseCanceled, BillingUnavailable }

class QonversionError(val code: QonversionErrorCode, val description: String = "") {
    override fun toString() = "QonversionError(code=$code, description=$description)"
}
