/*
 * Header row of a live room goods list, whose type is TYPE_HOT or TYPE_NORMAL.
 */
package com.ixnevex.fc.android.elive.pojo

/**
 * 直播间商品列表标题信息
 * */
class LiveGoodsTitle(val type: Int) {
    companion object {
        const val TYPE_HOT = 1//热销商品
        const val TYPE_NORMAL = 2//普通商品
    }
}
