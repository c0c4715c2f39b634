/*
 * Enumerates the keys for cached values, covering user and token data, VPN and tunnel settings,
 * app content, subscription state and the last sent FCM token.
 */
package com.galvinix.android.utils

enum class CacheKeys {
    APP_USER,
    TOKEN,
    DEVICE_UUID,
    AUTO_CONNECT,
    AUTO_SERVER_SELECT,
    SPLIT_TUNNELING_ENABLED,
    ENABLE_VPN_FOR_SELECTED_APP,
    SPLIT_TUNNELING_APPS,
    TRUSTED_NETWORK_ENABLED,
    TRUSTED_NETWORKS,
    VPN_DEBUG_INFORMATION,
    CONNECTION_FEEDBACK_ENABLED,
    COP_APP_CONTENT,
    APP_FAQ,
    COP_PRODUCT,
    SUBSCRIPTION_STATUS,
    LAST_CONNECTED_VPN_PROTOCOL,
    WG_TUNNEL_ACTIVE,
    WG_TUNNEL_CONFIG,
    WG_CONN_TIME,
    FAVORITE_SERVERS,
    SELECTED_PROTOCOL,
    LAST_SENT_FCM_TOKEN
}
