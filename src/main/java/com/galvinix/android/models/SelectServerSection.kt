/*
 * Models a named section of countries that can be built from values or from a JSON element, turned
 * back into JSON text by toString, and copied with or without a new country list.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

@Serializable
class SelectServerSection() {
    private val TAG: String = "SelectServerSection Model"
    var name: String = ""
    var countries: List<GalviNixCountry> = listOf()

    constructor (name: String, countries: List<GalviNixCountry>) : this() {
        this.name = name
        this.countries = countries
    }

    /**
     * Missing fields, fields of the wrong type and an empty countries array keep the defaults. Any
     * exception, such as data not being a JSON object, is only logged, so a partly filled section
     * may be returned.
     */
    constructor (data: JsonElement) : this() {
        try {
            val obj = data.jsonObject;

            val countries_element = obj["countries"];
            val name_element = obj["name"];

            if (name_element is JsonPrimitive && name_element.isString) {
                name = name_element.content
            }

            // Map GalviNixCountry objects
            if (countries_element is JsonArray && countries_element.isNotEmpty()) {
                countries = countries_element.map { country -> GalviNixCountry(country) };
            }
        } catch (e: Exception) {
            Log.d( TAG, e.toString())
        }
    }

    override fun toString(): String {
        // Encodes with the default Json configuration, which requires GalviNixCountry to be
        // serializable as well.
        return Json.encodeToString(this);
    }

    /**
     * The copy shares the same countries list object rather than duplicating it.
     */
    fun copy(): SelectServerSection {
        return SelectServerSection(
            name = this.name,
            countries = this.countries
        )
    }

    fun copy(countries: List<GalviNixCountry>): SelectServerSection {
        return SelectServerSection(
            name = this.name,
            countries = countries
        )
    }

}
