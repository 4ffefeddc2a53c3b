/*
 * Loads profiles for a streamer, another user and the current user through SaasApi, running each
 * request on the IO scheduler and posting results to LiveData on the main thread. The id from the
 * last loaded streamer or user profile is kept so that report() can target it. Follow changes are
 * reported as a Boolean.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Application
import android.arch.lifecycle.MutableLiveData

import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.utils.add

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InfoViewModel(application: Application) : BaseLiveViewModel(application) {

    val mLiverInfo = MutableLiveData<UserInfo>()
    val mUserInfo = MutableLiveData<UserInfo>()
    val mMsg = MutableLiveData<String>()
    val mMyInfo = MutableLiveData<UserInfo>()

    val mFollowSucceed = MutableLiveData<Boolean>()

    /**
     * Set by whichever of getLiverInfo or getUserInfo succeeded last, or 0 when the response has
     * no data; report() sends this id, so it stays 0 until a profile has loaded.
     */
    private var mInfoUserId: Long = 0
    var mMatrixId: Long = 0
    var mLiverHead: String? = null
    var mLiverName: String? = null
    var mUserId: Long = 0

    fun getLiverInfo(matrixId: Long) {
        SaasApi.getService().getLiverInfo(matrixId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mLiverInfo.value = it.data
                mInfoUserId = it.data?.id ?: 0
            }, {
                it.printStackTrace()
                // Posting null lets observers see a failed streamer lookup, while getUserInfo only
                // logs its failure and leaves mUserInfo unchanged.
                mLiverInfo.value = null
            }).add(mCompositeDisposable)
    }

    fun getUserInfo(userId: Long) {
        SaasApi.getService().getUserInfo(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mUserInfo.value = it.data
                mInfoUserId = it.data?.id ?: 0
            }, {
                it.printStackTrace()
            }).add(mCompositeDisposable)
    }

    fun report() {
        SaasApi.getService().report(mInfoUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only success posts a message; a failure is just logged.
                mMsg.value = "举报成功"
            }, {
                it.printStackTrace()
            }).add(mCompositeDisposable)
    }

    fun getMyInfo() {
        SaasApi.getService().getMyInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mMyInfo.value = it.data
            }, {
                it.printStackTrace()
            }).add(mCompositeDisposable)
    }

    fun follow(matrixId: Long) {
        followDis(matrixId, 1)
    }

    fun disFollow(matrixId: Long) {
        followDis(matrixId, 0)
    }

    /**
     * Shared by follow (status 1) and disFollow (status 0). The result is true only when the
     * response code is exactly 200, so a response with code 500 posts false, as does any transport
     * error.
     */
    private fun followDis(matrixId: Long, status: Int) {
        SaasApi.getService().follow(matrixId, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mFollowSucceed.value = it.code == 200
            }, {
                it.printStackTrace()
                mFollowSucceed.value = false
            }).add(mCompositeDisposable)
    }

}
