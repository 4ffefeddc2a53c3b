/*
 * Drives the video detail screens against a local backend started before each test, opening them
 * from a blank host activity as the app's helpers do. openDetail waits for the title and for the
 * page's own follow-up requests. After that, tests tap views and check both the screen, through
 * text and texts, and what the backend kept, through kept and last over its stored lists. settle
 * moves fake time on in 100 ms steps until a condition holds. Tests that need other data rewrite
 * the backend's JSON files, and one changes the shared app config and restores it in a finally
 * block.
 */
package com.pelbelio.news.mobile.live_xm.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbelio.news.mobile.live_xm.LiveXmBackend;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.login.ShareActivity;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * A video's detail, opened as the news module's video items open it (NavigateUtils →
 * StartVideoDetailUtil → VideoPlayDetailActivity) or from an album page: it plays, lists and takes
 * comments and replies, likes and collects, reloads for a related video, switches along the album
 * strip and shares.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    private final AppRunner runner = new AppRunner();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D32F2F");
        // Registers the clip with the fake media player as a 10000 ms file; an address that is not
        // registered this way cannot be opened by the fake player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TMServerConfig.BASE_URL + "/files/video/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A plain activity for the helpers to launch from.
        host = runner.open(new Intent(runner.app(), Activity.class));
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void theDetailOfAVideoItemShowsItAndPlays() {
        Activity detail = openDetail(1);
        assertTrue(detail instanceof VideoPlayDetailActivity);
        // 拍得真好 is the text of one of video 1's comments, whose count must read 2.
        assertTrue(settle(() -> texts().contains("拍得真好")));
        assertEquals("全部评论(2)", text(detail, R.id.comment_tab_tv));
        assertTrue(texts().containsAll(java.util.Arrays.asList("相关视频", "视频 2", "视频 3")));

        FcPlayer player = detail.findViewById(R.id.fc_player);
        // The start button lives in the player library's layout, hence that library's R class.
        detail.findViewById(com.shuyu.gsyvideoplayer.R.id.start).performClick();
        assertTrue(settle(() -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING));
        assertTrue(GSYVideoManager.instance().isPlaying());
        // Playing files a report for video 1 that carries a scan_num entry.
        assertTrue(kept("video_reports", "video_id", "1").toString().contains("scan_num"));
    }

    @Test
    public void aDefinitionThatFailsToOpenLeavesThePlayerOnTheOneItPlays() throws Exception {
        // the video in two definitions; the second's file is not on the server
        String clip = TMServerConfig.BASE_URL + "/files/video/clip.mp4";
        Path videos = Paths.get(System.getProperty("backend.data"), "video", "videos.json");
        // Gives video 1 two definitions. The first points at the registered clip; the second
        // points at hd.mp4, which the fake player has no entry for.
        Files.write(videos, new String(Files.readAllBytes(videos), StandardCharsets.UTF_8).replace("{\"video_id\": 1,",
                "{\"video_id\": 1, \"transcode_info\": [{\"definition\": \"标清\", \"url\": \"" + clip + "\"}, "
                        + "{\"definition\": \"高清\", \"url\": \"" + TMServerConfig.BASE_URL + "/files/video/hd.mp4\"}],")
                .getBytes(StandardCharsets.UTF_8));
        Activity detail = openDetail(1);
        FcPlayer player = detail.findViewById(R.id.fc_player);
        detail.findViewById(com.shuyu.gsyvideoplayer.R.id.start).performClick();
        assertTrue(settle(() -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING));
        TextView definition = player.findViewById(R.id.switchSize);
        assertEquals("标清", definition.getText().toString());

        definition.performClick();
        // Item 1 of the definition list is the second definition.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 高清
        // The switch fails with that toast, and the label stays on the definition that plays.
        assertTrue(settle(() -> "change Fail".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("标清", definition.getText().toString());
        // played to its end and started again, it is the definition shown that plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven seconds exceed the clip's 10000 ms, so playback completes. Starting again must
        // then reach playing, which only the registered clip can do.
        assertTrue(settle(() -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_AUTO_COMPLETE));
        detail.findViewById(com.shuyu.gsyvideoplayer.R.id.start).performClick();
        assertTrue(settle(() -> player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING));
    }

    @Test
    public void anEmptyCommentIsRefusedAndACommentIsKeptWithTheCountUp() {
        Activity detail = openDetail(1);
        assertTrue(settle(() -> texts().contains("拍得真好")));
        // The store's comment count before any send, used to show that the refused comment adds
        // nothing.
        int before = Backend.store.list("xm_video_comments").size();

        // logged out: an empty comment is refused before the sign-in is asked for
        send(detail, "   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Nothing was started for the empty comment, not even the sign-in.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        assertEquals(before, Backend.store.list("xm_video_comments").size());

        runner.login(5000);
        send(detail, "好看");
        assertTrue(settle(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && texts().contains("好看")));
        JsonObject kept = last("xm_video_comments");
        assertEquals(1, kept.get("video_id").getAsInt());
        assertEquals(0, kept.get("pid").getAsInt());
        // The kept comment carries member 1, the id the other tests also expect after
        // runner.login.
        assertEquals(1, kept.get("member_id").getAsInt());
        // The count moves from 2 to 3.
        assertEquals("全部评论(3)", text(detail, R.id.comment_tab_tv));
    }

    @Test
    public void aReplyIsSentWithThePidOfTheOpenedComment() {
        runner.login(5000);
        Activity detail = openDetail(1);
        RecyclerView comments = detail.findViewById(R.id.cd_recycle_view);
        // Waits for the single comment row to be laid out before opening it.
        assertTrue(settle(() -> comments.getChildCount() == 1));
        // Opening a comment's replies shows the child list, and later sends go as replies to that
        // comment.
        comments.getChildAt(0).findViewById(R.id.tv_comment_button).performClick();
        assertTrue(settle(() -> detail.findViewById(R.id.ll_child_comment).getVisibility() == View.VISIBLE
                && texts().contains("谢谢支持")));

        send(detail, "同意");
        assertTrue(settle(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && texts().contains("同意")));
        JsonObject kept = last("xm_video_comments");
        // pid 1 ties the reply to the comment that was opened.
        assertEquals(1, kept.get("pid").getAsInt());
        assertEquals("同意", kept.get("comment_content").getAsString());
    }

    @Test
    public void likeAndCollectAreKeptAndUndone() {
        runner.login(5000);
        Activity detail = openDetail(1);
        CheckBox like = detail.findViewById(R.id.praise_count_ib);
        like.performClick();
        assertTrue(settle(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
        // The count goes from 10 to 11 on liking and back to 10 on undoing.
        assertEquals("11", text(detail, R.id.praise_count_tv));
        assertEquals(1, kept("xm_video_likes", "member_id", "1").size());
        like.performClick();
        assertTrue(settle(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("10", text(detail, R.id.praise_count_tv));
        // Kept likes are matched by member after adding and by video after undoing; in both cases
        // nothing for this video remains.
        assertEquals(0, kept("xm_video_likes", "video_id", "1").size());

        // the star sits in the player's top bar
        CheckBox star = detail.findViewById(R.id.cb_star);
        star.performClick();
        assertTrue(settle(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        List<JsonObject> stars = kept("member_stars", "video_id", "1");
        assertEquals(1, stars.size());
        // The kept star's extend field names the detail activity class.
        assertTrue(stars.get(0).get("extend").getAsString().contains(VideoPlayDetailActivity.class.getName()));
        star.performClick();
        assertTrue(settle(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, kept("member_stars", "video_id", "1").size());
    }

    @Test
    public void likesWithoutSignInAskForItUnlessTheConfigOpensThemToAll() {
        Activity detail = openDetail(1);
        CheckBox like = detail.findViewById(R.id.praise_count_ib);
        like.performClick();
        // Signed out, a like starts the app's sign-in action, whose name is built from the
        // package; the box stays unchecked and nothing is kept.
        assertEquals(runner.app().getPackageName() + ".usercenter.login",
                shadowOf(detail).getNextStartedActivity().getAction());
        assertFalse(like.isChecked());
        assertEquals(0, kept("xm_video_likes", "video_id", "1").size());

        // The config object is changed in place, so it is reset in finally to keep the change out
        // of later tests even when an assertion fails.
        AppConfig.Config config = AppConfiger.getInstance().getConfig(runner.app());
        config.isNORestrictThumbs = true;
        try {
            like.performClick();
            assertTrue(settle(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())));
            // A like made without signing in is kept under member 0.
            assertEquals(1, kept("xm_video_likes", "member_id", "0").size());
            assertEquals("11", text(detail, R.id.praise_count_tv));
            // taking it back reaches no server: the like stays
            like.performClick();
            // The second click leaves the box checked, and after the 300 run the store still holds
            // the like.
            assertTrue(like.isChecked());
            runner.run(300);
            assertEquals(1, kept("xm_video_likes", "member_id", "0").size());
        } finally {
            config.isNORestrictThumbs = false;
        }
    }

    @Test
    public void aRelatedVideoReloadsTheDetailForIt() {
        Activity detail = openDetail(1);
        RecyclerView related = detail.findViewById(R.id.recyler_about);
        // the first video's comments are in before the tap, so none arrive after the second's
        assertTrue(settle(() -> related.getChildCount() == 2 && texts().contains("拍得真好")));
        // Taps the first related video, 视频 2.
        related.getChildAt(0).performClick();
        // its own comments replace the first video's
        assertTrue(settle(() -> "视频 2".equals(text(detail, R.id.title_tv)) && texts().contains("视频 1")
                && !texts().contains("拍得真好")));
        // Video 2 has no comments.
        assertEquals("全部评论(0)", text(detail, R.id.comment_tab_tv));
    }

    @Test
    public void theAlbumStripMarksThePlayingVideoAndSwitchesToAnother() {
        // Opens the page for id 1, whose play-all button leads to the player with its strip of
        // three videos.
        StartVideoDetailUtil.startAudioActivity(host, 1);
        Activity album = runner.run(300);
        assertTrue(settle(() -> texts().contains("视频 3")));
        album.findViewById(R.id.linear_play_all).performClick();
        Activity detail = runner.run(300);
        assertTrue(detail instanceof VideoPlayActivity);
        RecyclerView strip = detail.findViewById(R.id.album_list);
        assertTrue(settle(() -> strip.getChildCount() == 3 && "视频 1".equals(text(detail, R.id.title_tv))));
        // Strip rows read as the index, a space, a dot, a space and the title.
        assertEquals("1 . 视频 1", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        // Only the first row is marked as playing.
        assertTrue(playing(strip, 0));
        assertFalse(playing(strip, 1));

        // Waits for the first video's comments, so the switch below starts from a settled screen.
        assertTrue(settle(() -> texts().contains("拍得真好")));
        strip.getChildAt(2).performClick();
        assertTrue(settle(() -> "视频 3".equals(text(detail, R.id.title_tv)) && playing(strip, 2) && !playing(strip, 0)));
        // the comments follow the video shown
        assertTrue(settle(() -> !texts().contains("拍得真好") && "全部评论(0)".equals(text(detail, R.id.comment_tab_tv))));
        // and so does a pull to refresh: the shown video's own counts
        TextView watched = detail.findViewById(R.id.watch_count_tv);
        // Cleared so the refreshed value can be told apart from the old one by its length.
        watched.setText("");
        ((SmartRefreshLayout) detail.findViewById(R.id.cd_swipe_refresh_layout)).autoRefresh();
        assertTrue(settle(() -> watched.length() > 0));
        assertEquals("103", watched.getText().toString());
        // Switching back to the first row brings back its two comments.
        strip.getChildAt(0).performClick();
        assertTrue(settle(() -> texts().contains("拍得真好") && "全部评论(2)".equals(text(detail, R.id.comment_tab_tv))));
    }

    @Test
    public void shareHandsTheVideosLinkToTheShareScreenAndCountsTheForward() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Makes a package by that name appear installed before the share sheet is opened.
        shadowOf(runner.app().getPackageManager()).installPackage(qq);
        Activity detail = openDetail(1);
        detail.findViewById(R.id.share_ib).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(com.pelnelix.ventures.share.R.id.share_content_gridview);
        grid.performItemClick(null, 2, 2); // QQ好友

        // The tap starts ShareActivity with the link in the share_param extra.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        TMLinkShare link = started.getParcelableExtra("share_param");
        assertEquals("视频 1", link.getTitle());
        assertEquals("第 1 条视频的简介", link.getDescription());
        assertEquals(TMServerConfig.BASE_URL + "/files/video/share.html", link.getUrl());
        // Running the share screen completes the share, after which exactly one forward_num report
        // must be kept.
        runner.open(started);
        assertTrue(settle(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())
                && kept("video_reports", "type", "forward_num").size() == 1));
    }

    /** The detail as a video item of the news list opens it, once its title shows. */
    private Activity openDetail(int videoId) {
        NavigateUtils.navigate2Video(host, videoId);
        Activity detail = runner.run(300);
        // Polls until the title reads 视频 followed by the id, e.g. 视频 1.
        assertTrue(settle(() -> ("视频 " + videoId).equals(text(detail, R.id.title_tv))));
        // the page's own refresh of its counts and like answers too, before a test taps
        runner.run(300);
        return detail;
    }

    private static void send(Activity detail, String comment) {
        ((EditText) detail.findViewById(R.id.et_send)).setText(comment);
        detail.findViewById(R.id.send_comment_ib).performClick();
    }

    private static boolean playing(RecyclerView strip, int row) {
        GradientDrawable bg = (GradientDrawable) strip.getChildAt(row).findViewById(R.id.linear_video_bg).getBackground();
        // A row counts as playing when its background fill equals this colour.
        return bg.getColor().getDefaultColor() == 0xFFFFE0E0;
    }

    /** The kept entries whose field reads value. */
    private static List<JsonObject> kept(String list, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : Backend.store.list(list)) {
            JsonObject o = e.getAsJsonObject();
            // Entries lacking the field are skipped. Values are compared as strings, so a numeric
            // member_id 1 matches "1".
            if (o.has(field) && value.equals(o.get(field).getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject last(String list) {
        JsonArray all = Backend.store.list(list);
        // The most recently kept entry; the list must not be empty.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> texts() {
        // Reads the texts of whichever activity is in front, which changes as screens open.
        return AppRunner.texts(runner.current());
    }

    /** Lets the backend answer and the screen's delayed steps run. */
    private boolean settle(BooleanSupplier done) {
        // Each poll moves fake time on by 100 ms and then checks the condition; polling stops
        // after 10000.
        return runner.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 10000);
    }
}
