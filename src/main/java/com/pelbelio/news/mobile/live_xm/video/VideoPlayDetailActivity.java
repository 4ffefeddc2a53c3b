package com.pelbelio.news.mobile.live_xm.video;

import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;

/**
 * The video detail (video/ui/VideoPlayActivity) under the name other modules and the saved
 * collects open it by.
 */
public class VideoPlayDetailActivity extends VideoPlayActivity {
}
