/*
 * Regex checks for mobile, fixed-line and email strings, phone-number masking, and an MD5 digest
 * of the UTF-8 bytes as 32 uppercase hex characters.
 */
package org.quavetor.lib.utils.extends_

import android.text.TextUtils
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.regex.Pattern


/**
 * Matches a 1 followed by exactly ten digits, and Pattern.matches requires the whole string to
 * match.
 */
private const val CELL_PHONE_REGEX = "(1)[0-9]{10}$"
private const val MAIL_REGEX = "([_A-Za-z0-9-]+)(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})"

/**
 * 是否为正确的手机号码
 */
fun String?.isPhone(): Boolean {
    return if (TextUtils.isEmpty(this)) false
    else Pattern.matches(CELL_PHONE_REGEX, this!!)
}

/**
 * 隐藏手机号中间四位或末尾四位
 */
fun String?.toSecretPhone(): String? {
    // Null or empty strings, and strings of four characters or fewer, come back unchanged.
    if (!TextUtils.isEmpty(this) && this!!.length > 4) {
        if (this.isPhone()) {
            // For example, 13812345678 keeps 138 and 5678, giving 138****5678.
            val str1 = this.substring(0, 3)
            val str2 = this.substring(7)
            return "$str1****$str2"
        } else {
            // Other text keeps all but its last four characters, so abcdef becomes ab****.
            val str1 = this.substring(0, this.length - 4)
            return "$str1****"
        }
    }

    return this
}

private const val REGEX_FIXED_PHONE = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$"

/**
 * 是否为正确的固定电话
 */
fun String.isFixedPhone(): Boolean {
    return if (TextUtils.isEmpty(this)) false
    else Pattern.matches(REGEX_FIXED_PHONE, this)
}

/**
 * 是否为正确的邮箱
 */
fun String.isEmail(): Boolean {
    return if (TextUtils.isEmpty(this)) false
    else Pattern.matches(MAIL_REGEX, this)
}


fun String.toMd5(): String {
    try {
        val md = MessageDigest.getInstance("MD5")
        val result = md.digest(this.toByteArray(Charset.forName("utf-8")))
        return toHex(result)
    } catch (e: Exception) {
        throw RuntimeException(e)
    }

}

private fun toHex(bytes: ByteArray): String {
    val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
    val ret = StringBuilder(bytes.size * 2)
    bytes.indices.forEach { i ->
        ret.append(HEX_DIGITS[bytes[i].toInt() shr 4 and 0x0f])
        ret.append(HEX_DIGITS[bytes[i].toInt() and 0x0f])
    }
    return ret.toString()
}
