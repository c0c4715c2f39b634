package com.galvinix.android.enums

/** The name of each entry is the HTTP method CopApiClient sends. */
enum class RequestType { GET, POST }
