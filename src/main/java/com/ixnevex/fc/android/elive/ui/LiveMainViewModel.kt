/*
 * Runs the viewer side of a live room. initEnv loads the user's own info, which starts a repeating
 * online heartbeat; it can also poll the online-user list and load the goods list, and after a
 * short delay it loads comments and opens two websocket connections. One socket carries room
 * events such as welcome, like, buy, gift, comment and voice-chat replies. The other carries
 * goods, article and live-time events. A single Handler runs all periodic and delayed work by
 * message code, while mGoodsList and mRecommendGoods hold the goods state that both the REST
 * results and socket events update.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixnevex.fc.android.elive.ELiveConstant
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.AddGoods
import com.ixnevex.fc.android.elive.pojo.BuyPojo
import com.ixnevex.fc.android.elive.pojo.Comment
import com.ixnevex.fc.android.elive.pojo.GiftWrap
import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.pojo.LineUserWrap
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveState
import com.ixnevex.fc.android.elive.pojo.WsAction
import com.ixnevex.fc.android.elive.pojo.WsCustomPojo
import com.ixnevex.fc.android.elive.pojo.WsGift
import com.ixnevex.fc.android.elive.rtc.RTCRoomStatus
import com.ixnevex.fc.android.elive.utils.add
import com.ixnevex.fc.android.elive.utils.LogUtils
import com.ixnevex.fc.android.elive.view.gift.GiftEntity
import com.ixnevex.fc.android.elive.ws.WsClient
import com.pelnelix.ventures.bean.TMUser
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.devkit.utils.UUIDUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class LiveMainViewModel(application: Application) : BaseLiveViewModel(application) {

    /**
     * Every request and socket send uses this id, so initEnv must set it before any other public
     * method is called.
     */
    var mRoomId: Long = 0
    var mMatrixId: Long = 0
    /**
     * Set once by initEnv; when false, every goods-related socket event is ignored and gobuy
     * broadcasts are not shown.
     */
    private var mHaveGoods = false

    /**
     * The UI observes these LiveData fields. Network callbacks on the main thread set value, and
     * socket handlers use postValue, which may be called off the main thread.
     */
    val mQnRoomToken = MutableLiveData<String>()
    val mShowRecommendGoods = MutableLiveData<LiveGoods>()
    val mCommentList = MutableLiveData<List<Comment>>()
    val mUserBuy = MutableLiveData<String>()
    val mUserWelcome = MutableLiveData<LineUser>()
    val mOnlineUserWrap = MutableLiveData<LineUserWrap>()
    val mLikeHeart = MutableLiveData<Boolean>()
    val mDeleteComment = MutableLiveData<String>()
    val mAddComment = MutableLiveData<Comment>()
    val mShowTips = MutableLiveData<String>()
    val mNarrateGoods = MutableLiveData<LiveGoods>()
    val mCancelNarrateGoods = MutableLiveData<Long>()
    val mRefreshImgTxt = MutableLiveData<Boolean>()
    val mSendComment = MutableLiveData<Boolean>()
    val mGift = MutableLiveData<GiftEntity>()
    val mSvgaGift = MutableLiveData<String>()

    val mLiveState = MutableLiveData<LiveState>()//更新直播时长

    /**
     * Moves from IDLE to WAIT_ACCEPT in applyForRtc, and to ACCEPTED only when a non-empty room
     * token arrives. It returns to IDLE on a busy or refuse reply, on timeout, on an empty token
     * or on a failed token request.
     */
    var mRtcStatus = RTCRoomStatus.IDLE

    private var mUser: TMUser? = null
    /**
     * Fetched once by the first heartbeat and reused after that; while it stays empty, each
     * heartbeat asks for it again.
     */
    private var mHeartRequestId: String? = null
    /**
     * Both clients are lazy, so each is created on its first access. The two clients connect to
     * the same URL and differ only in the bind data they send.
     */
    private val mWsClient: WsClient by lazy {
        WsClient()
    }
    private val mImgWsClient: WsClient by lazy {
        WsClient()
    }
    /**
     * Starts from the server value in getMyInfo (0 if that is missing or fails), grows with each
     * sendGift, and is sent with every heartbeat.
     */
    private var mSendGxd: Int = 0

    private val mGson: Gson by lazy {
        Gson()
    }
    /**
     * Makes sure the welcome broadcast goes out only on the first bind_done, even if the socket
     * binds again.
     */
    private var mNeedWelcome: Boolean = true
    private val mGoodsList = ArrayList<LiveGoods>()
    /**
     * Queue of goods whose recommendSort is above 0. The handler takes from its head, and it can
     * also be changed when a goods_delete event arrives.
     */
    private val mRecommendGoods = CopyOnWriteArrayList<LiveGoods>()
    /**
     * The Handler binds to the looper of the thread that builds this ViewModel. Its callbacks set
     * LiveData.value, so that thread has to be the main thread.
     */
    private val mHandler = Handler(Handler.Callback {
        when (it?.what) {
            WHAT_SHOW_RECOMMEND -> {
                // Each message shows the head of the queue and schedules the next one 5000 ms
                // later. With three recommended goods they show at 0, 5 and 10 s, and at 15 s the
                // empty queue posts null, which ends the chain.
                if (mRecommendGoods.isNotEmpty()) {
                    //有推荐
                    val goods = mRecommendGoods.removeAt(0)
                    mShowRecommendGoods.value = goods
                    nextRecommendGoods()
                } else {
                    //无推荐
                    mShowRecommendGoods.value = null
                }
            }
            // Heartbeat loop: heartOnLine schedules this message again whether it succeeds or
            // fails.
            WHAT_REQUEST_ONLINE_HEART -> {
                heartOnLine()
            }
            // Sent by initEnv 2000 ms after it is called, so comments and sockets start after the
            // first REST calls.
            WHAT_DELAY_INIT -> {
                loadComment()
                initWs()
            }
            // Fires only if no accept, busy or refuse reply addressed to this user removed it
            // within 40000 ms of applyForRtc.
            WHAT_ANSWER_TIMEOUT -> {
                mRtcStatus = RTCRoomStatus.IDLE
                mShowTips.value = "主播拒绝连麦"
            }
            // Keeps polling the online list every 20000 ms, since getLineUser schedules this
            // message again on success and on failure.
            WHAT_REQUEST_ONLINE_LIST -> {
                getLineUser()
            }
        }
        // Returning true marks the message as handled.
        true
    })

    /**
     * Requests the RTC token for the room once the host has accepted. An empty token or an error
     * both reset the status to IDLE and post null so the UI can give up.
     */
    private fun getQnRoomToken() {
        val disposable = SaasApi.getService().getQnRoomToken(mRoomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val roomToken = it.data
                if (TextUtils.isEmpty(roomToken)) {
                    mRtcStatus = RTCRoomStatus.IDLE
                    mQnRoomToken.value = null
                } else {
                    mRtcStatus = RTCRoomStatus.ACCEPTED
                    mQnRoomToken.value = roomToken
                }
            }, {
                it.printStackTrace()
                mRtcStatus = RTCRoomStatus.IDLE
                mQnRoomToken.value = null
            })
        add(disposable, mCompositeDisposable)
    }

    /**
     * Order matters: the ids and mHaveGoods are stored first, because every request started below
     * reads them.
     */
    fun initEnv(roomId: Long, matrixId: Long, isShowOnline: Boolean, haveGoods: Boolean) {
        mRoomId = roomId
        mHaveGoods = haveGoods
        mMatrixId = matrixId
        getMyInfo()
        if (isShowOnline) {
            getLineUser()
        }
        if (haveGoods) {
            getGoods(roomId)
        }
        // Comments and both sockets are deferred; see WHAT_DELAY_INIT in the handler.
        mHandler.sendEmptyMessageDelayed(WHAT_DELAY_INIT, DELAY_INIT_TIME)

    }

    /**
     * Listeners are attached after connect is called. Each socket has its own handler, and the two
     * handlers parse different message sets.
     */
    private fun initWs() {
        mWsClient.connect(ELiveConstant.WS_URL)
        mWsClient.setOnMessageListener {
            handleWsMessage(it)
        }
        mWsClient.setOnStatusChangeListener {
            LogUtils.d(TAG, "ws status $it")
        }
        mImgWsClient.connect(ELiveConstant.WS_URL)
        mImgWsClient.setOnMessageListener {
            handleWsImgMessage(it)
        }
        mImgWsClient.setOnStatusChangeListener {
            LogUtils.d(TAG, "mgWs status $it")
        }
    }

    fun applyForRtc() {
        mRtcStatus = RTCRoomStatus.WAIT_ACCEPT
        // Waits for an acceptVoiceChat, busyVoiceChat or refuseVoiceChat broadcast. Each of these,
        // when addressed to this viewer, cancels the timeout scheduled below.
        sendCustomMsg("startVoiceChat")
        // If no reply comes within 40000 ms, the handler resets the status to IDLE and shows a
        // tip.
        mHandler.sendEmptyMessageDelayed(WHAT_ANSWER_TIMEOUT, DELAY_ANSWER_TIMEOUT)
    }

    /**
     * Loads goods for the live room in a single request. Recommended goods are put into the
     * rotation queue, and all goods are kept in mGoodsList so that narrate and delete events can
     * find them by id.
     */
    private fun getGoods(liveId: Long) {
        val disposable = SaasApi.getService().getLiveGoods(liveId, 1, 100)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mGoodsList.clear()
                val list = it.data?.data
                if (list != null) {
                    list.forEach { e ->
                        if ((e.recommendSort ?: 0) > 0) {
                            mRecommendGoods.add(e)
                        }
                    }
                    // Removing pending messages before sending one at once restarts the rotation
                    // from the queue head and keeps it to a single chain.
                    mHandler.removeMessages(WHAT_SHOW_RECOMMEND)
                    mGoodsList.addAll(list)
                    mHandler.sendEmptyMessage(WHAT_SHOW_RECOMMEND)
                }
            }, {
                it.printStackTrace()
            })
        add(disposable, mCompositeDisposable)
    }

    private fun nextRecommendGoods() {
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_RECOMMEND, DELAY_SHOW_RECOMMEND_TIME)
    }

    /**
     * Posts the online-user wrapper as returned, which may be null. The next poll is scheduled on
     * both paths.
     */
    private fun getLineUser() {
        val disposable = SaasApi.getService().getLineUser(mRoomId, 50, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mOnlineUserWrap.value = it.data
                mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_ONLINE_LIST, DELAY_REQUEST_TIME)
            }, {
                it.printStackTrace()
                mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_ONLINE_LIST, DELAY_REQUEST_TIME)
            })
        add(disposable, mCompositeDisposable)
    }

    /**
     * The first call builds a chain: device UUID, then a request id, then the heartbeat. Later
     * calls send the heartbeat directly with the stored id. A null request id leaves the field
     * empty, so the next call tries the lookup again.
     */
    private fun heartOnLine() {
        val ctx = getApplication<Application>().applicationContext
        val source = if (TextUtils.isEmpty(mHeartRequestId)) {
            Observable.create<String> {
                it.onNext(UUIDUtils.getDeviceUUID(ctx))
            }.flatMap {
                SaasApi.getService().getRequestId(it, mRoomId)
            }.flatMap {
                mHeartRequestId = it.data?.requestId
                SaasApi.getService().onlineHeart(mRoomId, mHeartRequestId, UUIDUtils.getDeviceUUID(ctx), mSendGxd)
            }
        } else {
            SaasApi.getService().onlineHeart(mRoomId, mHeartRequestId, UUIDUtils.getDeviceUUID(ctx), mSendGxd)
        }
        val disposable =
            source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_ONLINE_HEART, DELAY_ONLINE_HEART)
                }, {
                    mHandler.sendEmptyMessageDelayed(WHAT_REQUEST_ONLINE_HEART, DELAY_ONLINE_HEART)
                })
        add(disposable, mCompositeDisposable)
    }

    /**
     * The heartbeat starts from here on both success and failure, so it always begins once, with
     * mSendGxd either loaded or left at 0.
     */
    private fun getMyInfo() {
        val disposable = SaasApi.getService().getMyInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mSendGxd = it.data?.sendGxd ?: 0
                heartOnLine()
            }, {
                it.printStackTrace()
                heartOnLine()
            })
        add(disposable, mCompositeDisposable)
    }

    /**
     * Replaces the whole comment list with the first page from the server. A failure only prints
     * the error, and the list keeps its old value.
     */
    private fun loadComment() {

        val disposable = SaasApi.getService().getComment(mRoomId, "up", 1, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mCommentList.value = it.data?.data
            }, {
                it.printStackTrace()
            })
        add(disposable, mCompositeDisposable)
    }

    /**
     * Pending messages are removed first so that no poll, heartbeat or timeout fires during
     * teardown. The leave message is sent before the sockets close, while the main connection is
     * still open.
     */
    override fun onCleared() {
        mHandler.removeCallbacksAndMessages(null)
        sendCustomMsg("leave")
        mWsClient.close()
        mImgWsClient.close()
        super.onCleared()
    }

    /**
     * Handles the main socket. A bind message is answered with bind data carrying the client id. A
     * bind_done message triggers the one-time welcome. unit_broadcast data is URL-decoded JSON
     * that is sent on by its type. Any parse error or missing field throws, and the catch below
     * drops that message.
     */
    private fun handleWsMessage(message: String) {
        LogUtils.d(TAG, "ws $message")
        try {
            var type: String? = null
            val jsonObject = mGson.fromJson(message, JsonObject::class.java)
            // Without a type field, type stays null and no branch of the when runs.
            if (jsonObject.has("type")) {
                type = jsonObject.get("type")?.asString
            }
            when (type) {
                "bind_done" -> {
                    if (mNeedWelcome) {
                        sendCustomMsg("welcome")
                        mNeedWelcome = false
                    }
                }
                "bind" -> {
                    val clientId = jsonObject.get("client_id")?.asString
                    LogUtils.d(TAG, "client id $clientId")
                    val bindModel = mWsClient.createBindData(getUser()?.member_id, clientId, mRoomId)
                    val json = mGson.toJson(bindModel)
                    mWsClient.sendByBase64(json)
                }
                "unit_broadcast" -> {
                    val data = jsonObject.get("data")?.asString
                    // If data is absent, decode throws and the message is dropped by the catch.
                    val content = URLDecoder.decode(data, "UTF-8")
                    val dataObj = mGson.fromJson(content, JsonObject::class.java)
                    val dataType = dataObj.get("type")?.asString
                    val action = dataObj.get("action")?.asString
                    when (dataType) {
                        "welcome" -> {
                            val wsCustomPojo = mGson.fromJson(content, WsCustomPojo::class.java)
                            val lineUser = LineUser().apply {
                                userHead = wsCustomPojo.userHead
                                userId = wsCustomPojo.userId
                                userName = wsCustomPojo.userName
                            }
                            mUserWelcome.postValue(lineUser)
                        }
                        "like" -> {
                            mLikeHeart.postValue(true)
                        }
                        "gobuy" -> {
                            // Buy broadcasts are shown only in rooms that have goods.
                            if (mHaveGoods) {
                                val buyPojo = mGson.fromJson(content, BuyPojo::class.java)
                                mUserBuy.postValue(buyPojo.userName)
                            }
                        }
                        "leave" -> {

                        }
                        "sendGift" -> {
                            val giftPojo = mGson.fromJson(content, WsGift::class.java)
                            val gift = GiftEntity().apply {
                                num = giftPojo.num
                                giftImg = giftPojo.img
                                fromUserId = giftPojo.userId
                                formUserName = giftPojo.userName
                                formUserPortrait = giftPojo.userPortrait
                            }
                            mGift.postValue(gift)
                            // Every gift goes to mGift. SPECIALLY gifts also post their svga value
                            // for the animation player.
                            if (giftPojo.giftType == "SPECIALLY") {
                                mSvgaGift.postValue(giftPojo.svga)
                            }
                        }
                        /*连麦*/
                        "acceptVoiceChat" -> {
                            //接受
                            val customPojo = mGson.fromJson(content, WsCustomPojo::class.java)
                            // Replies are broadcast to the whole room, so only the one addressed
                            // to this user ends the wait.
                            if (isToMeMsg(customPojo.toId)) {
                                mHandler.removeMessages(WHAT_ANSWER_TIMEOUT)
                                mShowTips.postValue("主播已接受,开始连麦")
                                getQnRoomToken()
                            }
                        }
                        "busyVoiceChat" -> {
                            //忙线
                            val customPojo = mGson.fromJson(content, WsCustomPojo::class.java)
                            if (isToMeMsg(customPojo.toId)) {
                                mHandler.removeMessages(WHAT_ANSWER_TIMEOUT)
                                mRtcStatus = RTCRoomStatus.IDLE
                                mShowTips.postValue("主播忙线")
                            }
                        }
                        "refuseVoiceChat" -> {
                            //拒绝
                            val customPojo = mGson.fromJson(content, WsCustomPojo::class.java)
                            if (isToMeMsg(customPojo.toId)) {
                                mHandler.removeMessages(WHAT_ANSWER_TIMEOUT)
                                mRtcStatus = RTCRoomStatus.IDLE
                                mShowTips.postValue("主播拒绝连麦")
                            }
                        }
                        else -> {
                            // Broadcasts with no type are comment events. With action del, the
                            // comment id is posted for removal. Otherwise the payload is a
                            // comment, and it is added only when its status is 1.
                            if (dataType == null && action == "del") {
                                //删除评论
                                val s = dataObj.get("id")?.asString
                                mDeleteComment.postValue(s)
                            } else if (dataType == null) {
                                //评论存在type时为自定义
                                val comment = mGson.fromJson(content, Comment::class.java)
                                if (comment?.status == 1) {
                                    mAddComment.postValue(comment)
                                }
                            }
                        }
                    }

                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Returns the cached user and reads it again from shared preferences while it is null or has
     * member_id 0. A guest is read again on every call until a login gives a real id, and each
     * time it gets the guest display name.
     */
    fun getUser(): TMUser? {
        if (mUser == null || mUser!!.member_id == 0) {
            val cxt = getApplication<Application>().applicationContext
            mUser = TMSharedPUtil.getTMUser(cxt)
            if (mUser != null && mUser!!.member_id == 0) {
                mUser!!.member_name = "游客"
            }
        }
        return mUser
    }

    /**
     * Builds the shared custom message from the current user. This class sends it with the types
     * welcome, like, leave and startVoiceChat.
     */
    private fun sendCustomMsg(type: String) {
        val user = getUser()
        val msgPojo = WsCustomPojo()
        msgPojo.userName = user?.member_name
        msgPojo.userId = user?.member_id?.toLong()
        msgPojo.type = type
        msgPojo.userHead = user?.head_pic
        val json = mWsClient.createSendModel(msgPojo, user?.member_id, mRoomId)
        mWsClient.sendByBase64(json)
    }

    /**
     * A null or 0 toId never matches, so a guest with member_id 0 never receives voice-chat
     * replies. For example, toId 42 matches only member_id 42.
     */
    private fun isToMeMsg(toId: Long?): Boolean {
        val user = getUser()
        val usrId = user?.member_id
        return toId != null && toId != 0L && toId == usrId?.toLong()
    }

    /**
     * Handles the second socket. Unlike the main socket, its broadcast data is parsed as JSON
     * directly, with no URL decoding. The action field picks the branch, and unknown actions are
     * ignored.
     */
    private fun handleWsImgMessage(message: String) {
        LogUtils.d(TAG, "imgWs $message")
        try {
            val jsonObject = mGson.fromJson(message, JsonObject::class.java)
            val asString = jsonObject.get("type")?.asString
            when (asString) {
                "bind" -> {
                    val clientId = jsonObject.get("client_id")?.asString
                    LogUtils.d(TAG, "client id $clientId")
                    val bindModel = mImgWsClient.createImgTxtBindData(getUser()?.member_id, clientId, mRoomId)
                    val json = mGson.toJson(bindModel)
                    mImgWsClient.sendByBase64(json)
                }
                "unit_broadcast" -> {
                    val dataStr = jsonObject.get("data")?.asString
                    if (dataStr != null) {
                        val actionObj = mGson.fromJson(dataStr, JsonObject::class.java)
                        when (actionObj.get("action")?.asString) {
                            "saveGoods" -> {
                                if (mHaveGoods) {
                                    //添加商品
                                    val addGoods = mGson.fromJson(dataStr, AddGoods::class.java)
                                    // Only the first goods item in dataList is added; any others
                                    // are ignored.
                                    if (addGoods.dataList != null && addGoods.dataList!!.isNotEmpty()) {
                                        val goods = addGoods.dataList!![0]
                                        if (goods != null) {
                                            mGoodsList.add(goods)
                                            if ((goods.recommendSort ?: 0) > 0) {
                                                // A newly recommended item restarts the rotation
                                                // right away, the same way getGoods does.
                                                mHandler.removeMessages(WHAT_SHOW_RECOMMEND)
                                                mRecommendGoods.add(goods)
                                                mHandler.sendEmptyMessage(WHAT_SHOW_RECOMMEND)
                                            }
                                        }
                                    }
                                }
                            }
                            "start_narrate" -> {
                                if (mHaveGoods) {
                                    //开始讲解
                                    val id = getGoodsActionId(dataStr)
                                    // A null id matches nothing, so the event is ignored.
                                    // Narration is shown only for goods already in the local list.
                                    val goods = mGoodsList.firstOrNull { id != null && it.id == id }
                                    if (goods != null) {
                                        mNarrateGoods.postValue(goods)
                                    }
                                }
                            }
                            "cancel_narrate", "end_narrate" -> {
                                if (mHaveGoods) {
                                    //结束讲解
                                    val goodsId = getGoodsActionId(dataStr)
                                    // The id is posted even when it is null or unknown locally, so
                                    // the observer has to handle both cases.
                                    mCancelNarrateGoods.postValue(goodsId)
                                }
                            }
                            "goods_delete" -> {
                                if (mHaveGoods) {
                                    //删除一个商品
                                    val goodsId = getGoodsActionId(dataStr)
                                    // The goods is removed from both lists. If it was already
                                    // taken from the queue to be shown, only mGoodsList changes.
                                    val goods = mGoodsList.firstOrNull { goodsId != null && it.id == goodsId }
                                    if (goods != null) {
                                        mGoodsList.remove(goods)
                                        mRecommendGoods.remove(goods)
                                    }
                                }
                            }
                            "insert", "update", "delete" , "changeStatus" -> {
                                //文章
                                mRefreshImgTxt.postValue(true)
                            }
                            "update_live_time" -> {
                                // The whole broadcast payload is parsed into LiveState for the
                                // live duration display.
                                val liveState = mGson.fromJson(dataStr, LiveState::class.java)
                                mLiveState.postValue(liveState)
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The goods id sits inside a nested id object in the action payload. Either level being null
     * gives null.
     */
    private fun getGoodsActionId(dataStr: String): Long? {
        val wsAction = mGson.fromJson(dataStr, WsAction::class.java)
        return wsAction.id?.id
    }

    /**
     * The comment is saved through the REST API first. The returned comment is then broadcast over
     * the main socket so other viewers receive it. mSendComment is true only when the server
     * returned data.
     */
    fun sendComment(content: String?) {
        val disposable = SaasApi.getService().addComment(mRoomId, content)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.data != null) {
                    val json = mWsClient.createSendModel(it.data, getUser()?.member_id, mRoomId)
                    mWsClient.sendByBase64(json)
                }
                mSendComment.value = it.data != null
            }, {
                mSendComment.value = false
                it.printStackTrace()
            })
        add(disposable, mCompositeDisposable)
    }

    fun sendLike() {
        sendCustomMsg("like")
    }

    /**
     * Broadcasts only the buyer's id and name. Receivers show the name only in rooms with goods.
     */
    fun sendBuy() {
        val user = getUser()
        val buyPojo = BuyPojo()
        buyPojo.userId = user?.member_id
        buyPojo.userName = user?.member_name
        val json = mWsClient.createSendModel(buyPojo, user?.member_id, mRoomId)
        mWsClient.sendByBase64(json)
    }

    /**
     * The gift broadcast and the gxd credit are independent: either part may run without the
     * other. A null addGxd adds 0 to the value reported by the next heartbeat.
     */
    fun sendGift(giftWrap: GiftWrap) {
        if (giftWrap.gift != null) {
            val user = getUser()
            val wsGift = WsGift()
            wsGift.userName = user?.member_name
            wsGift.userId = user?.member_id?.toLong()
            wsGift.userPortrait = user?.head_pic
            wsGift.giftType = giftWrap.gift.type
            wsGift.img = giftWrap.gift.icon
            wsGift.svga = giftWrap.gift?.speciallyInfo?.svga
            wsGift.num = giftWrap.gift.giftNum
            wsGift.giftName = giftWrap.gift.name
            val json = mWsClient.createSendModel(wsGift, user?.member_id, mRoomId)
            mWsClient.sendByBase64(json)
        }
        if (giftWrap.sendGift != null) {
            mSendGxd += giftWrap.sendGift.addGxd?.toInt() ?: 0
        }
    }

    /**
     * Every WHAT code is distinct, so removeMessages affects only its own task. Delays are in
     * milliseconds.
     */
    companion object {
        private const val TAG = "LiveMainViewModel"

        private const val DELAY_SHOW_RECOMMEND_TIME = 5000L
        private const val WHAT_SHOW_RECOMMEND = 3

        private const val DELAY_INIT_TIME = 2000L
        private const val WHAT_DELAY_INIT = 2

        private const val DELAY_ONLINE_HEART = 40000L
        private const val WHAT_REQUEST_ONLINE_HEART = 5

        private const val DELAY_ANSWER_TIMEOUT = 40000L
        private const val WHAT_ANSWER_TIMEOUT = 6

        private const val DELAY_REQUEST_TIME = 20000L
        private const val WHAT_REQUEST_ONLINE_LIST = 7
    }
}
