/*
 * Holds one gift event: the sender's id, name and portrait, the gift image, and a count that
 * defaults to one.
 */
package com.ixnevex.fc.android.elive.view.gift

class GiftEntity {

    /** 赠送礼物的用户id */
    var fromUserId: Long? = null
    /** 携带的礼物数 */
    var num = 1

    var formUserPortrait: String? = null
    var formUserName: String? = null
    var giftImg: String? = null

}
