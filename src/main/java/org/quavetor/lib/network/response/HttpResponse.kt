/*
 * A generic response envelope holding code, data and message, plus shared status-code constants.
 * Codes are strings, so success "200" and generic error "-1" are compared as text.
 */
package org.quavetor.lib.network.response

class HttpResponse<T> {

    var code: String? = null
    var data: T? = null
    var message: String? = null

    companion object {
        const val HTTP_OK_COED = "200"
        const val HTTP_ERROR_COED = "-1"
        const val HTTP_HAVE_NOT_NETWORK = "0x111"
        const val HTTP_REQUEST_TIMEOUT = "0x222"
        const val HTTP_RESPONSE_TIMEOUT = "0x333"
        const val HTTP_SERVER_UNVAILABLE = "0x444"
        const val HTTP_SYSTEM_EXCEPTION = "0x555"

        const val TOKEN_INVALID = "9999"

        const val RESTFUL_ERROR = 400

        /**
         * The getter always returns "data".
         */
        val dataName: String
            get() = "data"
    }
}
