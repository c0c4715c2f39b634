/*
 * Builds a VPN country record from explicit values or from a JSON object holding name, flag_url,
 * country_code and a vpn_servers array. JSON parsing keeps only string-typed fields and turns each
 * array element into a GalviNixServer tagged with the country's details. Parse failures are
 * logged, leaving unset fields empty, and copy swaps in another server list.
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

// MARK: - GalviNixCountry
@Serializable
class GalviNixCountry() {

    private val TAG: String = "VPNServerCountry"

    // MARK: Public Vars

    var name: String = ""
    var flag_url: String = ""
    var country_code: String = ""
    var vpn_servers: List<GalviNixServer> = listOf()

    // MARK: Constructor
    constructor(
        name: String,
        flag_url: String,
        country_code: String,
        vpn_servers: List<GalviNixServer>,
    ) : this() {
        this.name = name
        this.flag_url = flag_url
        this.country_code = country_code
        this.vpn_servers = vpn_servers
    }

    // MARK: - Convert JsonElement to GalviNixCountry
    constructor(data: JsonElement) : this() {

        try {

            // Throws when data is not a JSON object; the catch below then leaves every field at
            // its default.
            val jsonObject = data.jsonObject
            val jsonElement_name = jsonObject["name"]
            val jsonElement_flag_url = jsonObject["flag_url"]
            val jsonElement_country_code = jsonObject["country_code"]
            val jsonElement_vpn_servers = jsonObject["vpn_servers"]

            // A missing key yields null and a number or boolean fails isString, so either case
            // keeps the empty default.
            if (jsonElement_name is JsonPrimitive && jsonElement_name.isString) {
                this.name = jsonElement_name.content
            }

            if (jsonElement_flag_url is JsonPrimitive && jsonElement_flag_url.isString) {
                this.flag_url = jsonElement_flag_url.content
            }

            if (jsonElement_country_code is JsonPrimitive && jsonElement_country_code.isString) {
                this.country_code = jsonElement_country_code.content
            }

            // Anything but a non-empty array leaves vpn_servers as an empty list.
            if (jsonElement_vpn_servers is JsonArray && jsonElement_vpn_servers.isNotEmpty()) {

                // Runs after the three scalar fields are set, so each server receives this
                // country's name, code and flag URL regardless of key order in the JSON.
                val galviNixServers = (jsonElement_vpn_servers).map {
                    GalviNixServer(it, this.name, this.country_code, this.flag_url)
                }

                val supportedVPNServers = filterSupportedVPNTypes(galviNixServers)

                this.vpn_servers = supportedVPNServers
            }

        } catch (e: Exception) {

            // Fields assigned before the failure keep their parsed values.
            Log.d(TAG,"Error parsing GalviNixCountry: ${e}")

        }

    }

    // MARK: - Filter supported VPN types
    // Every server type is currently kept; the result is a new list.
    private fun filterSupportedVPNTypes(servers: List<GalviNixServer>): List<GalviNixServer> {

        return servers.filter { true }

    }

    // MARK: - String

    override fun toString(): String {
        // Default Json omits properties still equal to their defaults, so empty fields do not
        // appear in the output.
        return Json.encodeToString(this)
    }

    // MARK: - Copy with other servers
    fun copy(vpnServers: List<GalviNixServer> = this.vpn_servers): GalviNixCountry {
        // The passed list is stored as given; the three strings are carried over from this
        // instance.
        return GalviNixCountry(name, flag_url, country_code, vpnServers)
    }

}
