/*
 * Holds shared paging defaults and common request parameter keys; each value is publicly readable
 * but can only be reassigned inside this object.
 */
package org.quavetor.lib.constant

/**
 * 定义业务常量对象
 */
object CommConstants {

    /**
     * 分页参数
     */
    var PAGE_START = 1
        private set
    var PAGE_SIZE = 20
        private set

    /******************************************************通用请求传参常量*********************************************** */

    /**
     * 通用参数, 无修饰
     */
    var PARAM_ID = "id"
        private set
    var PARAM_OBJ = "obj"
        private set
    var PARAM_TITLE = "title"
        private set
    var PARAM_NAME = "name"
        private set
}
