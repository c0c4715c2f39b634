/*
 * Loads static app content and the installed version name, and sends an entered email to a
 * newsletter subscription service. The version name is read once at construction and exposed as a
 * read-only flow. Subscribing checks the email, then on an IO coroutine sets the shared VM loading
 * flag, calls the service and reports through VM's success or failure helpers, which hold their
 * state for two seconds.
 */
package com.galvinix.android.modules.about_us

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.galvinix.android.models.CopAppContent
import com.galvinix.android.modules.VM
import com.galvinix.android.services.AppContentService
import com.galvinix.android.services.SubscriptionService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AboutUsVM(application: Application) : AndroidViewModel(application) {
    private val TAG = "AboutUsVM"
    /**
     * Read synchronously while the view model is being constructed.
     */
    val appContent: CopAppContent =
        AppContentService()
            .getCopAppContent(
            application.applicationContext
        )

    val email = MutableStateFlow("")

    private val subscriptionService = SubscriptionService()

    private val _appVersionCode = MutableStateFlow<String?>(null)
    val appVersionCode: StateFlow<String?> = _appVersionCode

    private val isUpdateAvailable = MutableStateFlow(false)

    init {
        fetchCurrentAppVersion()
    }

    private fun fetchCurrentAppVersion() {
        viewModelScope.launch {
            // The flow stays null both before this runs and when the package lookup fails.
            _appVersionCode.value = readAppVersionName()
        }
    }

    private fun readAppVersionName(): String? {
        return try {
            val packageManager = getApplication<Application>().packageManager
            val packageName = getApplication<Application>().packageName
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Error fetching app version: ${e.message}", e)
            null
        }
    }

    fun subscribeToNewsletter () {
        // Whitespace-only input counts as empty: "  " trims to "", so the dialog opens and no
        // request is made.
        if (email.value.trim() == "") {
            VM.openDialog("Enter your email")
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    VM.loading.value = true
                    val data = subscriptionService.subscribeToNewsletter(email.value.trim())
                    // Loading is cleared before reporting, because showSucceed and showFailed
                    // suspend for two seconds.
                    VM.loading.value = false
                    email.value = ""
                    if (data.success) {
                        VM.showSucceed("Subscribed Successful")
                    } else {
                        VM.showFailed("Subscription Failed")
                    }

                }catch (e: Exception) {
                    // If the service throws, the email field is left as typed, since its reset
                    // above is skipped.
                    VM.loading.value = false
                    Log.e(TAG, "subscribeToNewsletter: $e")
                    VM.showFailed()
                }
            }
        }
    }
}
