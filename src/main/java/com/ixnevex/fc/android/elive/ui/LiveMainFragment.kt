/*
 * Draws the interactive overlay of a live room: comments, online viewers, liver info, camera
 * choices, hearts, gifts, goods and the co-streaming button. onViewCreated sets up the adapters
 * and click handlers. onActivityCreated then registers observers on LiveMainViewModel and
 * InfoViewModel, fills the views from the host's RoomDetails and starts the view model with the
 * room id. Results flow back only through those observers, and actions that need the activity go
 * through a safe cast to LiveRoomInterface. One Handler runs the repeating heart animation, the
 * 20-second liver refresh and the delayed hiding of tips. onDestroyView clears that Handler and
 * the layout listener.
 */
package com.ixnevex.fc.android.elive.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast

import com.google.gson.JsonPrimitive
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.CameraPositionAdapter
import com.ixnevex.fc.android.elive.adapter.UserAdapter
import com.ixnevex.fc.android.elive.pojo.Comment
import com.ixnevex.fc.android.elive.pojo.GiftWrap
import com.ixnevex.fc.android.elive.pojo.LineUser
import com.ixnevex.fc.android.elive.pojo.LineUserWrap
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveState
import com.ixnevex.fc.android.elive.pojo.LiveStream
import com.ixnevex.fc.android.elive.pojo.MsgGreet
import com.ixnevex.fc.android.elive.pojo.RoomDetails
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.rtc.RTCRoomStatus
import com.ixnevex.fc.android.elive.utils.InputUtils
import com.ixnevex.fc.android.elive.utils.LiveConfiger
import com.ixnevex.fc.android.elive.utils.Utils
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import com.ixnevex.fc.android.elive.view.TopGradualEffectDecoration
import com.ixnevex.fc.android.elive.view.gift.GiftEntity
import com.ixnevex.fc.android.elive.viewbinder.AdminCommentBinder
import com.ixnevex.fc.android.elive.viewbinder.CommentBinder
import com.ixnevex.fc.android.elive.viewbinder.MsgGreetBinder
import com.pelnelix.ventures.GlideApp
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.PermissionListener

import kotlinx.android.synthetic.main.elive_fragment_live_main.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.utils.SizeUtils
import me.bravanex.android.devkit.utils.StatusBarHelper
import me.bravanex.android.rvhelper.adapter.OnItemClickListener

/**
 * Every call to the host is made through `activity as? LiveRoomInterface`, so under any other
 * activity those actions do nothing instead of failing.
 */
class LiveMainFragment : BaseLiveFragment() {

    companion object {
        /**
         * WHAT_SHOW_HEART is re-posted by its own handler branch, so one heart animation starts
         * every DELAY_HEART_TIME (800 ms) until the handler is cleared.
         */
        private const val WHAT_SHOW_HEART = 1
        private const val DELAY_HEART_TIME = 800L
        /**
         * WHAT_LOOP_LIVER is posted 20000 ms after each mLiverInfo result, so the liver refresh
         * repeats only while results keep arriving.
         */
        private const val WHAT_LOOP_LIVER = 2
        private const val DELAY_LOOP_LIVER_TIME = 20000L

        @JvmStatic
        fun newInstance(roomId: Long): LiveMainFragment {
            return LiveMainFragment().apply {
                arguments = Bundle().apply {
                    putLong("room_id", roomId)
                }
            }
        }
    }

    /**
     * Bottom edge of the visible window frame from the previous layout pass; 0 means nothing has
     * been measured yet.
     */
    private var mGlobalBottom: Int = 0
    /**
     * Stream whose `selected` flag is set; a click is compared against it with equals to decide
     * whether the camera really changes.
     */
    private var mSelectedLiveStream: LiveStream? = null

    /**
     * Both view models are scoped to this fragment and created on first access; later reads return
     * the same instance.
     */
    val mViewModel by lazy {
        ViewModelProviders.of(this).get(LiveMainViewModel::class.java)
    }
    private val mInfoVM by lazy {
        ViewModelProviders.of(this).get(InfoViewModel::class.java)
    }

    /**
     * The items are cast back to Items wherever they are changed, and greetings and comments are
     * only ever appended, so the newest entry is the last one.
     */
    private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(Items()) }
    private val mUserAdapter by lazy { UserAdapter() }

    /**
     * The handler is built on the looper of the thread that constructs the fragment, and returning
     * true marks each message as handled.
     */
    @JvmField
    val mHandler = Handler(Handler.Callback {
        when (it.what) {
            WHAT_SHOW_HEART -> {
                heart_view.startAnimation(heart_view.width, heart_view.height, 1)
                delayShowHeart()
            }
            WHAT_LOOP_LIVER -> {
                // Only the fetch happens here; the next round is scheduled by the mLiverInfo
                // observer once the result arrives.
                mInfoVM.getLiverInfo(mViewModel.mMatrixId)
            }
        }
        return@Callback true
    })

    @JvmField
    val mHideTipsTask = Runnable {
        tv_top_tips.text = null
        tv_top_tips.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.elive_fragment_live_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarHelper.offsetViews(top_right, tv_top_tips, tv_live_status, ll_gx)
        // The adapters and the heart view are prepared here because onActivityCreated, which runs
        // later, already pushes data into them; initGift also starts the heart loop.
        initMessageAdapter()
        initUserAdapter()
        initGift()
        imv_goods.setOnClickListener {
            startFragment(LiveGoodsFragment.newInstance(mViewModel.mRoomId))
        }
        // The same listener instance is removed in onDestroyView, which is why it is held in a
        // field.
        root_view.viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
        tv_input.setOnClickListener {
            input_layout.visibility = View.VISIBLE
            InputUtils.showInput(et_input)
        }
        input_outside.setOnClickListener {
            InputUtils.closeInput(activity)
        }
        // Runs only when Utils.toLogin returns non-null. Empty text shows a toast, and clearing
        // the field after a send is handled by the mSendComment observer.
        tv_send.setOnClickListener {
            Utils.toLogin(context)?.let {
                val content = et_input.text.toString()
                if (!TextUtils.isEmpty(content)) {
                    mViewModel.sendComment(content)
                } else {
                    toast("输入为空")
                }
            }
        }
        // Undoes switchExplanation: the host returns to the play URL and the input bar replaces
        // the back button.
        tv_back_live.setOnClickListener {
            (activity as? LiveRoomInterface)?.backPlayUrl()
            tv_back_live.visibility = View.GONE
            tv_input.visibility = View.VISIBLE
        }
        iv_close.setOnClickListener {
            activity?.onBackPressed()
        }
        // Branches on mRtcStatus. IDLE requests storage, camera and microphone permissions and
        // then applies. ACCEPTED leaves the room. Any other state only shows a tip that an
        // application is pending.
        tv_rtc_room.setOnClickListener {
            Utils.toLogin(context)?.let {
                when (mViewModel.mRtcStatus) {
                    RTCRoomStatus.IDLE -> {
                        AndPermission.with(this)
                            .permission(
                                Permission.STORAGE,
                                Permission.CAMERA,
                                Permission.MICROPHONE
                            ).callback(object : PermissionListener {
                                override fun onSucceed(
                                    requestCode: Int,
                                    grantPermissions: MutableList<String>
                                ) {
                                    // No hide task is posted after the waiting tip, so it stays on
                                    // screen until the next showTips call replaces it.
                                    mHandler.removeCallbacks(mHideTipsTask)
                                    tv_top_tips.visibility = View.VISIBLE
                                    tv_top_tips.text = "等待主播接受..."
                                    mViewModel.applyForRtc()
                                }

                                override fun onFailed(
                                    requestCode: Int,
                                    deniedPermissions: MutableList<String>
                                ) {
                                    // A denied permission puts the status back to IDLE, so the
                                    // button can start a new application.
                                    mViewModel.mRtcStatus = RTCRoomStatus.IDLE
                                    showTips("获取权限失败")
                                }

                            }).start()
                    }
                    RTCRoomStatus.ACCEPTED -> {
                        (activity as? LiveRoomInterface)?.exitRtcRoom()
                    }
                    else -> {
                        showTips("申请连麦中...")
                    }
                }
            }
        }
        imv_gift.setOnClickListener {
            startFragment(LiveGiftFragment.newInstance(mViewModel.mRoomId))
        }
        // Same path as the public onBuyNow, which the host can also call.
        floating_goods.setBuyNowListener {
            onBuyNow()
        }
        imv_heart.setOnClickListener {
            heart_view.startAnimation(heart_view.width, heart_view.height, 2)
            mViewModel.sendLike()
        }
        // A listener makes bottom_menu clickable, so taps on it are used up there and never reach
        // root_view's hideAll handler.
        bottom_menu.setOnClickListener {}
        // Tapping the camera panel closes it; setBottomControl ignores this unless the RTC status
        // is IDLE.
        bottom_control.setOnClickListener {
            setBottomControl(false)
        }
        imv_more.setOnClickListener {
            startFragment(LiveMoreFragment.newInstance())
        }
        root_view.setOnClickListener {
            (activity as? LiveRoomInterface)?.hideAll()
        }
        iv_head.setOnClickListener {
            startFragment(InfoFragment.instanceLiver(mViewModel.mMatrixId, getLiverName(), getLiverHead()))
        }
        tv_scan_num.setOnClickListener {
            startFragment(LiveContributionFragment.newInstance(mViewModel.mRoomId))
        }
        // The follow result comes back through mFollowSucceed, which flips the follow views.
        iv_follow.setOnClickListener {
            Utils.toLogin(it.context)?.let {
                mInfoVM.follow(mViewModel.mMatrixId)
            }
        }
        tv_followed.setOnClickListener {
            startFragment(InfoFragment.instanceLiver(mViewModel.mMatrixId, getLiverName(), getLiverHead()))
        }
    }

    private fun startFragment(fragment: Fragment) {
        (activity as? LiveRoomInterface)?.startFragment(fragment)
    }

    /**
     * Display flags count as on only when they equal 1; null details skip all view updates but
     * still reach the greeting step below.
     */
    private fun setRoomInfo(details: RoomDetails?) {
        if (details != null) {
            if (details.isShowView == 1) {
                tv_fans_num.visibility = View.VISIBLE
            } else {
                tv_fans_num.visibility = View.GONE
            }
            if (details.isShowGoods == 1) {
                imv_goods.visibility = View.VISIBLE
            } else {
                imv_goods.visibility = View.GONE
            }
            // Config flags may arrive either as a boolean or as the number 1
            val isTrue = { boolean: JsonPrimitive? ->
                if (boolean?.isBoolean == true) {
                    boolean.asBoolean
                } else if (boolean?.isNumber == true) {
                    boolean.asInt == 1
                } else {
                    false
                }
            }
            if (isTrue(details.config?.showPresents)) {
                imv_gift.visibility = View.VISIBLE
            } else {
                imv_gift.visibility = View.GONE
            }
            if (isTrue(details.config?.showLiverConnect)) {
                tv_rtc_room.visibility = View.VISIBLE
            } else {
                tv_rtc_room.visibility = View.GONE
            }
            // Loads the liver head cropped to a circle, showing the default head while loading and
            // on error.
            GlideApp.with(this)
                .load(details.liverImg)
                .transform(CropCircleTransformation())
                .placeholder(R.mipmap.elive_default_head)
                .error(R.mipmap.elive_default_head)
                .into(iv_head)
            tv_name.text = details.liverName
            tv_like_num.text = details.favourCount.toString()
            setCameraPosition(details.liveStreamList)
            updateRoomStatus(details.status)
        }
        // With null details, welcomeIntro reads as null, TextUtils.isEmpty is true and no greeting
        // is added.
        val items = mAdapter.items as Items
        if (!TextUtils.isEmpty(details?.welcomeIntro)) {
            items.add(MsgGreet(details?.welcomeIntro))
            mAdapter.notifyItemInserted(0)
            scrollToBottom(items)
        }
    }

    /**
     * Status 1 shows the waiting style and 3 the replay style; every other value, null included,
     * shows the live style.
     */
    fun updateRoomStatus(status: Int?) {
        when (status) {
            1 -> {
                tv_live_status.text = "待直播"
                tv_live_status.setBackgroundResource(R.drawable.elive_status_gray)
                tv_live_status.setCompoundDrawablesWithIntrinsicBounds(
                    context?.getDrawable(R.drawable.elive_wait),
                    null,
                    null,
                    null
                )
            }
            3 -> {
                tv_live_status.text = "回放"
                tv_live_status.setBackgroundResource(R.drawable.elive_status_blue)
                tv_live_status.setCompoundDrawablesWithIntrinsicBounds(
                    context?.getDrawable(R.drawable.elive_back_play),
                    null,
                    null,
                    null
                )
            }
            else -> {
                tv_live_status.text = "直播中"
                tv_live_status.setBackgroundResource(R.drawable.elive_status_orange)
                tv_live_status.setCompoundDrawablesWithIntrinsicBounds(
                    context?.getDrawable(R.drawable.elive_status_ing),
                    null,
                    null,
                    null
                )
            }
        }
    }

    private fun haveGoodFunction(): Boolean {
        // True only when the host is a LiveRoomInterface whose RoomDetails has isShowGoods equal
        // to 1.
        return (activity as? LiveRoomInterface)?.getRoomDetails()?.isShowGoods == 1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered before initEnv and the first liver fetch, so results started
        // below have somewhere to go.
        observeAll()
        val details = (activity as? LiveRoomInterface)?.getRoomDetails()
        val roomId = arguments?.getLong("room_id") ?: 0.toLong()
        setRoomInfo(details)
        // The same isShowOnline == 1 rule decides both the visibility of the viewer count and the
        // flag passed to initEnv.
        val showOnline = (activity as? LiveRoomInterface)?.getRoomDetails()?.isShowOnline == 1
        if (showOnline) {
            tv_scan_num.visibility = View.VISIBLE
        } else {
            tv_scan_num.visibility = View.GONE
        }
        mViewModel.initEnv(roomId, details?.matrixId ?: 0L, showOnline, haveGoodFunction())
        // This first fetch starts the 20-second refresh loop, because its result reschedules
        // WHAT_LOOP_LIVER.
        mInfoVM.getLiverInfo(mViewModel.mMatrixId)
    }

    /**
     * Gives the heart view ten drawables, a 70 dp bottom padding and 30×30 dp items, then queues
     * the first heart 800 ms out.
     */
    private fun initGift() {
        val list = ArrayList<Drawable>()
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart1, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart2, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart3, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart4, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart5, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart6, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart7, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart8, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart9, null))
        list.add(resources.getDrawable(R.mipmap.elive_ic_heart10, null))
        heart_view.drawableList = list
        heart_view.bottomPadding = SizeUtils.dp2px(context, 70f)
        heart_view.animationDelay = 100
        heart_view.setItemViewWH(SizeUtils.dp2px(context, 30f), SizeUtils.dp2px(context, 30f))
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_HEART, DELAY_HEART_TIME)
    }

    private fun initMessageAdapter() {
        // The linker returns an index into the `to(...)` binders: isAdmin equal to 1 selects
        // AdminCommentBinder (index 1), and any other value selects CommentBinder (index 0).
        mAdapter.register(Comment::class.java)
            .to(CommentBinder(), AdminCommentBinder())
            .withLinker { _, comment ->
                if (comment.isAdmin == 1) {
                    1
                } else {
                    0
                }
            }
        mAdapter.register(MsgGreet::class.java, MsgGreetBinder())
        msg_recycler_view.layoutManager = LinearLayoutManager(context)
        msg_recycler_view.addItemDecoration(
            TopGradualEffectDecoration()
        )
        msg_recycler_view.adapter = mAdapter
    }

    private fun initUserAdapter() {
        mUserAdapter.clearData()
        mUserAdapter.setOnItemClickListener(object : OnItemClickListener<LineUser> {
            override fun onItemClick(position: Int, data: LineUser?, view: View?) {
                // A null or 0 userId opens the guest profile; any other id opens that user's
                // profile.
                var userId = data?.userId ?: 0L
                if (userId != 0L) {
                    startFragment(InfoFragment.instanceUser(userId))
                } else {
                    startFragment(InfoFragment.instanceGuest())
                }
            }
        })
        user_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        user_rv.adapter = mUserAdapter
    }

    private fun setCameraPosition(streamList: List<LiveStream>?) {
        // A null list leaves the camera list untouched; an empty list leaves mSelectedLiveStream
        // null, so nothing is preselected.
        if (streamList != null) {
            mSelectedLiveStream = streamList.firstOrNull()
            mSelectedLiveStream?.selected = true
            val adapter = CameraPositionAdapter(R.layout.elive_item_camera)
            adapter.setOnItemClickListener(object : OnItemClickListener<LiveStream> {
                // Every click closes the panel. Only a different stream moves the selected flag,
                // refreshes the list and asks the host to switch; clicking the current stream does
                // only the close.
                override fun onItemClick(position: Int, data: LiveStream?, view: View?) {
                    setBottomControl(false)
                    if (data != mSelectedLiveStream) {
                        mSelectedLiveStream?.selected = false
                        data?.selected = true
                        mSelectedLiveStream = data
                        adapter.notifyDataSetChanged()
                        (activity as? LiveRoomInterface)?.switchCameraPosition(mSelectedLiveStream)
                    }
                }
            })
            adapter.resetData(streamList)
            camera_recycler_view.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            camera_recycler_view.adapter = adapter
        }
    }

    /**
     * Counterpart of the token observer, which sets the button to its "break" text on entry; this
     * restores IDLE and the apply text.
     */
    fun onExitRTCRoomComplete() {
        mViewModel.mRtcStatus = RTCRoomStatus.IDLE
        tv_rtc_room.setText(R.string.elive_apply_for_rtc)
    }

    fun showTips(tips: String?) {
        mHandler.removeCallbacks(mHideTipsTask)
        tv_top_tips.visibility = View.VISIBLE
        tv_top_tips.text = tips
        mHandler.postDelayed(mHideTipsTask, 6000)
    }

    private fun setBottomControl(show: Boolean) {
        // Does nothing unless the status is IDLE, so the panel cannot be toggled during an
        // application or a call. INVISIBLE keeps both views' layout space, so the two swap in
        // place.
        if (mViewModel.mRtcStatus == RTCRoomStatus.IDLE) {
            if (show) {
                bottom_menu.visibility = View.INVISIBLE
                bottom_control.visibility = View.VISIBLE
            } else {
                bottom_menu.visibility = View.VISIBLE
                bottom_control.visibility = View.INVISIBLE
            }
        }
    }

    private fun delayShowHeart() {
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_HEART, DELAY_HEART_TIME)
    }

    private fun toast(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        // Clears the heart loop, the liver loop and any pending hide-tips task at once; otherwise
        // they would run against views that no longer exist.
        mHandler.removeCallbacksAndMessages(null)
        root_view.viewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        super.onDestroyView()
    }

    private fun removeComment(commentId: String?) {
        // A null id is ignored. TextUtils.equals compares the id with null-safety, and when no
        // Comment matches, the list stays unchanged.
        if (commentId != null) {
            val items = mAdapter.items as Items
            var removeComment: Comment? = null
            for (item in items) {
                if (item is Comment && TextUtils.equals(commentId, item.commentId)) {
                    removeComment = item
                    break
                }
            }
            if (removeComment != null) {
                // indexOf finds the first element equal to the match, which gives the position to
                // remove and to report to the adapter.
                val index = items.indexOf(removeComment)
                items.removeAt(index)
                mAdapter.notifyItemRemoved(index)
            }
        }
    }

    private fun scrollToBottom(items: Items) {
        (msg_recycler_view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            items.size - 1,
            0
        )
    }

    fun switchExplanation() {
        // Swaps the input bar for the back-to-live button; the tv_back_live click swaps them back.
        tv_back_live.visibility = View.VISIBLE
        tv_input.visibility = View.GONE
    }

    fun sendGift(gift: GiftWrap) {
        mViewModel.sendGift(gift)
    }

    fun followTrigger() {
        // Flips the follow views: a visible follow button means not followed, so it switches to
        // the followed state, and the reverse.
        setFollow(iv_follow.visibility == View.VISIBLE)
    }

    fun showCameraPosition() {
        setBottomControl(true)
    }

    fun onBuyNow() {
        mViewModel.sendBuy()
    }

    private fun observeAll() {
        // An empty token shows a failure tip. Otherwise the RTC button gets its "break" text and
        // the host enters the room with the token.
        mViewModel.mQnRoomToken.observe(this, Observer<String> {
            if (TextUtils.isEmpty(it)) {
                showTips("获取连麦配置失败")
            } else {
                tv_rtc_room.setText(R.string.elive_break_rtc)
                (activity as? LiveRoomInterface)?.enterRtcRoom(it ?: "")
            }
        })
        // A null recommendation hides the floating goods entirely.
        mViewModel.mShowRecommendGoods.observe(this, Observer<LiveGoods> {
            if (it != null) {
                floating_goods.setRecommendGoods(it)
            } else {
                floating_goods.hideAll()
            }
        })
        // Appends a batch after the existing items. With 5 items and 3 new ones, this notifies
        // range (5, 3) and scrolls to index 7; a null batch notifies a range of 0.
        mViewModel.mCommentList.observe(this, Observer<List<Comment>?> {
            val oldItems = mAdapter.items as Items
            val start = oldItems.size
            if (it != null) {
                oldItems.addAll(it)
            }
            mAdapter.notifyItemRangeInserted(start, oldItems.size - start)
            if (oldItems.size >= 1) {
                scrollToBottom(oldItems)
            }
        })
        // Empty or null buyer names are skipped.
        mViewModel.mUserBuy.observe(this, Observer<String> {
            if (!TextUtils.isEmpty(it)) {
                buy_view.addUser(it)
            }
        })
        mViewModel.mUserWelcome.observe(this, Observer<LineUser?> {
            welcome_view.addUser(it?.userName)
        })
        // Adds 1 to favourCount on the RoomDetails object returned by the host and shows the new
        // value.
        mViewModel.mLikeHeart.observe(this, Observer<Boolean> {
            (activity as? LiveRoomInterface)?.getRoomDetails()?.let {
                it.favourCount = it.favourCount + 1
                tv_like_num.text = it.favourCount.toString()
            }
        })
        mViewModel.mDeleteComment.observe(this, Observer<String?> {
            removeComment(it)
        })
        mViewModel.mAddComment.observe(this, Observer<Comment?> {
            if (it != null) {
                val items = mAdapter.items as Items
                val start = items.size
                items.add(it)
                mAdapter.notifyItemInserted(start)
                scrollToBottom(items)
            }
        })
        mViewModel.mShowTips.observe(this, Observer<String?> {
            showTips(it)
        })
        mViewModel.mNarrateGoods.observe(this, Observer<LiveGoods?> {
            if (it != null) {
                floating_goods.setGoods(it, "讲解中", "主播正在讲解")
            }
        })
        // Passes the goods id, which may be null, to floating_goods so it can hide that item.
        mViewModel.mCancelNarrateGoods.observe(this, Observer<Long?> {
            floating_goods.hideGoods(it)
        })
        mViewModel.mRefreshImgTxt.observe(this, Observer<Boolean> {
            (activity as? LiveRoomInterface)?.refreshImgTxt()
        })
        // Only true counts as sent: the input is cleared and the keyboard closed. False or null
        // shows a failure toast.
        mViewModel.mSendComment.observe(this, Observer<Boolean> {
            if (it == true) {
                et_input.setText(null)
                InputUtils.closeInput(activity)
            } else {
                toast("发送失败")
            }
        })
        // A null or empty user list keeps the viewers already shown, and the online number updates
        // on its own when present.
        mViewModel.mOnlineUserWrap.observe(this, Observer<LineUserWrap?> {
            var userList = it?.userList
            if (userList != null && !userList.isEmpty()) {
                mUserAdapter.resetData(userList)
                mUserAdapter.notifyDataSetChanged()
            }
            it?.onlineNum?.let {
                tv_scan_num.text = "$it"
            }
        })
        // Every gift event, even one with a null gift, refreshes liver info, which also restarts
        // the 20-second refresh countdown.
        mViewModel.mGift.observe(this, Observer<GiftEntity?> {
            mInfoVM.getLiverInfo(mViewModel.mMatrixId)
            if (it != null) {
                gift_group_view.addGift(it)
            }
        })
        mViewModel.mSvgaGift.observe(this, Observer<String?> {
            (activity as? LiveRoomInterface)?.showSvga(it)
        })
        // removeMessages before posting keeps exactly one WHAT_LOOP_LIVER pending, and a null
        // result still reschedules the next refresh.
        mInfoVM.mLiverInfo.observe(this, Observer<UserInfo?> {
            tv_gx_name.text = LiveConfiger.contribeName
            mHandler.removeMessages(WHAT_LOOP_LIVER)
            mHandler.sendEmptyMessageDelayed(WHAT_LOOP_LIVER, DELAY_LOOP_LIVER_TIME)
            if (it != null) {
                val gx = it.getGxd ?: 0
                // Values under 10000 show as-is; for example, 9999 shows "9999", and 12345 becomes
                // 12345 / 10000 = 1.2345, shown with two decimals as 1.23 with a suffix.
                if (gx < 10000) {
                    tv_gx.text = "$gx"
                } else {
                    tv_gx.text = String.format("%.2f万", gx.toFloat() / 10000)
                }
                tv_fans_num.text = it.fansNum?.toString()
                setFollow(it.isFollow != 0)
            }
        })
        mInfoVM.mFollowSucceed.observe(this, Observer<Boolean> {
            if (it == true) {
                showTips("操作成功")
                followTrigger()
            }
        })
        mViewModel.mLiveState.observe(this, Observer<LiveState?> {
            (activity as? LiveRoomInterface)?.updateLiveState(it)
        })
    }

    private fun setFollow(follow: Boolean) {
        // INVISIBLE keeps both views in the layout, so the follow button and the followed label
        // swap in the same place.
        if (follow) {
            iv_follow.visibility = View.INVISIBLE
            tv_followed.visibility = View.VISIBLE
        } else {
            iv_follow.visibility = View.VISIBLE
            tv_followed.visibility = View.INVISIBLE
        }
    }

    // Keeps the input layout above the soft keyboard by tracking the visible window bottom
    private val mOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // With no activity window the pass returns early and mGlobalBottom is not updated.
        val window = activity?.window ?: return@OnGlobalLayoutListener
        val visibleBounds = Rect()
        val decorView = window.decorView
        decorView.getWindowVisibleDisplayFrame(visibleBounds)
        // The first pass only records the bottom. Later, if the bottom moves up from 2000 to 1200,
        // the input shows with a bottomMargin of 800 so it sits above the keyboard; if it moves
        // down, the input hides.
        if (mGlobalBottom != 0 && visibleBounds.bottom != mGlobalBottom) {
            if (visibleBounds.bottom > mGlobalBottom) {
                input_layout.visibility = View.INVISIBLE
            } else {
                input_layout.visibility = View.VISIBLE
                val lp = input_layout.layoutParams as FrameLayout.LayoutParams
                lp.bottomMargin = mGlobalBottom - visibleBounds.bottom
                input_layout.layoutParams = lp
            }
        }
        mGlobalBottom = visibleBounds.bottom
    }

    private fun getLiverName(): String? {
        // Null when the host is not a LiveRoomInterface or has no room details; the same holds for
        // getLiverHead.
        return (activity as? LiveRoomInterface)?.getRoomDetails()?.liverName
    }

    private fun getLiverHead(): String? {
        return (activity as? LiveRoomInterface)?.getRoomDetails()?.liverImg
    }
}
