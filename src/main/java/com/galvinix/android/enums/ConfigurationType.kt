/*
 * The two VPN protocols that a server configuration can be built for.
 */
package com.galvinix.android.enums

enum class ConfigurationType { OPENVPN, WIREGUARD }
