/*
 * Holds a live room's gift state for observers. queryGiftList loads the gift catalogue into
 * mGiftList. sendGift posts a gift for mLiveId and publishes either the gift paired with the
 * response data, or null plus a reason in mMsg. Both requests run on the io scheduler, deliver on
 * the main thread, and hand their disposables to mCompositeDisposable.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.ixnevex.fc.android.elive.network.NetDataUtil
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.Gift
import com.ixnevex.fc.android.elive.pojo.GiftWrap
import com.ixnevex.fc.android.elive.utils.add

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiveGiftViewModel(application: Application) : BaseLiveViewModel(application) {

    /**
     * Sent with every gift, so it must be assigned before sendGift; otherwise 0 is sent.
     */
    var mLiveId: Long = 0

    val mGiftList = MutableLiveData<List<Gift>>()

    val mSendGiftRes = MutableLiveData<GiftWrap>()

    val mMsg = MutableLiveData<String>()

    /**
     * A failure only prints the stack trace, and mGiftList keeps its previous value.
     */
    fun queryGiftList() {
        val disposable = SaasApi.service.getGiftList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mGiftList.value = it.data
                }, {
                    it.printStackTrace()
                })

        disposable.add(mCompositeDisposable)
    }

    fun sendGift(gift: Gift) {
        val disposable = SaasApi.service.sendGift(gift.id, gift.giftNum, mLiveId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A delivered response whose code is not 200 is handled as a failed send.
                    if (it.code == 200) {
                        mSendGiftRes.value = GiftWrap(gift, it.data)
                    } else {
                        mMsg.value = it.message
                        // Null in mSendGiftRes marks a failed send, and mMsg carries the reason.
                        mSendGiftRes.value = null
                    }
                }, {
                    it.printStackTrace()
                    // NetDataUtil turns the thrown error into the message text.
                    mMsg.value = NetDataUtil.getMessage(it)
                    mSendGiftRes.value = null
                })

        disposable.add(mCompositeDisposable)
    }
}
