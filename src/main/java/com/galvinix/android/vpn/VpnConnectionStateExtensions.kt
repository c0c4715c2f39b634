/*
 * Boolean shortcuts that test a VpnConnectionState's subtype with is; JvmName sets the Java facade
 * class name to VpnConnectionStateKt.
 */
@file:JvmName("VpnConnectionStateKt")

package com.galvinix.android.vpn

/**
 * Useful extensions for VpnConnectionState
 */
fun VpnConnectionState.isConnected(): Boolean = this is VpnConnectionState.Connected

/**
 * Only the exact subtype matches, so Error and Disconnected count as neither connected nor
 * connecting.
 */
fun VpnConnectionState.isConnecting(): Boolean = this is VpnConnectionState.Connecting

fun VpnConnectionState.isDisconnecting(): Boolean = this is VpnConnectionState.Disconnecting
