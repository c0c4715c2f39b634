/*
 * Represents one server entry with its name, address, speed score, coordinates, lock flag, config
 * id and protocol list. It can be built empty, from explicit values, or from a JSON object plus
 * country details that the caller supplies. The JSON constructor reads each field loosely and
 * falls back to defaults. toString renders the whole object as JSON through kotlinx.serialization,
 * and copy makes a separate instance that does not share its list.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class GalviNixServer {
	private val TAG = "GalviNixServer"
	var id: Int = 0
	var name: String = ""
	var speed_score: Int = 0
	var ip_address: String = ""
	var countryName: String = ""
	var countryCode: String = ""
	var flag_url: String = ""
	var lat: Double = 0.0
	var long: Double = 0.0
	var is_locked: Boolean = false
	var config_id: String = ""
	var recommended_protocol: String = ""
	var vpn_type: MutableList<String> = mutableListOf<String>()

	/**
	 * Leaves every field at its declared default; copy and the JSON constructor both start from
	 * it.
	 */
	constructor() : super() {}

	constructor(
		id: Int,
		name: String,
		speed_score: Int,
		ip_address: String,
		countryName: String,
		countryCode: String,
		flag_url: String,
		lat: Double,
		long: Double,
		is_locked: Boolean,
		config_id: String,
		recommended_protocol: String,
		vpn_type: MutableList<String>
	) : super() {
		this.id = id
		this.name = name
		this.speed_score = speed_score
		this.ip_address = ip_address
		this.countryName = countryName
		this.countryCode = countryCode
		this.flag_url = flag_url
		this.lat = lat
		this.long = long
		this.is_locked = is_locked
		this.config_id = config_id
		this.recommended_protocol = recommended_protocol
		this.vpn_type = vpn_type
	}

	/**
	 * Country fields are set before the try, so they survive a parse failure. If a step throws,
	 * for example because data is not an object, the fields read so far stay set and the rest keep
	 * their defaults.
	 */
	constructor(data: JsonElement, countryName: String, countryCode: String, flag_url: String) : this() {
		this.countryName = countryName
    	this.countryCode = countryCode
		this.flag_url = flag_url
		try {
            val jsonObject = data.jsonObject
            // A missing key or non-integer content such as "abc" both give 0.
            id = jsonObject["id"]?.jsonPrimitive?.intOrNull ?: 0
    		name = jsonObject["name"]?.jsonPrimitive?.contentOrNull ?: ""
    		speed_score = jsonObject["speed_score"]?.jsonPrimitive?.intOrNull ?: 0
    		ip_address = jsonObject["ip_address"]?.jsonPrimitive?.contentOrNull ?: ""
    		// A missing or non-numeric coordinate becomes 1.1 here, unlike the 0.0 default of the
    		// empty constructor.
    		lat = jsonObject["lat"]?.jsonPrimitive?.doubleOrNull ?: 1.1
    		long = jsonObject["long"]?.jsonPrimitive?.doubleOrNull ?: 1.1
    		is_locked = jsonObject["is_locked"]?.jsonPrimitive?.booleanOrNull ?: false
    		config_id = jsonObject["config_id"]?.jsonPrimitive?.contentOrNull ?: ""
    		// Reads the JSON key "recommended_vpn" rather than a key matching the property name.
    		recommended_protocol = jsonObject["recommended_vpn"]?.jsonPrimitive?.contentOrNull ?: ""
    		// A non-array value throws into the catch and leaves the list empty. JSON null
    		// elements are dropped, so ["a", null] gives ["a"].
    		vpn_type = jsonObject["vpn_type"]?.jsonArray?.mapNotNull { it.jsonPrimitive.contentOrNull }?.toMutableList() ?: mutableListOf<String>()
        } catch (x: Exception) {
            Log.d(TAG,"Error parsing GalviNixServer: " + x)
        }
	}

    override fun toString(): String {
        // Any string concatenation or log of this object therefore emits its full JSON form.
        return Json.encodeToString<GalviNixServer>(this)
    }

    fun copy(): GalviNixServer {
        val result = GalviNixServer()
        result.id = this.id
        result.name = this.name
        result.speed_score = this.speed_score
        result.ip_address = this.ip_address
        result.countryName = this.countryName
        result.countryCode = this.countryCode
        result.flag_url = this.flag_url
        result.lat = this.lat
        result.long = this.long
        result.is_locked = this.is_locked
        result.config_id = this.config_id
        result.recommended_protocol = this.recommended_protocol
        // Builds a new list so that editing the copy's protocols leaves the original untouched.
        result.vpn_type = this.vpn_type.toMutableList()
        return result
    }
}
