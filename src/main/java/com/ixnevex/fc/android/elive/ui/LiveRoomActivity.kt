/*
 * Hosts a single live room. It reads the room ids from the launch intent into a view model, sets
 * up a sliding room gallery, a video player and a drawer of recommended rooms, and then reacts to
 * the view model's live data. Room details decide which URL is played (preview, playback or pull
 * stream, depending on status) and which pages the view pager holds. playUrl records the last
 * accepted URL in mCurrentUrl, and while mInRtc is true it does not start the player. Entering an
 * RTC room locks the drawer and pager, and exiting unlocks them and replays that URL. Fragments
 * call back through LiveRoomInterface, and most of those calls are forwarded to the
 * LiveMainFragment held by the pager adapter.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.opensource.svgaplayer.SVGAImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.LiveAdapter
import com.ixnevex.fc.android.elive.player.LivePlayer
import com.ixnevex.fc.android.elive.player.OnClickUiToggleListener
import com.ixnevex.fc.android.elive.pojo.GiftWrap
import com.ixnevex.fc.android.elive.pojo.LiveRoom
import com.ixnevex.fc.android.elive.pojo.LiveState
import com.ixnevex.fc.android.elive.pojo.LiveStream
import com.ixnevex.fc.android.elive.pojo.RoomDetails
import com.ixnevex.fc.android.elive.svga.SvgaManager
import com.ixnevex.fc.android.elive.view.DrawerLayout
import com.ixnevex.fc.android.elive.view.MyViewPager
import com.ixnevex.fc.android.elive.view.NoNestedRecyclerView
import com.ixnevex.fc.android.elive.view.RoomGridSpace
import com.ixnevex.fc.android.elive.view.dialog.ExitDialog
import com.ixnevex.fc.android.elive.view.gallery.Direction
import com.ixnevex.fc.android.elive.view.gallery.LiveRoomGallery
import com.ixnevex.fc.android.elive.view.gallery.OnBackupPrepareDismissListener
import com.ixnevex.fc.android.elive.viewbinder.LiveRoomBinder

import kotlin.jvm.JvmStatic

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.utils.StatusBarHelper

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class LiveRoomActivity : BaseLiveActivity(), LiveRoomInterface {

    /**
     * Null until the first room details arrive. It is re-read from the view pager in the clear
     * callback and in setRoomDetails, so every forward to a page fragment uses safe calls and does
     * nothing while it is null.
     */
    private var mLiveAdapter: LiveAdapter? = null
    /**
     * The stream last passed to startPlay. It is replayed with the current status whenever the
     * live status changes.
     */
    private var mLiveStream: LiveStream? = null
    /**
     * Obtained through ViewModelProviders for this activity, so the same instance survives
     * configuration changes. It is internal, so other classes in the module can read it.
     */
    internal val mViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(this).get(LiveRoomViewModel::class.java)
    }
    private val mSvgaManager by lazy {
        SvgaManager(findViewById<SVGAImageView>(R.id.imv_svga))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.elive_activity_live_play)
        // getLongExtra returns 0 when an extra is absent. A launch through the one-argument start
        // therefore gives plate ids of 0, not null; the plate ids are null only when there is no
        // intent.
        mViewModel.mRoomId = intent?.getLongExtra("room_id", 0L) ?: 0L
        mViewModel.mPlateId = intent?.getLongExtra("plate_id", 0L)
        mViewModel.mPlateLiveId = intent?.getLongExtra("plate_live_id", 0L)
        initLiveGallery()
        initPlayer()
        // LiveData delivers values only once the activity is at least started, so the gallery and
        // player set up above exist before setRoomDetails runs.
        mViewModel.mRoomDetails.observe(this, Observer { setRoomDetails(it) })
        mViewModel.mRecommendRoomList.observe(this, Observer { list ->
            (mAdapter.items as Items).let {
                it.clear()
                list?.let { newList -> it.addAll(newList) }
                mAdapter.notifyDataSetChanged()
            }
        })
        mViewModel.mLiveStatus.observe(this, Observer {
            (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.updateRoomStatus(it)
            // Re-plays the last stream under the new status. If the resulting URL equals
            // mCurrentUrl, playUrl does nothing.
            startPlay(mLiveStream, mViewModel.mCurrentStatus)
        })
        mViewModel.loadConfig()
    }

    private fun initLiveGallery() {
        findViewById<LiveRoomGallery>(R.id.live_room_gallery).setCanSlideToCallback {
            // Sliding to another room needs the view model's permission and no gift fragment on
            // screen. isShowGiftFragment finds that fragment by its class-name tag.
            mViewModel.canSlideTo(it) && !isShowGiftFragment()
        }
        findViewById<LiveRoomGallery>(R.id.live_room_gallery).setCompleteCallback {
            mViewModel.slideComplete(it)
        }
        findViewById<LiveRoomGallery>(R.id.live_room_gallery).setOnClearViewCallback {
            // Runs when the gallery clears the current room. It resets the player's background and
            // empties the pager pages, so the old room's fragments do not remain while the next
            // room loads.
            findViewById<LivePlayer>(R.id.live_player).setPlayerPrepareBackgroundResource(R.drawable.elive_live_bg)
            mLiveAdapter = findViewById<MyViewPager>(R.id.view_pager).adapter as LiveAdapter
            mLiveAdapter?.clear()
            mLiveAdapter?.notifyDataSetChanged()
        }
        findViewById<LiveRoomGallery>(R.id.live_room_gallery).setOnBackupPrepareDismissListener(object : OnBackupPrepareDismissListener {
            override fun onPrepare(direction: Direction) {
                // While sliding, shows the neighbouring room's cover in imv_backup; onDismiss
                // removes the bitmap.
                val liveRoom = mViewModel.prepareSimpleLiveRoom(direction)
                liveRoom?.let {
                    Glide.with(findViewById<ImageView>(R.id.imv_backup)).load(it.liveCover).into(findViewById<ImageView>(R.id.imv_backup))
                }
            }

            override fun onDismiss(direction: Direction) {
                findViewById<ImageView>(R.id.imv_backup).setImageBitmap(null)
            }
        })
    }

    private fun initPlayer() {
        // The show type and the player manager are global GSY settings. The previous show type is
        // kept so that onDestroy can restore it.
        mShowVideoType = GSYVideoType.getShowType()
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        findViewById<LivePlayer>(R.id.live_player).setIsTouchWiget(false)
        findViewById<LivePlayer>(R.id.live_player).isLooping = true
        // Tapping the player calls showAll, which makes the drawer layout visible again after
        // hideAll.
        findViewById<LivePlayer>(R.id.live_player).setOnClickUiToggleListener(object : OnClickUiToggleListener {
            override fun onClickUiToggle() {
                showAll()
            }
        })
    }

    private fun initDrawerRecyclerView() {
        // The top padding clears the status bar plus 10. These padding values are raw pixels, not
        // dp.
        findViewById<NoNestedRecyclerView>(R.id.drawer_recycler_view).setPadding(16, StatusBarHelper.getStatusBarHeight(this) + 10, 16, 0)
        mAdapter.register(LiveRoom::class.java, LiveRoomBinder({ liveRoom ->
            findViewById<DrawerLayout>(R.id.drawer_layout).close()
            // mCurrentUrl is reset so that the new room's URL plays even if it equals the old one.
            // The room change waits 400 ms, after the drawer's close has started.
            mCurrentUrl = null
            mViewModel.clearListRoomData()
            // switch to the chosen room once the drawer has closed
            findViewById<DrawerLayout>(R.id.drawer_layout).postDelayed({
                mViewModel.changeRoom(liveRoom)
            }, 400)
        }))
        findViewById<NoNestedRecyclerView>(R.id.drawer_recycler_view).layoutManager = GridLayoutManager(this, 2)
        findViewById<NoNestedRecyclerView>(R.id.drawer_recycler_view).addItemDecoration(RoomGridSpace())
        findViewById<NoNestedRecyclerView>(R.id.drawer_recycler_view).adapter = mAdapter
    }

    override fun onBackPressed() {
        // Back is handled in this order: close the drawer, then pop a back-stack fragment such as
        // one added by startFragment, then, while in RTC, ask for confirmation, and otherwise
        // finish as usual.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isOpen()) {
            findViewById<DrawerLayout>(R.id.drawer_layout).close()
            return
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
            return
        }
        if (mViewModel.mInRtc) {
            // When the exit dialog is already showing in RTC, back falls through to the default
            // handling instead of opening a second dialog.
            if (mDialog?.isShowing == true) {
                super.onBackPressed()
                return
            }
            showExitDialog()
            return
        }
        super.onBackPressed()
    }

    /**
     * 退出弹框
     */
    private fun showExitDialog() {
        // The confirm callback finishes the activity. mDialog is kept so that onBackPressed can
        // check whether it is showing.
        mDialog = ExitDialog(this) {
            finish()
        }
        mDialog?.show()
    }

    override fun onPause() {
        super.onPause()
        // While in RTC the GSY player is left alone. It is paused in onRTCShowComplete and
        // restarted in exitRtcRoom.
        if (!mViewModel.mInRtc) GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!mViewModel.mInRtc) GSYVideoManager.onResume(false)
    }

    override fun onDestroy() {
        // Releases all GSY videos and restores the global show type saved in initPlayer before the
        // activity goes away.
        mSvgaManager.destroy()
        GSYVideoManager.releaseAllVideos()
        mShowVideoType?.let { GSYVideoType.setShowType(it) }
        super.onDestroy()
    }

    /**
     * 赋值
     */
    private fun setRoomDetails(roomDetails: RoomDetails?) {
        // The recommendation drawer can be dragged open only when the room has recommendations.
        if (!mViewModel.mHaveRecommend) {
            findViewById<DrawerLayout>(R.id.drawer_layout).setEnableDrag(false)
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).setEnableDrag(true)
        }
        // With null details only the drawer drag setting changes.
        roomDetails?.let {
            mSvgaManager.initialize()
            findViewById<LivePlayer>(R.id.live_player).setPlayingBackgroundColor(Color.BLACK)
            // Only the first stream is used. A null or empty list gives a null stream, and for the
            // live status startPlay then plays nothing.
            mLiveStream = it.liveStreamList?.firstOrNull()
            startPlay(mLiveStream, it.status)
            val fragmentList = ArrayList<Fragment>()
            // The info page comes before the main page when image-text or an intro exists, giving
            // two pages, so index 1 selects the main page. With only the main page, ViewPager
            // clamps index 1 to 0.
            if (mViewModel.mHaveImgTxt || mViewModel.mHaveIntro) {
                fragmentList.add(LiveInfoFragment.newInstance(mViewModel.mRoomId, mViewModel.mIntro))
            }
            fragmentList.add(LiveMainFragment.newInstance(mViewModel.mRoomId))
            // The first details create the adapter, keep up to two pages alive off screen and
            // register the drawer binder once. Later details only swap the page list.
            if (findViewById<MyViewPager>(R.id.view_pager).adapter == null) {
                mLiveAdapter = LiveAdapter(supportFragmentManager, fragmentList)
                findViewById<MyViewPager>(R.id.view_pager).adapter = mLiveAdapter
                findViewById<MyViewPager>(R.id.view_pager).offscreenPageLimit = 2
                findViewById<MyViewPager>(R.id.view_pager).currentItem = 1
                initDrawerRecyclerView()
            } else {
                mLiveAdapter = findViewById<MyViewPager>(R.id.view_pager).adapter as LiveAdapter
                mLiveAdapter?.update(fragmentList)
                mLiveAdapter?.notifyDataSetChanged()
            }
        }
    }

    //--------------------------------vvvvvvvvvvvvvvvvv----------LiveRoomInterface-----------vvvvvvvvvvvvvvvvvvvvvvvvvvv------------------------

    override fun switchExplanation(url: String?) {
        // Plays the explanation URL directly, bypassing playUrl, so mCurrentUrl still holds the
        // room stream and backPlayUrl can return to it. This path does not check mInRtc.
        if (!TextUtils.isEmpty(url)) {
            findViewById<LivePlayer>(R.id.live_player).setUp(url, false, null)
            findViewById<LivePlayer>(R.id.live_player).startPlayLogic()
            (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.switchExplanation()
        }
    }

    override fun switchCameraPosition(liveStream: LiveStream?) {
        startPlay(liveStream, mViewModel.mCurrentStatus)
    }

    /**
     * Status 1 plays the room's preview URL, status 3 plays playback, and any other value,
     * including null, plays the stream's pullRtmp. For example, status 3 with an empty stream
     * playbackUrl falls back to the room details' playbackUrl.
     */
    private fun startPlay(liveStream: LiveStream?, liveStatus: Int?) {
        mLiveStream = liveStream
        if (liveStatus == 1) {
            //预览
            val url = mViewModel.mRoomDetails.value?.perviewUrl
            if (!TextUtils.isEmpty(url)) {
                playUrl(url)
            }
        } else if (liveStatus == 3) {
            //回放
            val backUrl = liveStream?.playbackUrl
            playUrl(if (TextUtils.isEmpty(backUrl)) mViewModel.mRoomDetails.value?.playbackUrl else backUrl)
        } else {
            liveStream?.stream?.let {
                it.pullRtmp?.let { url ->
                    playUrl(url)
                }
            }
        }
    }

    /**
     * The last URL accepted by playUrl. It is recorded even in RTC, when nothing is started, so
     * that exitRtcRoom can set it up later.
     */
    private var mCurrentUrl: String? = null

    private fun playUrl(url: String?) {
        // Empty or null URLs are ignored, and the same URL twice in a row starts playback only
        // once.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(mCurrentUrl, url)) {
            mCurrentUrl = url
            if (!mViewModel.mInRtc) {
                findViewById<LivePlayer>(R.id.live_player).setUp(url, false, null)
                findViewById<LivePlayer>(R.id.live_player).startPlayLogic()
            }
        }
    }

    /**
     * Clearing mCurrentUrl first lets the equality check in playUrl pass, so the same room URL is
     * set up again, for example after an explanation video.
     */
    override fun backPlayUrl() {
        val url = mCurrentUrl
        mCurrentUrl = null
        playUrl(url)
    }

    override fun getRoomDetails() = mViewModel.mRoomDetails.value

    /**
     * Fragments are tagged with their class name and pushed onto the back stack, so back pops them
     * and isShowGiftFragment can find them. commitAllowingStateLoss avoids an exception when this
     * is called after state has been saved.
     */
    override fun startFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.elive_push_bottom_in, R.anim.elive_push_bottom_out, R.anim.elive_push_bottom_in, R.anim.elive_push_bottom_out)
            .add(R.id.fragment_container, fragment, fragment.javaClass.name).addToBackStack(null).commitAllowingStateLoss()
    }

    private fun isShowGiftFragment(): Boolean {
        val giftFragment = supportFragmentManager.findFragmentByTag(LiveGiftFragment::class.java.name)
        return giftFragment != null
    }

    /**
     * Repeated calls are ignored. mInRtc is set first, so from here playUrl records URLs without
     * starting the player.
     */
    override fun enterRtcRoom(roomToken: String) {
        if (mViewModel.mInRtc) {
            return
        }
        mViewModel.mInRtc = true
        findViewById<DrawerLayout>(R.id.drawer_layout).setEnableDrag(false)
        // Locks both drawer dragging and page scrolling while the RTC view is up.
        findViewById<MyViewPager>(R.id.view_pager).mEnableScroll = false
        supportFragmentManager.beginTransaction()
            .replace(R.id.rtc_container, RTCRoomFragment.newInstance(roomToken), RTCRoomFragment::class.java.name).commitAllowingStateLoss()
    }

    override fun onRTCShowComplete() {
        // The live video is paused only once the RTC view reports that it is shown, not at entry.
        GSYVideoManager.onPause()
    }

    override fun haveImgTxtFunction() = mViewModel.mHaveImgTxt

    override fun haveIntroFunction() = mViewModel.mHaveIntro

    override fun showAll() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).visibility != View.VISIBLE) {
            findViewById<DrawerLayout>(R.id.drawer_layout).visibility = View.VISIBLE
        }
    }

    override fun hideAll() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).visibility != View.INVISIBLE) {
            findViewById<DrawerLayout>(R.id.drawer_layout).visibility = View.INVISIBLE
        }
    }

    override fun refreshImgTxt() {
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveInfoFragment } as? LiveInfoFragment)?.refreshImgTxt()
    }

    override fun showTips(tips: String?) {
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.showTips(tips)
    }

    override fun sendGift(gift: GiftWrap) {
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.sendGift(gift)
    }

    override fun showSvga(svga: String?) {
        mSvgaManager.play(svga)
    }

    override fun followTrigger() {
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.followTrigger()
    }

    override fun showCameraPosition() {
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.showCameraPosition()
    }

    override fun onBuyNow() {
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.onBuyNow()
    }

    override fun updateLiveState(state: LiveState?) {
        // Forwards the state to the view model. Any resulting status change reaches the
        // mLiveStatus observer set up in onCreate.
        mViewModel.updateLiveState(state)
    }

    override fun exitRtcRoom() {
        // Clears the flag before restarting so that later playUrl calls start the player again. If
        // no URL was ever recorded, startPlayLogic runs without a new setUp.
        mViewModel.mInRtc = false
        mCurrentUrl?.let { findViewById<LivePlayer>(R.id.live_player).setUp(it, false, null) }
        findViewById<LivePlayer>(R.id.live_player).startPlayLogic()
        // Dragging comes back only when the room has recommendations, matching setRoomDetails.
        if (mViewModel.mHaveRecommend) {
            findViewById<DrawerLayout>(R.id.drawer_layout).setEnableDrag(true)
        }
        findViewById<MyViewPager>(R.id.view_pager).mEnableScroll = true
        // The RTC fragment is found by the class-name tag it was given in enterRtcRoom.
        val rtcFragment = supportFragmentManager.findFragmentByTag(RTCRoomFragment::class.java.name)
        rtcFragment?.let {
            supportFragmentManager.beginTransaction()
                .remove(it).commitAllowingStateLoss()
        }
        (mLiveAdapter?.fragments?.firstOrNull { it is LiveMainFragment } as? LiveMainFragment)?.onExitRTCRoomComplete()
    }
    //--------------------------------^^^^^^^^^^^^^^^^----------LiveRoomInterface-----------^^^^^^^^^^^^^^^^^^^^^^^^^^^^^------------------------

    /** Adapter of the recommended rooms in the drawer */
    private val mAdapter: MultiTypeAdapter by lazy {
        // Backed by Items so the recommendation observer can cast adapter.items and edit it in
        // place.
        MultiTypeAdapter(Items())
    }
    private var mDialog: Dialog? = null
    /**
     * Null until initPlayer saves the global show type; onDestroy restores it only when it is set.
     */
    private var mShowVideoType: Int? = null

    companion object {
        /**
         * 跳转到直播间
         * */
        @JvmStatic
        fun start(context: Context, roomId: Long?) {
            val intent = Intent(context, LiveRoomActivity::class.java)
            // A null room id is sent as 0, and the plate extras are left out, so onCreate reads
            // them as 0.
            intent.putExtra("room_id", roomId ?: 0L)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, roomId: Long?, plateId: Long?, plateLiveId: Long?) {
            val intent = Intent(context, LiveRoomActivity::class.java)
            intent.putExtra("room_id", roomId ?: 0L)
            // Null ids are sent as 0, the same as absent extras in onCreate.
            intent.putExtra("plate_id", plateId ?: 0L)
            intent.putExtra("plate_live_id", plateLiveId ?: 0L)
            context.startActivity(intent)
        }
    }
}
