/*
 * Shows a live stream full size through the process-wide GSYVideoManager player, using a layout
 * with a loading indicator and a surface container. prepareVideo lets the base view start
 * preparing, then puts a fresh TextureView in the container. That TextureView passes its Surface
 * to the shared manager only while this view is the manager's listener. setStateAndUi swaps the
 * background as the state changes: the prepare background while idle, preparing or failed, and the
 * playing colour once playing. Taps on the view go to the optional OnClickUiToggleListener.
 */
package com.ixnevex.fc.android.elive.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.ixnevex.fc.android.elive.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

/**
 * 直播间的播放器：the room's stream (or preview, or replay) drawn full size, through the process's
 * one player. While it prepares it shows the prepare background, while it plays the playing
 * colour (looping is the player's); a tap is handed to the room.
 */
class LivePlayer : GSYVideoView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** Touch gestures on the picture (seek, volume); the live room turns them off. */
    var isTouchWiget: Boolean = true
        private set

    /**
     * 0 means no prepare background; showPrepareBackground then leaves the current background
     * alone.
     */
    private var mPrepareBackground: Int = 0
    /**
     * null means reaching the playing state does not change the background.
     */
    private var mPlayingColor: Int? = null
    private var mUiToggleListener: OnClickUiToggleListener? = null

    override fun getLayoutId(): Int = R.layout.elive_live_player

    override fun init(context: Context) {
        super.init(context)
        // With no listener set, the tap is ignored.
        setOnClickListener { mUiToggleListener?.onClickUiToggle() }
    }

    fun setIsTouchWiget(touch: Boolean) {
        isTouchWiget = touch
    }

    fun setOnClickUiToggleListener(listener: OnClickUiToggleListener?) {
        mUiToggleListener = listener
    }

    fun setPlayerPrepareBackgroundResource(resId: Int) {
        mPrepareBackground = resId
        // Applied at once unless playing; otherwise it shows on the next idle, preparing or error
        // state set through setStateAndUi.
        if (mCurrentState != CURRENT_STATE_PLAYING) showPrepareBackground()
    }

    fun setPlayingBackgroundColor(color: Int) {
        mPlayingColor = color
        // While not playing, the colour is only stored and applied on the next switch to
        // CURRENT_STATE_PLAYING.
        if (mCurrentState == CURRENT_STATE_PLAYING) setBackgroundColor(color)
    }

    private fun showPrepareBackground() {
        if (mPrepareBackground != 0) setBackgroundResource(mPrepareBackground)
    }

    /**
     * Replaces the base class's state handling. States other than playing, idle, preparing and
     * error (pause, for example) keep whatever background is showing. Only the loading view is
     * driven here.
     */
    override fun setStateAndUi(state: Int) {
        mCurrentState = state
        when (state) {
            CURRENT_STATE_PLAYING -> mPlayingColor?.let { setBackgroundColor(it) }
            CURRENT_STATE_NORMAL, CURRENT_STATE_PREPAREING, CURRENT_STATE_ERROR -> showPrepareBackground()
        }
        findViewById<View>(R.id.loading)?.visibility =
            if (state == CURRENT_STATE_PREPAREING || state == CURRENT_STATE_PLAYING_BUFFERING_START) View.VISIBLE else View.GONE
    }

    override fun prepareVideo() {
        super.prepareVideo()
        // Each prepare clears the container and adds a new TextureView, so a view from an earlier
        // prepare never stays in the container.
        addTextureView()
    }

    /** The view the picture is drawn in, handed to the player once it can draw. */
    private fun addTextureView() {
        val container = findViewById<ViewGroup>(R.id.surface_container) ?: return
        container.removeAllViews()
        val textureView = TextureView(context)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            private var mSurface: Surface? = null

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // The manager is shared, so the surface is handed over only if this view is still
                // its listener; another player may have taken the manager meanwhile.
                if (GSYVideoManager.instance().listener() === this@LivePlayer) {
                    val created = Surface(surface)
                    mSurface = created
                    GSYVideoManager.instance().setSurface(created)
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // If no Surface was made here, there is nothing to release. Returning true lets
                // TextureView release the SurfaceTexture itself.
                val created = mSurface ?: return true
                // The manager's surface is cleared only while this view owns it, so a newer
                // player's surface is left in place; the local Surface is released in either case.
                if (GSYVideoManager.instance().listener() === this@LivePlayer) {
                    GSYVideoManager.instance().setSurface(null)
                }
                created.release()
                mSurface = null
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        container.addView(textureView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
