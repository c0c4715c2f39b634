// Stand-in for com.qonversion.android.sdk.dto.properties.QUserPropertyKey (Qonversion billing SDK,
// not served by Maven Central).
package com.qonversion.android.sdk.dto.properties

/**
 * Two of the SDK's keys only.
 */
enum class QUserPropertyKey { Email, CustomUserId }
