package org.quavetor.lib.network.response

/**
 * 请求失败：业务码或网络错误码（见 HttpResponse 的常量）及提示信息
 */
class ErrorResponse(val code: String?, message: String?) : Exception(message)
