/*
 * A fixed set of four systems, and each new one needs its own display label.
 */
package com.galvinix.android.enums

/** The operating system of a connected device; displayName is shown on its card. */
enum class OSType(val displayName: String) {
    Android("Android"),
    IOS("iOS"),
    Windows("Windows"),
    Mac("Mac")
}
