/*
 * ConnectVM's shared vpnState starts at NOPROCESS and sets GET_CONFIG and DISCONNECTED directly.
 * Only CONNECTED keeps its one-second duration ticker running.
 */
package com.galvinix.android.enums

/**
 * The connection states the connect screen shows. The names are the tunnel's state strings
 * (ReceiverUpdate matches them by name); SHOW_LOADER is the app's own "connecting" state.
 * NOPROCESS, the first entry, is the state before any tunnel has run.
 */
enum class VPNState {
    NOPROCESS,
    VPN_GENERATE_CONFIG,
    RESOLVE,
    WAIT,
    AUTH,
    GET_CONFIG,
    ASSIGN_IP,
    CONNECTED,
    RECONNECTING,
    CONNECTRETRY,
    EXITING,
    AUTH_FAILED,
    NONETWORK,
    DISCONNECTED,
    SHOW_LOADER
}
