package com.ixnevex.fc.android.elive.ws

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs text with a key (UTF-8) by HMAC.
 */
object HmacHelper {
    /**
     * The HMAC as lower-case hex text.
     */
    @JvmStatic
    fun encryptHmacToString(type: HmacType, text: String, key: String): String {
        val mac = Mac.getInstance(type.algorithm)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), type.algorithm))
        return mac.doFinal(text.toByteArray(Charsets.UTF_8)).joinToString("") { String.format("%02x", it) }
    }
}
