/*
 * Plays one video with the GSY player and shows a thumbnail image on the player. It can also tint
 * the title bar with a stored theme color. onCreate reads the intent's "url" and "img" extras and
 * gives relative URLs a base prefix before the player is set up. The shared GSYVideoManager is
 * paused with the activity and released when it is destroyed.
 */
package hlhj.fhp.burst.activitys

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.utils.TMSharedPUtil

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.base.BaseAty

import kotlinx.android.synthetic.main.activity_burst_video_play_aty.*

class VideoPlayAty : BaseAty() {
    private var videoUrl = ""
    private var thumbUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_burst_video_play_aty)
        // The color is applied only when a stored value exists and is non-empty, because
        // Color.parseColor throws on a string it cannot parse.
        if (TMSharedPUtil.getTMThemeColor(this)!= null && TMSharedPUtil.getTMThemeColor(this).isNotEmpty()){
            loTittle.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
        }

        videoUrl = intent.getStringExtra("url")
        thumbUrl = intent.getStringExtra("img")!!
        // This is a substring check, so any URL containing "http" is kept as is. Anything else,
        // such as "/v/a.mp4", is appended to Contents.PUBLICK_URL.
        if (!videoUrl.contains("http")) {
            videoUrl = Contents.PUBLICK_URL + videoUrl
        }
        videoPlayer.setUp(videoUrl, true, "")

        val imageView = ImageView(this)
            videoPlayer.thumbImageView = imageView
        // The ImageView is handed to the player first and filled by Glide afterwards, so the
        // thumbnail appears once loading ends.
        GlideUtil.loadImg(this, thumbUrl, imageView)
        //设置全屏按键功能
        videoPlayer.fullscreenButton.setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            videoPlayer.startWindowFullscreen(this, false, true)
        }
        //设置返回按键功能
        videoPlayer.backButton.setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            finish()
        }
        common_back_iv.setOnClickListener { view ->
            AutoTrackerAgent.onViewClick(view)
            finish()
        }
    }

    override fun onPause() {
        GSYVideoManager.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }


}
