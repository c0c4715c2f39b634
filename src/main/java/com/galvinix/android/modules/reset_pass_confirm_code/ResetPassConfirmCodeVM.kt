/*
 * Confirms a one-time code for an email, trades it through AuthServices for a reset token, and
 * then opens a password form that receives the email and token. The UI fills `code`.
 * confirmOtpCode rejects short input, then runs the request on an IO coroutine while toggling the
 * shared VM.loading flag. It reads the token with getTokenFromApiData and reports the outcome
 * through VM dialogs. Navigation happens only after a non-empty token is found, and it is switched
 * to the Main dispatcher.
 */
package com.galvinix.android.modules.reset_pass_confirm_code

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import com.galvinix.android.logging.AppLog
import com.galvinix.android.models.ApiData
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

class ResetPassConfirmCodeVM(val navController: NavController, val email: String): ViewModel() {

    val TAG = "ResetPassConfirmCode VM"

    var code: MutableStateFlow<String> = MutableStateFlow("")
    private val authServices = AuthServices()

    fun confirmOtpCode(isChangePassword: Boolean = false) {

        try {

            // Only codes shorter than six characters are rejected here, before any network call.
            // The length is checked before trimming, so surrounding spaces count toward the six.
            if (code.value.length  < 6) {
                VM.openDialog("Enter Full Code")
                return
            }

            // The request runs off the main thread. VM.loading is set on either side of the call
            // so the shared loading state covers only the request.
            viewModelScope.launch(Dispatchers.IO) {

                VM.loading.value  = true
                val data = authServices.getResetPasswordTokenByCode(email.trim(), code.value.trim())
                VM.loading.value  = false

                if (!data.success) {
                    VM.showFailed()
                    return@launch
                }

                // Success is shown only with a usable token; a response without one shows failure.
                val token = getTokenFromApiData(data)
                if (token.isNotEmpty()){
                    VM.showSucceed()

                    viewModelScope.launch(Dispatchers.Main){

                        if (isChangePassword){
                            AppLog.d(TAG, "confirmOtpCode: isChangePassword")
                            navController.navigate("change_password/" + email.trim() + "/" + token +"/" + isChangePassword)
                        }
                        else{
                            navController.navigate("reset_password/" + email.trim() + "/" + token)
                        }

                    }

                }
                else{
                    VM.showFailed()
                }

            }

        }

        catch (ex: Exception) {
            // Only exceptions thrown synchronously, before or during the launch, reach this
            // handler. Failures inside the coroutine body are not caught here.
            Log.d(TAG, "confirmOtpCode: ${ex}")
        }

    }

    /**
     * Returns the string value of "reset_token" in the response data. It returns "" when the field
     * is missing or not a JSON string. It also returns "" when data is not a JSON object, because
     * jsonObject throws and the catch turns that into "".
     */
    private fun getTokenFromApiData(apiData: ApiData): String{
        try{
            val field = "reset_token"
            val token = apiData.data.jsonObject[field]
            if (token is JsonPrimitive && token.isString){
                Log.d(TAG, "getTokenFromApiData: token found")
                return token.content
            }
            else return ""
        }
        catch (ex: Exception){
            Log.d(TAG, "getTokenFromApiData: ${ex}")
            return ""
        }

    }

    /**
     * Returns popBackStack's result, which is false when there is nothing to pop.
     */
    val goBack: () -> Boolean = {
        navController.popBackStack()
    }

}
