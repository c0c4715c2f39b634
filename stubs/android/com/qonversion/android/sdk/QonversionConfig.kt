// Stand-in for com.qonversion.android.sdk.QonversionConfig (Qonversion billing SDK, not served by
// Maven Central): the settings handed to Qonversion.initialize.
package com.qonversion.android.sdk

import android.content.Context
import com.qonversion.android.sdk.dto.QLaunchMode

class QonversionConfig private constructor(val context: Context, val projectKey: String, val launchMode: QLaunchMode) {
    /**
     * The SDK's builder also has setters, such as setEnvironment.
     */
    class Builder(private val context: Context, private val projectKey: String, private val launchMode: QLaunchMode) {
        fun build() = QonversionConfig(context.applicationContext, projectKey, launchMode)
    }
}
