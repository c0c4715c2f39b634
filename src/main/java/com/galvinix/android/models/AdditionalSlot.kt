/*
 * Holds a labelled list of products and can be built from a parsed JSON element. The label is
 * copied only when it is a string, and each element of a non-empty slots array becomes an
 * AppProduct.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

@Serializable
class AdditionalSlot(
    private val TAG: String = "AdditionalSlot",
    var label: String = "",
    var slots: MutableList<AppProduct> = arrayListOf()
) {
    constructor(json: JsonElement): this() {
        try {

            val obj = json.jsonObject

            val labelObj = obj["label"]
            val slotObj = obj["slots"]

            // A missing or non-string label leaves the default empty string.
            when (labelObj) {
                is JsonPrimitive -> {
                    if (labelObj.isString) {
                        this.label = labelObj.content
                    }
                }
                else -> {}
            }

            when (slotObj) {
                is JsonArray -> {
                    // An absent or empty slots array leaves the existing list as it is.
                    if (slotObj.isNotEmpty()) {
                        this.slots.clear()

                        // If an AppProduct constructor throws partway through, the products added
                        // before it stay in the list.
                        slotObj.forEach {
                            this.slots.add(AppProduct(it))
                        }
                    }
                }
                else -> {}
            }
        } catch (e: java.lang.Exception) {
            // Any failure, such as a root that is not a JSON object, is only logged, and the
            // fields keep whatever was set so far.
            Log.d(TAG, "from json: $e")
        }
    }
}
