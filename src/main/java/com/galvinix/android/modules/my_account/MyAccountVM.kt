/*
 * Runs two account actions on the IO dispatcher in viewModelScope: requesting a password-change
 * code by email, then opening the confirmation screen, and redeeming the subscription code held in
 * the code flow. Each sets the shared VM.loading flag before its service call and clears it
 * afterwards, including when an exception is caught. Results are reported through VM.showSucceed
 * and VM.showFailed.
 */
package com.galvinix.android.modules.my_account

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.galvinix.android.modules.VM
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.SubscriptionService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MyAccountVM:ViewModel() {
    private val TAG="MyAccountVM"
    /**
     * Holds the redeem code text, which applyCode reads and clears after a successful redemption.
     */
    val code=MutableStateFlow("")
    private val subscriptionService= SubscriptionService();
    private val authServices= AuthServices();
    fun changePassword(navController: NavController,email:String){
        viewModelScope.launch (Dispatchers.IO){
            try {
                VM.loading.value=true;
                val data=authServices.forgotPassword(email,true);
                VM.loading.value=false;
                if(data.success){
                    VM.showSucceed();
                }else{
                    VM.showFailed();
                    // Leaves the coroutine so the confirmation screen is opened only after a
                    // successful request.
                    return@launch
                }
                // Navigation is launched on the main dispatcher because this coroutine runs on IO.
                viewModelScope.launch(Dispatchers.Main) {
                    navController.navigate("change_pass_confirm_code/$email/true")
                }
            }catch (e:Exception){ VM.loading.value=false; Log.d(TAG,"forgotPassword: $e")}
        }
    }
    fun applyCode(){
        // Whitespace-only input such as "   " trims to empty and shows a dialog without calling
        // the service.
        if (code.value.trim().isEmpty()){
            VM.openDialog("Enter your code");
        }else{
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    VM.loading.value=true;
                    // The trimmed text is sent, so " AB12 " is redeemed as "AB12".
                    val data=subscriptionService.applyRedeemCode(code.value.trim());
                    VM.loading.value=false;
                    if(data.success){
                        // Clearing only on success keeps a rejected code in place for editing.
                        code.value="";
                        VM.showSucceed();
                    }else{
                        VM.showFailed();
                    }
                }catch (e:Exception){
                    VM.loading.value=false;
                    Log.d(TAG,"applyCode: $e");
                    VM.showFailed();
                }
            }
        }
    }
}
