/*
 * Drives the vertical short-video feeds against a local backend started before each test,
 * launching them from a blank host activity the way the app's own helpers do. settle advances the
 * main looper in 100 ms steps until a condition holds, while page, title and playing read a
 * position's view through the layout manager. Tests that need more data rewrite the backend's JSON
 * files before the feed opens. The comment test carries the writing screen's result back to the
 * feed by hand.
 */
package com.pelbelio.news.mobile.live_xm.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbelio.news.mobile.live_xm.LiveXmBackend;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.player.FcDyPlayer;
import com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The vertical short-video feeds, opened as the app opens them (a short video of a section:
 * StartVideoDetailUtil.startSmallVideo; the news module's horizontal players: NavigateUtils →
 * startDy2Activity): one page a screen, its video playing, the next page plays when scrolled to;
 * the comments sheet and a comment written in VideoDYinDialog that comes back with 100011.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoFeedTest {

    /**
     * The section id passed to every feed opened here.
     */
    private static final int SECTION = 204;

    private final AppRunner runner = new AppRunner();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D32F2F");
        // Registers the clip address with the fake media player as a 10000 ms file, so players
        // given that address can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TMServerConfig.BASE_URL + "/files/video/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A plain activity for the helpers to launch the feeds from.
        host = runner.open(new Intent(runner.app(), Activity.class));
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void theFeedOpensAtTheTappedVideoAndPlaysThePageScrolledTo() {
        // The feed must open on position 1, showing 视频 23, among eight pages.
        StartVideoDetailUtil.startSmallVideo(host, 23, SECTION);
        Activity feed = runner.run(300);
        assertTrue(feed instanceof VideoDyItemActivity);
        RecyclerView pages = feed.findViewById(R.id.recycler_dy);
        assertTrue(settle(() -> playing(pages, 1)));
        assertEquals(8, pages.getAdapter().getItemCount());
        assertEquals("视频 23", title(pages, 1));

        pages.smoothScrollBy(0, pages.getHeight()); // a swipe up to the next page
        // the page's view is counted
        assertTrue(settle(() -> playing(pages, 2)
                && Backend.store.list("video_reports").toString().contains("\"video_id\":\"24\"")));
        assertEquals("视频 24", title(pages, 2));
    }

    @Test
    public void aCommentWrittenFromTheSheetComesBackWith100011AndIsCounted() {
        runner.login(5000);
        StartVideoDetailUtil.startSmallVideo(host, 23, SECTION);
        Activity feed = runner.run(300);
        RecyclerView pages = feed.findViewById(R.id.recycler_dy);
        assertTrue(settle(() -> page(pages, 1) != null));
        // The page's comment button opens the comments sheet as a dialog, which is read below as
        // the latest dialog.
        page(pages, 1).findViewById(R.id.text_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Video 23 starts with no comments.
        assertTrue(settle(() -> "0条评论".equals(((TextView) sheet.findViewById(R.id.text_comm_num)).getText().toString())));

        // The sheet's bottom bar opens the writing screen as a separate activity.
        sheet.findViewById(R.id.linear_bottom).performClick();
        Activity write = runner.run(300);
        assertTrue(write instanceof VideoDYinDialog);
        ((EditText) write.findViewById(R.id.et_input)).setText("太棒了");
        write.findViewById(R.id.send_comment_dy).performClick();
        // Sending finishes the writing screen. Its result code must be 100011, and the comment
        // must be kept for video 23 at the top level, with pid 0.
        assertTrue(settle(write::isFinishing));
        assertEquals(100011, shadowOf(write).getResultCode());
        JsonArray comments = Backend.store.list("xm_video_comments");
        JsonObject kept = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals(23, kept.get("video_id").getAsInt());
        assertEquals(0, kept.get("pid").getAsInt());

        // the feed gets the dialog's result: the sheet reloads and both counts go up
        shadowOf(feed).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // Once the result is delivered, the sheet's count must read 1 and the feed must show the
        // text; the page's own comment count is checked after.
        assertTrue(settle(() -> "1条评论".equals(((TextView) sheet.findViewById(R.id.text_comm_num)).getText().toString())
                && AppRunner.texts(feed).contains("太棒了")));
        assertEquals("1", ((TextView) page(pages, 1).findViewById(R.id.text_comment)).getText().toString());
    }

    @Test
    public void theNewsFeedOfGivenVideosLoadsEachPagesDetailsAndPlaysIt() {
        // four videos: the third page is not the last but one, so no further page is asked for
        NavigateUtils.navigate2DY2(host, 1, new int[]{22, 23, 24, 25}, SECTION);
        Activity feed = runner.run(300);
        assertTrue(feed instanceof VideoDyItem2Activity);
        RecyclerView pages = feed.findViewById(R.id.recycler_dy);
        // navigate2DY2 with index 1 opens on the second of the given ids, 23.
        assertTrue(settle(() -> playing(pages, 1) && "视频 23".equals(title(pages, 1))));

        pages.smoothScrollBy(0, pages.getHeight()); // a swipe up to the next page
        assertTrue(settle(() -> playing(pages, 2) && "视频 24".equals(title(pages, 2))));
    }

    @Test
    public void reachingTheLastPageAddsTheNextPageOnce() throws Exception {
        // twelve more short videos in the section: its second page of ten is full
        Path videos = Paths.get(System.getProperty("backend.data"), "video", "videos.json");
        String all = new String(Files.readAllBytes(videos), StandardCharsets.UTF_8);
        int start = all.indexOf("{\"video_id\": 29,");
        String line = all.substring(start, all.indexOf('\n', start) + 1);
        StringBuilder more = new StringBuilder(line);
        // Appends twelve copies of video 29's line after the original, with ids 2901 to 2912.
        for (int n = 1; n <= 12; n++) {
            more.append(line.replace("\"video_id\": 29,", "\"video_id\": " + (2900 + n) + ","));
        }
        Files.write(videos, all.replace(line, more).getBytes(StandardCharsets.UTF_8));
        // With three given videos, position 2 is the last page, so reaching it asks for the
        // section's next page.
        NavigateUtils.navigate2DY2(host, 1, new int[]{22, 23, 24}, SECTION);
        Activity feed = runner.run(300);
        RecyclerView pages = feed.findViewById(R.id.recycler_dy);
        assertTrue(settle(() -> playing(pages, 1)));

        // a swipe up to the last page, which asks for the next page, and a pull up there before it comes
        pages.smoothScrollBy(0, pages.getHeight());
        // Steps the looper 16 ms at a time until the smooth scroll has stopped on the last page.
        while (pages.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // A pull-up now could request the same next page a second time; the counts below show the
        // page is added once.
        pullUp(feed.findViewById(R.id.refreshLayout));
        assertTrue(settle(() -> playing(pages, 2) && pages.getAdapter().getItemCount() >= 13));
        runner.run(1000);
        // Three given pages plus one page of 10 make 13. The extra 1000 lets any second copy of
        // that page arrive first, which would raise the count.
        assertEquals(13, pages.getAdapter().getItemCount());
    }

    @Test
    public void theCommentSheetsFooterEndsAfterTheNextPageIsAskedFor() throws Exception {
        // one comment more than the sheet's page of 99
        Path file = Paths.get(System.getProperty("backend.data"), "video", "comments.json");
        // The file is a JSON array. Its closing bracket is cut off, 100 comment objects for video
        // 23 are appended, and the bracket is put back.
        String all = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        StringBuilder comments = new StringBuilder(all.substring(0, all.lastIndexOf(']')).trim());
        for (int n = 1; n <= 100; n++) {
            comments.append(",\n{\"id\": ").append(1000 + n).append(", \"video_id\": 23, \"pid\": 0, \"member_id\": 0, ")
                    .append("\"member_nickname\": \"观众\", \"head_pic\": \"\", \"comment_content\": \"评论 ").append(n)
                    .append("\", \"comment_time\": \"2024-05-02 12:00:00\", \"status\": 1}");
        }
        Files.write(file, comments.append("\n]\n").toString().getBytes(StandardCharsets.UTF_8));
        NavigateUtils.navigate2DY2(host, 1, new int[]{22, 23, 24, 25}, SECTION);
        Activity feed = runner.run(300);
        RecyclerView pages = feed.findViewById(R.id.recycler_dy);
        assertTrue(settle(() -> "视频 23".equals(title(pages, 1))));
        page(pages, 1).findViewById(R.id.text_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.comm_recycler);
        // The sheet's first page holds 99 of the 100 added comments.
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 99));

        // Scrolls far past the end so the list sits at its bottom before the pull-up.
        list.scrollBy(0, 1000000);
        pullUp(sheet.findViewById(R.id.btm_refresh)); // at the end of the list: the next page
        assertTrue(settle(() -> list.getAdapter().getItemCount() == 100));
        runner.run(1000);
        // Once the hundredth comment is in, the footer must show its pull-up prompt again.
        assertEquals("上拉加载更多", footer(sheet.findViewById(R.id.btm_refresh)));
    }

    /** A finger pulling the refresh layout's content up past its footer, and letting go. */
    private static void pullUp(View refresh) {
        // All four events share down time t and are spaced 10 ms apart. The short move from 300 to
        // 280 starts an upward drag, and the long move carries the content 2300 further before the
        // finger lifts.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 280, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, -2000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, -2000, 0));
    }

    /** The text the refresh layout's footer shows. */
    private static String footer(ViewGroup refresh) {
        // Returns the first TextView inside the first ClassicsFooter child that has one, or null
        // when there is none.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ClassicsFooter) {
                ClassicsFooter footer = (ClassicsFooter) refresh.getChildAt(i);
                for (int j = 0; j < footer.getChildCount(); j++) {
                    if (footer.getChildAt(j) instanceof TextView) {
                        return ((TextView) footer.getChildAt(j)).getText().toString();
                    }
                }
            }
        }
        return null;
    }

    private static View page(RecyclerView pages, int position) {
        // Null when no view is laid out at that position, for example before the feed has loaded.
        return pages.getLayoutManager().findViewByPosition(position);
    }

    private static String title(RecyclerView pages, int position) {
        View page = page(pages, position);
        // Null while the position has no view, so callers can keep polling it.
        return page == null ? null : ((TextView) page.findViewById(R.id.text_title)).getText().toString();
    }

    /** The page's player is the one the player manager plays for, and it plays. */
    private static boolean playing(RecyclerView pages, int position) {
        View page = page(pages, position);
        if (page == null) {
            return false;
        }
        FcDyPlayer player = page.findViewById(R.id.fc_dy_player);
        // All three conditions must hold: the page's player is playing, the shared manager's
        // listener is that very player, and the manager reports playing. A page therefore counts
        // only when its own player drives playback.
        return player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING
                && GSYVideoManager.instance().listener() == player && GSYVideoManager.instance().isPlaying();
    }

    /** Lets the backend answer and the feed's delayed steps and scrolling run. */
    private boolean settle(BooleanSupplier done) {
        // Each poll first moves the main looper on by 100 ms of fake time, so posted and delayed
        // steps run, and then checks the condition; runUntil gives up after 10000.
        return runner.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 10000);
    }
}
