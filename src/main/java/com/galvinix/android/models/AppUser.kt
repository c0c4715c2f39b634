/*
 * Builds a user model from a JSON object by hand, copying each known key only when its JSON type
 * matches and otherwise keeping the field's default. Because the class is also @Serializable,
 * kotlinx serialization can map it directly using the SerialName keys, and the empty constructor
 * gives a user with all defaults. Mapping runs in one try block, so an exception keeps whatever
 * fields were already set.
 */
package com.galvinix.android.models

import android.util.Log
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

@Serializable
class AppUser {
    private val TAG = "AppUser"
    var id = 0
    var name = ""
    var email = ""
    var photo = ""
    @SerialName("sso_used") var ssoUsed = ""
    @SerialName("sso_type") var ssoType = ""
    var roles: MutableList<UserRole> = mutableListOf()

    constructor()
    constructor(data: JsonElement){
        // data.jsonObject throws when the element is not a JSON object, for example an array, and
        // the catch then leaves every field at its default.
        try{
            val dataGuard = data.jsonObject
            val idProp = dataGuard["id"]
            val nameProp = dataGuard["name"]
            val emailProp = dataGuard["email"]
            val photoProp = dataGuard["photo"]
            val ssoUsedProp = dataGuard["sso_used"]
            val ssoTypeProp = dataGuard["sso_type"]
            val rolesProp = dataGuard["roles"]


            // Only a non-string primitive is read, so "5" keeps 0. A value of 5.5, or JSON null,
            // gives intOrNull null and so 0.
            if (idProp is JsonPrimitive && !idProp.isString) id = idProp.intOrNull?: 0
            if (nameProp is JsonPrimitive && nameProp.isString) name = nameProp.content
            if (emailProp is JsonPrimitive && emailProp.isString) email = emailProp.content
            if (photoProp is JsonPrimitive && photoProp.isString) photo = photoProp.content
            if (ssoUsedProp is JsonPrimitive && ssoUsedProp.isString) ssoUsed = ssoUsedProp.content
            if (ssoTypeProp is JsonPrimitive && ssoTypeProp.isString) ssoType = ssoTypeProp.content


            // Roles are appended in array order. If one UserRole construction throws, the roles
            // added before it stay in the list.
            if(rolesProp is JsonArray){
                for (role in rolesProp){
                    roles.add(UserRole(role))
                }
            }

        }
        catch (e:Exception){
            Log.d(TAG,"json mapping failed: ${e.message}")
        }
    }
}
