/*
 * Opens a live broadcast either in the native live room or in the H5 page, chosen by showType.
 * Only 1 goes to LiveRoomActivity with the video, plate and plate-live ids; any other value, 0
 * included, starts LiveH5Activity with an "h5_url" extra. The three methods differ only in the
 * extras given to the H5 page.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.content.Intent;

import com.pelbelio.news.mobile.live_xm.LiveH5Activity;
import com.pelbelio.news.mobile.live_xm.pojo.Live2Details;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;

public class LiveUtils {

    /**
     * 开始直播，showType为1时进入直播间，否则打开H5页面
     *
     * @param liveDetailsRes 视频信息
     */
    public static void startLive(Context context, LiveDetailsRes liveDetailsRes) {
        if (liveDetailsRes.showType == 1) {
            long videoId = liveDetailsRes.getId();
            long plateId = liveDetailsRes.plateId;
            long plateLiveId = liveDetailsRes.plateliveId;
            LiveRoomActivity.start(context, videoId, plateId, plateLiveId);
        } else {
            // The H5 page gets only the URL here, with no "live_id" extra.
            Intent i = new Intent(context, LiveH5Activity.class);
            i.putExtra("h5_url", liveDetailsRes.h5LiveUrl);
            context.startActivity(i);
        }
    }

    /**
     * Same as startLive, but the H5 page also gets the live id under "live_id".
     */
    public static void startLiveAndId(Context context, LiveDetailsRes liveDetailsRes) {
        if (liveDetailsRes.showType == 1) {
            long videoId = liveDetailsRes.getId();
            long plateId = liveDetailsRes.plateId;
            long plateLiveId = liveDetailsRes.plateliveId;
            LiveRoomActivity.start(context, videoId, plateId, plateLiveId);
        } else {
            Intent i = new Intent(context, LiveH5Activity.class);
            i.putExtra("h5_url", liveDetailsRes.h5LiveUrl);
            i.putExtra("live_id", liveDetailsRes.getId());
            context.startActivity(i);
        }
    }

    /**
     * Overload for Live2Details: the H5 page is given this object's share URL as "h5_url",
     * together with its id as "live_id".
     */
    public static void startLiveAndId(Context context, Live2Details liveDetailsRes) {
        if (liveDetailsRes.showType == 1) {
            long videoId = liveDetailsRes.getId();
            long plateId = liveDetailsRes.plateId;
            long plateLiveId = liveDetailsRes.plateliveId;
            LiveRoomActivity.start(context, videoId, plateId, plateLiveId);
        } else {
            Intent i = new Intent(context, LiveH5Activity.class);
            i.putExtra("h5_url", liveDetailsRes.getShare_url());
            i.putExtra("live_id", liveDetailsRes.getId());
            context.startActivity(i);
        }
    }

}
