/*
 * Pairs a ConfigurationType with its configuration text, and toString gives the serializer's JSON
 * form instead of the default object description.
 */
package com.galvinix.android.models

import com.galvinix.android.enums.ConfigurationType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
class GalviNixConfiguration(
    var type: ConfigurationType,
    var configuration: String
) {
    override fun toString(): String {
        return Json.encodeToString(serializer(), this).toString()
    }
}
