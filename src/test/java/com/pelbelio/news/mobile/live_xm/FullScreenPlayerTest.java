/*
 * Drives the TV page in AgentWebFragment through its JavaScript bridge into VideoPlayActivity.
 * setUp starts the fake backend and registers the clip with ShadowMediaPlayer so that the player
 * can prepare it. The test then calls nativePlayVideo on the page's "android" interface, clicks
 * full_screen and checks that the started intent carries the stream as "path". Finally it opens
 * that intent and waits until the player plays the same path. tearDown stops the backend after
 * each test.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The older full-screen player (live_xm/VideoPlayActivity) is opened by the TV and radio pages
 * only: the page's script plays a stream over the page (nativePlayVideo), and its full-screen
 * button hands the stream to the player, which plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

    private final AppRunner runner = new AppRunner();
    private String stream;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
        stream = TMServerConfig.BASE_URL + "/files/video/clip.mp4";
        // MediaInfo(10000, 0) gives the clip a 10000 ms duration and no preparation delay. The
        // player shows that duration as "00:10", which the wait below expects.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void tearDown() {
        // Stopping the backend after each test lets the next test start its own backend in setUp.
        AppRunner.stopBackend();
    }

    @Test
    public void theTvPagesFullScreenButtonPlaysItsStreamInThePlayer() {
        // the TV page as the video tab's 电视 channel makes it
        Bundle args = new Bundle();
        args.putString("title", "电视");
        args.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/tvList.html");
        Fragment page = AgentWebFragment.newInstance(args);
        FragmentActivity tab = (FragmentActivity) runner.open(new Intent(runner.app(), FragmentActivity.class));
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // This marks the page as shown to the user, as the video tab's pager would.
        page.setUserVisibleHint(true);

        // The WebView sits somewhere inside the fragment's view tree, so web() searches for it.
        // The bridge is registered under the name "android", the name the page's script uses.
        AndroidInterface script = (AndroidInterface) shadowOf(web(page.getView())).getJavascriptInterface("android");
        script.nativePlayVideo(stream, "新闻频道");
        // Idling the main looper runs any work posted by the bridge call before video_fl is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.video_fl).getVisibility());

        page.getView().findViewById(R.id.full_screen).performClick();
        Intent started = shadowOf(tab).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(stream, started.getStringExtra("path"));
        Activity player = runner.open(started);
        PLVideoView video = player.findViewById(R.id.PLVideoView);
        // Each pass moves the main looper 100 ms on. The wait ends once the video is playing and
        // video_total reads "00:10", or when runUntil's limit of 5000 is reached.
        assertTrue(runner.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return video.isPlaying() && "00:10".contentEquals(((TextView) player.findViewById(R.id.video_total)).getText());
        }, 5000));
        assertEquals(stream, video.getVideoPath());
    }

    /**
     * Searches depth-first, counting the view itself first and then its children in order. It
     * returns the first WebView found, or null when the tree holds none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = web(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
