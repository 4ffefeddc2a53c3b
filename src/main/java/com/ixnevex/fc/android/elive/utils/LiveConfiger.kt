/*
 * Holds process-wide mutable labels and an init flag in one shared singleton.
 */
package com.ixnevex.fc.android.elive.utils

object LiveConfiger {
    //积分
    var integralName: String = ""
    //分贡献
    var contribeName: String = ""
    //花费
    var userSpendName: String = ""
    //收益
    var liverIncomeName: String = ""

    var mIsInit: Boolean = false
}
