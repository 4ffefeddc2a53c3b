/*
 * Full-screen looping video player that plays either a raw Uri from startForUri or the first
 * attachment of a Disclose from start. initViews picks the source with hasParam("uri"), and each
 * branch starts playback once the view reports it is prepared. The activity lifecycle drives the
 * player: onResume calls restart, onPause pauses and onDestroy releases it.
 */
package org.quavetor.app.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import kotlinx.android.synthetic.main.activity_video_play_disclose.*

import org.quavetor.app.R
import org.quavetor.app.model.Disclose
import org.quavetor.lib.ui.BaseActivity
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.hasParam
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.jetbrains.anko.startActivity

class VideoPlayActivity : BaseActivity(R.layout.activity_video_play_disclose) {
    companion object {
        fun start(context: Context, disclose: Disclose) {
            context.startActivity<VideoPlayActivity>("disclose" to disclose)
        }

        fun startForUri(context: Context, uri: Uri) {
            context.startActivity<VideoPlayActivity>("uri" to uri)
        }
    }

    /**
     * Android requires requestWindowFeature before content is added, so both window calls precede
     * super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)//隐藏标题
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,//设置FULL全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        if (hasParam("uri")) {
            //播放指定URI
            val uri = if (intent?.hasExtra("uri") == true)
                // Null when the extra is absent, in which case setVideoURI receives null.
                intent.getParcelableExtra<Uri>("uri") else null
            // Without this listener the view would only load the video and not begin playing.
            video_view2.setOnPreparedListener(object : OnPreparedListener {
                override fun onPrepared() {
                    video_view2.start()
                }
            })
            //循环播放
            video_view2.setRepeatMode(2)
            video_view2.setVideoURI(uri)
        } else {
            val disclose = if (intent?.hasExtra("disclose") == true)
                intent.getParcelableExtra<Disclose>("disclose") else null
            // This branch needs the Disclose extra that start supplies, and a missing one throws.
            if (disclose == null) {
                throw  NullPointerException()
            }
            //设置播放完成重复播放
            video_view2.setOnPreparedListener(object : OnPreparedListener {
                override fun onPrepared() {
                    video_view2.start()
                }
            })
            video_view2.setRepeatMode(2)
            val attchment = disclose.attchment
            // Only the first attachment is played. A null or empty list shows a toast and closes
            // the screen.
            if (attchment != null && attchment.isNotEmpty()) {
                video_view2.setVideoURI(Uri.parse(attchment[0].url))
            } else {
                ToastUtil.showToast("获取视频播放地址失败")
                finish()
            }
            // The back button is wired only in this branch, so Uri playback relies on system back.
            image_back.setOnClickListener { view ->
                AutoTrackerAgent.onViewClick(view)
                finish()
            }
        }
    }

    override fun isImmersionBarEnabled(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        video_view2?.restart()
    }

    override fun onPause() {
        super.onPause()
        video_view2?.pause()
    }

    /**
     * release frees the player after the activity is destroyed; the safe call skips it when the
     * view is null.
     */
    override fun onDestroy() {
        super.onDestroy()
        video_view2?.release()
    }
}
