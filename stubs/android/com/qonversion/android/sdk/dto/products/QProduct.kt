// Stand-in for com.qonversion.android.sdk.dto.products.QProduct (Qonversion billing SDK, not
// served by Maven Central): a product with its Qonversion id, store id and Play base plan id.
package com.qonversion.android.sdk.dto.products

import com.qonversion.android.sdk.dto.QPurchaseModel

/**
 * The SDK's QProduct also carries its type and prices.
 */
class QProduct(val qonversionID: String, val storeID: String?, val basePlanID: String?) {
    fun toPurchaseModel() = QPurchaseModel(qonversionID)

    override fun toString() = "QProduct(qonversionID=$qonversionID, storeID=$storeID, basePlanID=$basePlanID)"
}
