/*
 * Starts the module's video, audio and live screens, either by packing ids into Intent extras or
 * by calling a static start method. The extra keys here must match the ones the target activities
 * read, so renaming one on either side breaks that screen's input.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.content.Intent;

import com.pelbelio.news.mobile.live_xm.LiveH5Activity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItem2Activity;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;

public class StartVideoDetailUtil {

    //视频详情
    public static void startVideoActivity(Context con, int video_id) {
        Intent intent = new Intent(con, VideoPlayDetailActivity.class);
        intent.putExtra("video_id", video_id);
        con.startActivity(intent);
    }

    public static void startAudioActivity(Context con, int theme_id) {
        Intent intent = new Intent(con, AudioPlayActivity.class);
        intent.putExtra("theme_id", theme_id);
        con.startActivity(intent);
    }

    //竖屏视频详情
    public static void startDyActivity(Context context, int position, int clas, int type, int id, int page) {
        Intent intent = new Intent(context, VideoDyItemActivity.class);
        intent.putExtra("indexId", position);
        intent.putExtra("cls", clas);
        intent.putExtra("type", type);
        intent.putExtra("matrix_id", id);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    /**
     * Reuses the "indexId" key, which startDyActivity fills with a list position, to carry a video
     * id here, and sends the plate id under "platId".
     */
    public static void startSmallVideo(Context context, int videoId, int plateId) {
        Intent intent = new Intent(context, VideoDyItemActivity.class);
        intent.putExtra("indexId", videoId);
        intent.putExtra("platId", plateId);
        context.startActivity(intent);
    }

    //h5直播的详情页
    public static void startLiveH5Activity(Context context, String h5_url, int live_id) {
        Intent intent = new Intent(context, LiveH5Activity.class);
        intent.putExtra("h5_url", h5_url);
        intent.putExtra("live_id", live_id);
        context.startActivity(intent);
    }

    //退出悬浮窗
    public static void quitFloat() {
        // Closes the floating player window through FloatWindow's static call, so no Context is
        // needed.
        FloatWindow.closeFloatWindow();
    }

    //直播详情
    public static void startPortraitLiveActivity(Context context, int liveId) {
        // Opens the H5 live page with only "live_id" and no "h5_url".
        Intent intent = new Intent(context, LiveH5Activity.class);
        intent.putExtra("live_id", liveId);
        context.startActivity(intent);
    }

    public static void startLivePortrait(Context context, int liveId) {
        // Boxes the int id to a Long for the start method that takes only a live id.
        LiveRoomActivity.start(context, Long.valueOf(liveId));
    }

    public static void startAudioDetailsActivity(Context context, int audio_id) {
        // The audio id travels under the key "video_id".
        Intent intent = new Intent(context, AudioDetailsActivity.class);
        intent.putExtra("video_id", audio_id);
        context.startActivity(intent);
    }

    public static void startDy2Activity(Context context, int currentIndex, int[] videoIds, int plate_id) {
        Intent intent = new Intent(context, VideoDyItem2Activity.class);
        // The whole id array is sent as one int-array extra, alongside the current index and plate
        // id.
        intent.putExtra("video_ids_array", videoIds);//视频id列表
        intent.putExtra("video_current", currentIndex);
        intent.putExtra("plate_id", plate_id);
        context.startActivity(intent);
    }
}
