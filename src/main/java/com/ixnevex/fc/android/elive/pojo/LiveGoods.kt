/*
 * Gson model of one goods item in a room. The @Transient num is a local list position that Gson
 * skips, and cloneGoods copies it along with the server fields.
 */
package com.ixnevex.fc.android.elive.pojo

import com.google.gson.annotations.SerializedName

/**
 * 直播间商品
 */
class LiveGoods {
    @SerializedName("id")
    var id: Long? = null

    @SerializedName("goods_name")
    var goodsName: String? = null

    @SerializedName("goods_img")
    var goodsImg: String? = null

    @SerializedName("price")
    var price: String? = null

    @SerializedName("goods_external_url")
    var goodsExternalUrl: String? = null

    /** 讲解视频 */
    @SerializedName("explain_url")
    var explainUrl: String? = null

    /** 推荐顺序，大于0为推荐 */
    @SerializedName("recommend_sort")
    var recommendSort: Int? = null

    /** 1 热销 */
    @SerializedName("is_hot")
    var isHot: Int? = null

    /** 列表中的序号（本地） */
    @Transient
    var num: Int = 0

    /**
     * Builds a new LiveGoods with every field copied, num included, so the copy can be renumbered
     * or changed without touching the original's fields.
     */
    fun cloneGoods(): LiveGoods = LiveGoods().also {
        it.id = id
        it.goodsName = goodsName
        it.goodsImg = goodsImg
        it.price = price
        it.goodsExternalUrl = goodsExternalUrl
        it.explainUrl = explainUrl
        it.recommendSort = recommendSort
        it.isHot = isHot
        it.num = num
    }
}
