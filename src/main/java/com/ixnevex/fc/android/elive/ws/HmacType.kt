package com.ixnevex.fc.android.elive.ws

/**
 * HMAC algorithms by their JCE names.
 */
enum class HmacType(val algorithm: String) {
    HMACS_HA1("HmacSHA1"),
    HMACS_HA256("HmacSHA256")
}
