/*
 * Drives one live-room screen: it fetches room details, derives a not-started, live or ended
 * status from the room's start and end times, and re-checks that status every second through a
 * Handler message loop. If SaasApi is not set up yet, loadConfig first fetches the cloud config,
 * initialises SaasApi and then requests the room. It also pages in a list of rooms that
 * canSlideTo, prepareSimpleLiveRoom and slideComplete walk through by mRoomIndex. Switching rooms
 * goes through toOtherRoom, which stops the timer and players before loadConfig runs again, and
 * each Rx subscription is added to mCompositeDisposable.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.net.http.HttpResponseCache
import android.os.Handler
import android.text.TextUtils
import com.opensource.svgaplayer.SVGACache
import com.opensource.svgaplayer.SVGAParser
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.ixnevex.fc.android.elive.network.Api
import com.ixnevex.fc.android.elive.network.DataException
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.RoomDetails
import com.ixnevex.fc.android.elive.pojo.LiveRoom
import com.ixnevex.fc.android.elive.pojo.LiveState
import com.ixnevex.fc.android.elive.pojo.SimpleLiveRoom
import com.ixnevex.fc.android.elive.pojo.TResp
import com.ixnevex.fc.android.elive.utils.LiveConfiger
import com.ixnevex.fc.android.elive.utils.add
import com.ixnevex.fc.android.elive.view.gallery.Direction
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class LiveRoomViewModel(application: Application) : BaseLiveViewModel(application) {

    companion object {
        /**
         * Message id and period of the status timer: updateLiveStatus posts this message 1000 ms
         * ahead, and the handler answers it by calling updateLiveStatus again.
         */
        private const val WHAT_UPDATE_LIVE_STATUS = 1
        private const val TIME_UPDATE_LIVE_STATUS = 1000L

        /**
         * Rooms requested per page of the slide list.
         */
        private const val LIST_PAGE_SIZE = 10
    }


    /**
     * 直播间信息
     */
    val mRoomDetails = MutableLiveData<RoomDetails>()


    /**
     * 推荐的直播间列表
     */
    val mRecommendRoomList = MutableLiveData<List<LiveRoom>>()


    /**
     * 上一次直播的状态
     */
    var mCurrentStatus : Int? = null

    /**
     * 直播状态变化的通知
     */
    val mLiveStatus = MutableLiveData<Int>()





    /**
     * SVGA 特效是否初始化完成
     */
    private var mSvgaInited = false


    /**
     * 所属明细的ID
     */
    var mPlateLiveId : Long? = null
        set(value) {
            // A zero id is stored as null, so querySlideList receives null rather than 0.
            field = if (value == 0L) null else value
        }

    /**
     * 所属平台的ID
     */
    var mPlateId : Long? = null
        set(value) {
            field = if (value == 0L) null else value
        }



    /**
     * 直播间所在壳中的索引
     */
    private var mRoomIndex = 0


    /**
     * 列表的分页
     */
    private var mListPage = 1


    /**
     * 直播间列表
     */
    private val mLiveRoomList by lazy { ArrayList<SimpleLiveRoom>() }

    /**
     * 直播间ID
     */
    var mRoomId: Long = 0

    /**
     * 直播间介绍文本
     */
    var mIntro: String? = null


    /**
     * 是否有直播间简介（0，否 1，有）
     */
    var mHaveIntro: Boolean = false


    /**
     * 介绍或者自定义解析内容
     */
    var mHaveImgTxt: Boolean = false


    /**
     * 是否有推荐的直播间列表
     */
    var mHaveRecommend: Boolean = false


    /**
     * 直播间列表是否加载完成
     */
    private var mLoadComplete = false

    /**
     * 直播间列表是否正在加载
     */
    private var mListLoading = false


    /**
     * 用于秒计时
     */
    private val mHandler = Handler(Handler.Callback {
        // The handler runs on the looper of the thread that builds the view model; returning true
        // marks the message as handled.
        when(it.what){
            WHAT_UPDATE_LIVE_STATUS->updateLiveStatus()
        }
        true
    })


    /**
     * 直播间开始时间
     */
    var mStartTime = 0L



    /**
     * 直播间结束时间
     */
    var mEndTime = 0L

    /**
     * 当前用户是否已经连入音频
     */
    var mInRtc = false

    init {
        // SVGA and the HTTP response cache are set up when the view model is built, before any
        // room loads.
        initSVGAPlayerIfNecessary()
    }

    /**
     * Peeks at the neighbouring room without moving mRoomIndex; for example, index 0 with Prev
     * gives -1 and returns null.
     */
    internal fun prepareSimpleLiveRoom(direction: Direction): SimpleLiveRoom? {
        var index = mRoomIndex
        when (direction) {
            Direction.Next -> index++
            Direction.Prev -> index--
            else -> return null
        }
        return if (index >= 0 && index < mLiveRoomList.size) mLiveRoomList[index] else null
    }

    internal fun loadConfig() {
        // Pending ticks are cancelled and both times zeroed first, so the previous room's times
        // cannot decide the new room's status.
        mHandler.removeMessages(WHAT_UPDATE_LIVE_STATUS)
        mStartTime = 0L
        mEndTime = 0L
        val ob = if (!SaasApi.isInitialize()) {
            // getAppConfig starts the list and the name config inside its flatMap, because neither
            // can run before SaasApi is initialised.
            getAppConfig()
        } else {
            loadFirstList()
            SaasApi.getService().getRoomDetails(mRoomId)
        }
        ob.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ tResp ->
                if (tResp.data != null) {
                    val details = tResp.data
                    try {
                        // If the start time fails to parse, the end time is not parsed and stays
                        // 0.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                        details?.startTime?.let { mStartTime = sdf.parse(it).time }
                        details?.endTime?.let { mEndTime = sdf.parse(it).time }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // handleRoomDetails runs before the LiveData update, so the intro and
                    // recommend flags are already set when observers get the details; null data or
                    // a failed request leaves mRoomDetails unchanged.
                    details?.let { handleRoomDetails(it) }
                    mRoomDetails.value = details
                }
            }, {
                it.printStackTrace()
            }).add(mCompositeDisposable)
    }

    private fun getLiveConfig() {
        // The names are fetched only until LiveConfiger.mIsInit is set, and missing fields become
        // empty strings.
        if (!LiveConfiger.mIsInit && SaasApi.isInitialize()) {
            SaasApi.getService().getLiveConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    LiveConfiger.integralName = it.data?.integralName ?: ""
                    LiveConfiger.contribeName = it.data?.contribeName ?: ""
                    LiveConfiger.userSpendName = it.data?.userSpendName ?: ""
                    LiveConfiger.liverIncomeName = it.data?.liverIncomeName ?: ""
                    LiveConfiger.mIsInit = true
                }, {
                    it.printStackTrace()
                }).add(mCompositeDisposable)
        }
    }

    private fun handleRoomDetails(roomDetails: RoomDetails) {
        // The server's status is stored first, so the updateLiveStatus call at the end notifies
        // mLiveStatus only when the time-based status differs from it.
        mCurrentStatus = roomDetails.status
        mIntro = null
        mHaveIntro = false
        mHaveImgTxt = false
        mHaveRecommend = false
        var ids: String? = null
        // navType 1 is the intro, 3 the image text and 4 the recommendations; status 1 turns each
        // on. mIntro and the mHave flags are reset first, so a type that is absent stays off.
        roomDetails.navList?.forEach {
            when (it.navType) {
                1 -> {
                    mIntro = it.navDesc
                    mHaveIntro = it.status == 1
                }
                3 -> mHaveImgTxt = it.status == 1
                4 -> {
                    ids = it.navRecomm
                    mHaveRecommend = it.status == 1
                }
            }
        }
        // Recommendations are requested only when the navType 4 entry is enabled, using that
        // entry's ids string.
        if (mHaveRecommend) {
            getRecommendList(ids)
        }
        updateLiveStatus()
    }

    private fun initSVGAPlayerIfNecessary() {
        // The flag is an instance field, so this guard holds for each view model, not for the
        // whole process.
        if (!mSvgaInited) {
            mSvgaInited = true
            val ctx = getApplication<Application>().applicationContext
            SVGACache.onCreate(ctx, SVGACache.Type.FILE)
            try {
                val cacheDir = File(ctx.cacheDir, "http")
                // The response cache gets 128 MiB under the app's cache dir; an IOException is
                // only printed, and the SVGA parser is still set up.
                HttpResponseCache.install(cacheDir, 1024 * 1024 * 128L)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            SVGAParser.shareParser().init(ctx)
        }
    }

    fun canSlideTo(direction: Direction): Boolean {
        // No sliding while connected to audio; with 10 rooms, Next is allowed from index 8 but not
        // from index 9.
        if (mInRtc) return false
        return when (direction) {
            Direction.Next -> mRoomIndex < mLiveRoomList.size - 1
            Direction.Prev -> mRoomIndex > 0
            else -> false
        }
    }

    fun slideComplete(direction: Direction) {
        when (direction) {
            Direction.Next -> mRoomIndex++
            Direction.Prev -> mRoomIndex--
            else -> return
        }
        // The index has already moved; the room and the next page load only when it lands inside
        // the list.
        if (mRoomIndex >= 0 && mRoomIndex < mLiveRoomList.size) {
            toOtherRoom(mLiveRoomList[mRoomIndex].roomId ?: 0L)
            loadListMore()
        }
    }

    fun toOtherRoom(roomId: Long) {
        mHandler.removeMessages(WHAT_UPDATE_LIVE_STATUS)
        // Leaves the audio state, stops all players and the timer, then reloads for roomId; the
        // slide list and mRoomIndex are kept.
        mInRtc = false
        mRoomId = roomId
        GSYVideoManager.releaseAllVideos()
        loadConfig()
    }

    /**
     * 切换到抽屉中选中的推荐直播间
     */
    fun changeRoom(liveRoom: LiveRoom) {
        toOtherRoom(liveRoom.id ?: 0L)
    }

    /**
     * 先获取云平台配置并初始化 SaasApi，再请求直播间信息
     */
    private fun getAppConfig(): Observable<TResp<RoomDetails>> {
        return Api.getService().getAppConfig(1)
            .flatMap { tResp ->
                var domain: String? = null
                var ak: String? = null
                if (tResp.data?.config != null) {
                    domain = tResp.data?.config?.saasDomain
                    ak = tResp.data?.config?.accessKey
                }
                // TextUtils.isEmpty is true for null, so the !! below cannot fail; the
                // DataException ends the chain in loadConfig's error handler, where it is only
                // printed.
                if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(ak)) {
                    throw DataException(0, "获取云平台配置失败", null)
                }
                SaasApi.initialize(domain!!, ak!!)
                loadFirstList()
                getLiveConfig()
                SaasApi.getService().getRoomDetails(mRoomId)
            }
    }

    private fun loadFirstList() {
        // Only before the first page has arrived, or after clearListRoomData, so later loadConfig
        // calls do not fetch page 1 again.
        if (SaasApi.isInitialize() && mListPage == 1) {
            loadLiveRoomList()
        }
    }

    private fun loadLiveRoomList() {
        if (mPlateId != 0L) {
            mListLoading = true
            SaasApi.getService()
                .querySlideList(mPlateId, mPlateLiveId, mListPage, LIST_PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ tResp ->
                    mListLoading = false
                    // An empty or missing page leaves mListPage and mLoadComplete as they were;
                    // with total 23, the list grows to 10, 20 and then 23, and 23 >= 23 marks it
                    // complete.
                    val list = tResp?.data?.data
                    if (list != null && list.isNotEmpty()) {
                        mLiveRoomList.addAll(list)
                        mListPage++
                        mLoadComplete = mLiveRoomList.size >= (tResp.data?.total ?: 0)
                    }
                }, {
                    mListLoading = false
                    it.printStackTrace()
                }).add(mCompositeDisposable)
        }
    }

    private fun getRecommendList(ids: String?) {
        SaasApi.getService().queryRecommendList(ids, 1, 100)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Replaces the whole recommended list, and sets null when the response has no
                // data.
                mRecommendRoomList.value = it.data?.data
            }, {
                it.printStackTrace()
            }).add(mCompositeDisposable)
    }

    /**
     * 根据开始、结束时间计算直播状态：1 未开始，2 直播中，3 已结束
     */
    private fun updateLiveStatus() {
        mHandler.removeMessages(WHAT_UPDATE_LIVE_STATUS)
        val time = System.currentTimeMillis()
        // With start 10:00 and end 11:00, 10:30 gives 2 and 11:01 gives 3; if both times are 0,
        // the current time is past the end, so the status is 3.
        val status = when {
            time < mStartTime -> 1
            mStartTime > time || mEndTime < time -> 3
            else -> 2
        }
        // Only changes are posted, so observers see each status once instead of every second.
        if (status != mCurrentStatus) {
            mCurrentStatus = status
            mLiveStatus.value = status
        }
        // Removing the message before posting keeps at most one tick pending, so repeated calls do
        // not multiply the timer.
        mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_LIVE_STATUS, TIME_UPDATE_LIVE_STATUS)
    }

    /**
     * Re-reads the times from a pushed LiveState; a null state or info leaves both at 0, which
     * updateLiveStatus turns into status 3.
     */
    fun updateLiveState(state: LiveState?) {
        mStartTime = 0L
        mEndTime = 0L
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
            state?.info?.startTime?.let { mStartTime = sdf.parse(it).time }
            state?.info?.endTime?.let { mEndTime = sdf.parse(it).time }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        updateLiveStatus()
    }

    /**
     * 滑到列表末尾附近时加载下一页
     */
    private fun loadListMore() {
        // The condition holds only within the last three positions of a list longer than four;
        // with 10 rooms, index 7 loads a page but index 6 does not.
        val nearEnd = mLiveRoomList.size > 4 && mRoomIndex > mLiveRoomList.size - 4
        if (!mLoadComplete && nearEnd && !mListLoading) {
            loadLiveRoomList()
        }
    }

    override fun onCleared() {
        // Without this, the handler would keep posting ticks after the view model is cleared.
        mHandler.removeMessages(WHAT_UPDATE_LIVE_STATUS)
        super.onCleared()
    }

    internal fun clearListRoomData() {
        // Resetting to page 1 lets the next loadFirstList build the list again from the start.
        mPlateId = null
        mPlateLiveId = null
        mLiveRoomList.clear()
        mRoomIndex = 0
        mListPage = 1
    }

}
