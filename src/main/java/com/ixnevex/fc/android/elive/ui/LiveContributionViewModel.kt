/*
 * Fetches the contribution list for mRoomId on the IO scheduler and posts it to mContribution on
 * the main thread, where null means failure.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.utils.add

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiveContributionViewModel(application: Application) : BaseLiveViewModel(application) {

    val mContribution = MutableLiveData<List<UserInfo>>()

    var mRoomId: Long = 0

    fun getContributionList() {
        // Sends the fixed arguments 100 and 1; mRoomId must be set beforehand, or 0 is sent.
        SaasApi.getService().getContributionList(mRoomId, 100, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Missing data posts null, which the fragment shows as a failure.
                mContribution.value = it.data?.data
            }, {
                it.printStackTrace()
                // Null makes the fragment show its error view.
                mContribution.value = null
            }).add(mCompositeDisposable)
    }

}
