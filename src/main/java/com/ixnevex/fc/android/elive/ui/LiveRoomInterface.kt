/*
 * Defines the calls the live room activity exposes to its fragments. LiveInfoFragment and
 * LiveMoreFragment cast their activity to it, and skip the call when the cast fails.
 */
package com.ixnevex.fc.android.elive.ui

import android.support.v4.app.Fragment
import com.ixnevex.fc.android.elive.pojo.GiftWrap
import com.ixnevex.fc.android.elive.pojo.LiveState
import com.ixnevex.fc.android.elive.pojo.LiveStream
import com.ixnevex.fc.android.elive.pojo.RoomDetails

interface LiveRoomInterface {

    fun showAll()

    fun hideAll()

    fun updateLiveState(state: LiveState?)

    fun switchCameraPosition(liveStream: LiveStream?)

    fun switchExplanation(url: String?)

    fun onBuyNow()

    fun followTrigger()

    fun sendGift(gift: GiftWrap)

    fun showTips(tips: String?)

    fun showSvga(svga: String?)

    fun backPlayUrl()

    fun startFragment(fragment: Fragment)

    fun enterRtcRoom(roomToken: String)

    fun exitRtcRoom()

    fun onRTCShowComplete()

    /**
     * Can be null. LiveMoreFragment then skips sharing.
     */
    fun getRoomDetails(): RoomDetails?

    fun haveImgTxtFunction(): Boolean

    fun refreshImgTxt()

    fun haveIntroFunction(): Boolean

    fun showCameraPosition()
}
