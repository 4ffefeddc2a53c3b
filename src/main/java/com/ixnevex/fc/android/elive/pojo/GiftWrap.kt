/*
 * Pairs a gift with a SendGift record, and either one may be null.
 */
package com.ixnevex.fc.android.elive.pojo

data class GiftWrap(
        val gift: Gift?, val sendGift: SendGift?
)
