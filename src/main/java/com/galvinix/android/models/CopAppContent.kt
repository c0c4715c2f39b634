/*
 * Holds the app's link and text settings, each with a built-in default. The JsonElement
 * constructor replaces a default only when the server object has a string under the matching
 * snake_case key. toString turns the object back into JSON through kotlinx.serialization.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

@Serializable
class CopAppContent {

    /**
     * Log tag for the debug line written when the JSON constructor fails.
     */
    private val TAG: String = "CopAppUrl"

    /**
     * Every property below keeps its initial value unless the JsonElement constructor finds a JSON
     * string for its key.
     */
    var customerSupportUrl: String = "https://acme.example/contact-us/"
    var homePageUrl: String = "https://acme.example"
    var instagramUrl: String = "https://www.instagram.com/acme/"
    var facebookUrl: String = "https://www.facebook.com/AcmeInc/"
    var twitterUrl: String = "https://x.com/Acme"
    var linkedInUrl: String = "https://www.linkedin.com/company/acme/"
    var youtubeUrl: String = "https://www.youtube.com/@Acme"
    var refundPolicy: String = "https://www.google.com"
    var termsOfServices: String = "https://www.google.com"
    var privacyPolicy: String = "https://www.google.com"
    var playStore: String = "https://play.google.com/store/apps"
    var appStore: String = "https://apps.apple.com/us/app/facebook"
    var appDetails: String =
        "Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua. At vero eos et accusam et justo duo dolores et ea rebum. Stet clita kasd gubergren, no sea"
    var refundPolicyText: String = "Your subscription (1-month, 3-month, 6-month, or 1-year) will automatically renew at the end of each billing cycle unless you cancel at least 24 hours before it expires. If not canceled in time, it will renew automatically. You can manage or cancel your subscription anytime through your Google Play Store Account Settings."
    var appVersion: String = "0.0.0"

    /**
     * Leaves every property at its initial value.
     */
    constructor()

    /**
     * Any failure leaves the remaining properties at their initial values instead of throwing. For
     * example, if data is not a JSON object, jsonObject throws, the catch logs it, and every
     * property keeps its initial value.
     */
    constructor(data: JsonElement) {
        try {
            val dataObj = data.jsonObject

            // A missing key gives null here, and the type checks below then skip it.
            val customerSupportUrl = dataObj["customer_support_url"]
            val homePageUrl = dataObj["home_page_url"]
            val instagramUrl = dataObj["instagram_url"]
            val facebookUrl = dataObj["facebook_url"]
            val twitterUrl = dataObj["twitter_url"]
            val linkedInUrl = dataObj["linkedin_url"]
            val youtubeUrl = dataObj["youtube_url"]
            val refundPolicy = dataObj["refund_policy_url"]
            val termsOfServices = dataObj["terms_and_condition_url"]
            val privacyPolicy = dataObj["privacy_policy_url"]
            val playStore = dataObj["playstore_url"]
            val appStore = dataObj["app_store_url"]
            val appDetails = dataObj["about_us_description"]
            // The version is copied only when it is a JSON string. For example, "2.1.0" is taken,
            // but the bare number 2.1 keeps "0.0.0".
            val appVersion = dataObj["android_app_version"]

            // JSON null is a JsonPrimitive whose isString is false. So explicit nulls, numbers and
            // booleans all keep the default, just as a missing key does.
            if(customerSupportUrl is JsonPrimitive && customerSupportUrl.isString){
                this.customerSupportUrl = customerSupportUrl.content
            }
            if(homePageUrl is JsonPrimitive && homePageUrl.isString){
                this.homePageUrl = homePageUrl.content
            }
            if(instagramUrl is JsonPrimitive && instagramUrl.isString){
                this.instagramUrl = instagramUrl.content
            }
            if(facebookUrl is JsonPrimitive && facebookUrl.isString){
                this.facebookUrl = facebookUrl.content
            }
            if(twitterUrl is JsonPrimitive && twitterUrl.isString){
                this.twitterUrl = twitterUrl.content
            }
            if(linkedInUrl is JsonPrimitive && linkedInUrl.isString){
                this.linkedInUrl = linkedInUrl.content
            }
            if(youtubeUrl is JsonPrimitive && youtubeUrl.isString){
                this.youtubeUrl = youtubeUrl.content
            }
            if(refundPolicy is JsonPrimitive && refundPolicy.isString){
                this.refundPolicy = refundPolicy.content
            }
            if(termsOfServices is JsonPrimitive && termsOfServices.isString){
                this.termsOfServices = termsOfServices.content
            }
            if(privacyPolicy is JsonPrimitive && privacyPolicy.isString){
                this.privacyPolicy = privacyPolicy.content
            }
            if(playStore is JsonPrimitive && playStore.isString){
                this.playStore = playStore.content
            }
            if(appStore is JsonPrimitive && appStore.isString){
                this.appStore = appStore.content
            }
            if(appDetails is JsonPrimitive && appDetails.isString){
                this.appDetails = appDetails.content
            }
            if(appVersion is JsonPrimitive && appVersion.isString){
                this.appVersion = appVersion.content
            }

        } catch (e: Exception) {
            // Logged at debug level only, so callers cannot tell a failed parse from a payload
            // that simply matched the defaults.
            Log.d(TAG, "from json: $e")
        }
    }

    /**
     * The generated serializer writes the camelCase property names, not the snake_case keys the
     * JsonElement constructor reads, so this output cannot be fed back into that constructor. The
     * default Json configuration does not encode defaults, so a property still equal to its
     * initial value is left out of the output.
     */
    override fun toString(): String {
        return Json.encodeToString(this)
    }
}
