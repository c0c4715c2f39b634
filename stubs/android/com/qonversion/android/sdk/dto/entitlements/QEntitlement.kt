// Stand-in for com.qonversion.android.sdk.dto.entitlements (Qonversion billing SDK, not served by
// Maven Central): an entitlement such as "premium" and its renewal state.
package com.qonversion.android.sdk.dto.entitlements

enum class QEntitlementRenewState { NonRenewable, WillRenew, Canceled, BillingIssue, Unknown }

/**
 * The SDK's QEntitlement has more fields than these three.
 */
class QEntitlement(val id: String, val isActive: Boolean, val renewState: QEntitlementRenewState) {
    override fun toString() = "QEntitlement(id=$id, isActive=$isActive, renewState=$renewState)"
}
