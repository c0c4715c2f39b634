/*
 * Decides where to go after the splash screen, using the session cached in private shared
 * preferences. It reads the stored user JSON, token and device id, copies them into app-wide
 * variables, and checks the session with a getMe call. It goes to the dashboard on success, on a
 * network error or on a 429 reply, and to the ProtectIdentity route otherwise. Any exception while
 * doing this removes the three cached keys and sends the user to sign-in. checkIfTablet is
 * separate and only stores a device-type flag.
 */
package com.galvinix.android.modules.splash

import android.app.Application
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController

import com.galvinix.android.appUser
import com.galvinix.android.deviceUuid
import com.galvinix.android.isTablet
import com.galvinix.android.models.AppUser
import com.galvinix.android.routes.AppRoutes
import com.galvinix.android.services.AuthServices
import com.galvinix.android.services.VPNServerService
import com.galvinix.android.token
import com.galvinix.android.utils.isTablet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

class SplashVM(private val application: Application) :
    AndroidViewModel(application) {

    private val TAG = "SplashVM"

    fun init(navController: NavController) {
        // This runs on the IO dispatcher because it reads preferences and makes a network call.
        // The navigation helpers switch to Main themselves.
        viewModelScope.launch(Dispatchers.IO) {

            try {
                val applicationContext = application.applicationContext
                val sharedPref =
                    applicationContext.getSharedPreferences("PrivateSharedPreference", MODE_PRIVATE)
                // The "" default makes a missing key look the same as a stored empty value.
                val userJsonString = sharedPref.getString("APP_USER", "")
                val tokenString = sharedPref.getString("TOKEN", "")
                val deviceUuidString = sharedPref.getString("DEVICE_UUID", "")
                // All three values must be present. If any one is missing, the cache is treated as
                // empty.
                if (!userJsonString.isNullOrEmpty() && !tokenString.isNullOrEmpty() && !deviceUuidString.isNullOrEmpty()) {

                    Log.d(TAG, "Cache data found")

                    // Malformed JSON, or JSON that is not an object, throws here. The outer catch
                    // then clears the cache.
                    val userJson = Json.decodeFromString<JsonObject>(userJsonString)

                    if (userJson.isNotEmpty()) {
                        Log.d(TAG, "User data is not empty")

                        appUser = AppUser(userJson)
                        token = tokenString
                        deviceUuid = deviceUuidString

                        if (token.isNotEmpty() && deviceUuid.isNotEmpty()) {

                            Log.d(TAG, "Redirecting to dashboard")

                            // Check if the token is still valid
                            val authRepository = AuthServices()
                            val meResponse = authRepository.getMe()

                            // On network errors or rate limiting, use cached credentials and navigate to dashboard
                            val isRateLimited = meResponse.httpStatusCode == 429
                            // Only a failure that is neither a network error nor a 429 leads to
                            // sign-in. For example, a reply with status 401 and isNetworkError
                            // false goes to sign-in, while a 429 reply or an unreachable server
                            // keeps the cached session.
                            if (!meResponse.success && !meResponse.isNetworkError && !isRateLimited) {
                                // Only navigate to sign-in on authentication errors (not 429 rate limiting)
                                navigateToSignIn(navController)
                                // Returning here stops navigateToDashboard below from also being
                                // scheduled.
                                return@launch
                            } else {
                                if (meResponse.isNetworkError) {
                                    Log.d(TAG, "Network error during getMe, using cached credentials")
                                }
                                if (isRateLimited) {
                                    Log.d(TAG, "getMe rate-limited (429), using cached credentials")
                                }

                                // Pre-fetch server list in background if cache is stale
                                if (meResponse.success) {
                                    // The prefetch runs in its own coroutine, so navigation does
                                    // not wait for it. It only runs once the server has confirmed
                                    // the session, and a failure is only logged.
                                    viewModelScope.launch(Dispatchers.IO) {
                                        try {
                                            val context = application.applicationContext
                                            VPNServerService.prefetchSectionsIfStale(context)
                                        } catch (e: Exception) {
                                            Log.d(TAG, "Server prefetch failed: ${e.message}")
                                        }
                                    }
                                }
                            }

                            // Reached on success, on a network error or on a 429.
                            navigateToDashboard(navController)
                        } else {
                            Log.d(TAG, "token || deviceUuid is empty")
                            navigateToSignIn(navController)
                        }
                    } else {
                        Log.d(TAG, "user json is empty")
                        navigateToSignIn(navController)
                    }
                } else {
                    Log.d(TAG, "Cache is empty")
                    navigateToSignIn(navController)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Cache data mapping failed", e)
                // Clear corrupted cache data
                val applicationContext = application.applicationContext
                // Only these three keys are removed; other entries in the same preferences file
                // stay. apply writes to disk in the background.
                applicationContext.getSharedPreferences("PrivateSharedPreference", MODE_PRIVATE)
                    .edit()
                    .remove("APP_USER")
                    .remove("TOKEN")
                    .remove("DEVICE_UUID")
                    .apply()
                navigateToSignIn(navController)
            }
        }
    }

    private fun navigateToSignIn(navController: NavController) {
        Log.d(TAG, "navigateToSignIn")
        // Runs on Main because navigation must happen on the UI thread. The 1500 ms delay keeps
        // the splash visible for that long after the decision is made.
        viewModelScope.launch(Dispatchers.Main) {
            delay(1500)
            try {
                navController.navigate(AppRoutes.ProtectIdentity.route) {
                    // With inclusive set, the splash entry is also removed, so pressing back from
                    // the next screen does not return to it.
                    popUpTo(AppRoutes.Splash.route) {
                        inclusive = true
                    }
                }
            } catch (e: IllegalStateException) {
                // An IllegalStateException thrown by navigate is only logged, and no navigation
                // happens.
                Log.w(TAG, "navigateToSignIn: NavController not available", e)
            }
        }
    }

    private fun navigateToDashboard(navController: NavController) {
        Log.d(TAG, "navigateToConnect")
        viewModelScope.launch(Dispatchers.Main) {
            delay(1500)
            try {
                // Same delay, back-stack handling and error handling as navigateToSignIn, but the
                // target is the dashboard route.
                navController.navigate(AppRoutes.Dashboard.route) {
                    popUpTo(AppRoutes.Splash.route) {
                        inclusive = true
                    }
                }
            } catch (e: IllegalStateException) {
                Log.w(TAG, "navigateToDashboard: NavController not available", e)
            }
        }
    }

    fun checkIfTablet(context: Context) {
        // The call refers to the utility function imported from utils, and its result is assigned
        // to the app-wide isTablet variable of the same name.
        isTablet = isTablet(context)
    }
}
