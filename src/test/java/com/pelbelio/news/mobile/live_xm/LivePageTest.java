/*
 * Opens lives from the 视频 tab's 直播 channel as a logged-in member, against a backend started
 * through LiveXmBackend. setUp leaves the channel list as the current activity. open can then tap
 * a row by title and wait for a different activity to come up. Each test checks the opened page's
 * views, or reads Backend.store directly for what the taps sent. For picture updates it compares
 * the backend's request count across clock advances.
 */
package com.pelbelio.news.mobile.live_xm;

import static com.pelbelio.news.mobile.live_xm.LiveFromStart.find;
import static com.pelbelio.news.mobile.live_xm.LiveFromStart.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pili.pldroid.player.widget.PLVideoView;
import com.pelnelix.ventures.config.TMServerConfig;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

/**
 * A live opened from the live channel's list, from the app's start: its page (VideoNewPlayActivity:
 * player, the tabs its tab_configs name, like, collect, a comment), a web live's page with the
 * member's token, a room live opening the live room, and the picture live's updates refreshed
 * every 30 s while the page is open (reached from the host's picture lives, LiveGraphicActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {

    private LiveFromStart app;

    @Before
    public void setUp() throws Exception {
        app = new LiveFromStart();
        LiveXmBackend.start();
        app.launch("视频");
        // the backend's member 1 (测试用户, a host)
        app.runner.login(10000);
        app.shown("直播").performClick();
        // Waiting for this title means the list has loaded before any test taps a row.
        app.shown("春季马拉松");
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * Taps the row holding the title and returns whichever activity replaces the list. A tap that
     * opens nothing fails the wait.
     */
    private Activity open(String live) {
        Activity list = app.runner.current();
        row(find(list, live)).performClick();
        assertTrue(app.waitFor(() -> app.runner.current() != list));
        return app.runner.current();
    }

    /**
     * Reads text by id anywhere in an activity. LiveFromStart.text is used for a view within one
     * row.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aLiveShowsItsPageAndKeepsLikeCollectAndComment() {
        Activity page = open("春季马拉松");
        // A comment's text being shown marks the page's data as loaded before its views are
        // checked.
        app.shown("天气不错");
        assertEquals("春季马拉松", text(page, R.id.title_tv));
        assertEquals("rtmp://127.0.0.1/live/live_11", ((PLVideoView) page.findViewById(R.id.video_texture_view1)).getVideoPath());
        for (String tab : new String[]{"互动", "图文", "现场", "简介"}) {
            assertTrue(tab, find(page, tab) != null);
        }
        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(2);
        app.shown("防汛工作会议");
        app.shown("非遗市集网页直播");
        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(0);

        page.findViewById(R.id.praise_count_ib).performClick();
        // The shown like count must reach 31 once the request returns. The first stored like must
        // name live 11.
        assertTrue(app.waitFor(() -> "31".equals(text(page, R.id.praise_count_tv))));
        assertEquals(11, Backend.store.list("xm_live_likes").get(0).getAsJsonObject().get("live_id").getAsInt());
        page.findViewById(R.id.collect_ib).performClick();
        // The stored stars are searched as JSON text for live 11 rather than by position.
        assertTrue(app.waitFor(() -> Backend.store.list("member_stars").toString().contains("\"live_id\":11")));
        ((EditText) page.findViewById(R.id.et_send)).setText("冲刺了");
        page.findViewById(R.id.send_comment_ib).performClick();
        // kept, and listed first
        assertTrue(app.waitFor(() -> Backend.store.list("xm_live_comments").size() == 3));
        JsonObject kept = Backend.store.list("xm_live_comments").get(2).getAsJsonObject();
        assertEquals("冲刺了", kept.get("content").getAsString());
        assertEquals(1, kept.get("member_id").getAsInt());
        app.shown("冲刺了");
        assertEquals("测试用户：", LiveFromStart.text(row(find(page, "冲刺了")), R.id.user_name_tv));
    }

    @Test
    public void aWebLiveLoadsItsPageWithTheMembersTokenAndId() {
        // open returns whatever activity came up, so its type is checked first.
        Activity page = open("非遗市集网页直播");
        assertTrue(page instanceof LiveH5Activity);
        String token = TMSharedPUtil.getTMUser(page).getToken();
        // BASE_URL is used so that the check follows the configured backend. The query must carry
        // live 14, the stored user's token and user_id 1.
        assertEquals(TMServerConfig.BASE_URL + "/application/live/h5/detail.html?live_id=14&token=" + token + "&user_id=1",
                ((WebView) page.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void onlyTheWebLivesOwnSiteGetsTheMember() {
        LiveH5Activity page = (LiveH5Activity) open("非遗市集网页直播");
        // While the page shows its own site, getTMUser carries the member's token.
        assertTrue(page.getTMUser().contains(TMSharedPUtil.getTMUser(page).getToken()));

        // the user follows a link to another site
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) page.findViewById(R.id.webview)).getView();
        // getView gives the system WebView under the SDK's one. The shadow's client is told of a
        // visit to another site, after which getTMUser must be empty.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://news.example.org/story.html", false);
        assertEquals("", page.getTMUser());
    }

    @Test
    public void aRoomLiveOpensTheLiveRoomWithItsIds() {
        Activity room = open("城市发布会直播");
        assertTrue(room instanceof LiveRoomActivity);
        Bundle ids = room.getIntent().getExtras();
        // All three ids in the room live's extras must be 1, and the room must then show 本地新闻台.
        assertEquals(1L, ids.getLong("room_id"));
        assertEquals(1L, ids.getLong("plate_id"));
        assertEquals(1L, ids.getLong("plate_live_id"));
        app.shown("本地新闻台");
    }

    @Test
    public void thePictureLiveRefreshesEvery30sUntilThePageCloses() {
        // the host's picture lives, from the list's 发起直播 → 图文直播
        Activity list = app.runner.current();
        list.findViewById(R.id.live_btn).performClick();
        // The button's popup is the latest PopupWindow, and its 图文直播 item must open
        // LiveGraphicActivity.
        shadowOf(app.runner.app()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_img_txt).performClick();
        assertTrue(app.waitFor(() -> app.runner.current() instanceof LiveGraphicActivity));
        app.shown("春季马拉松");
        Activity page = open("春季马拉松");
        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(1);
        app.shown("领跑集团通过十公里。");
        // The count before the new update is the baseline. Exactly one more request after 30 s
        // means one refresh per period.
        int requests = app.requests("/live/Graphic/picLiveList");

        Backend.store.add("xm_graphics", update("补给站已就位。"));
        // Advancing the clock by exactly 30 s should fire the refresh once and show the added
        // update.
        app.runner.advance(Duration.ofSeconds(30));
        app.shown("补给站已就位。");
        assertEquals(requests + 1, app.requests("/live/Graphic/picLiveList"));

        page.finish();
        assertTrue(app.waitFor(page::isDestroyed));
        // Once the page is destroyed, a further 90 s (three periods) plus 500 ms of running must
        // add no request.
        app.runner.advance(Duration.ofSeconds(90));
        app.runner.run(500);
        assertEquals(requests + 1, app.requests("/live/Graphic/picLiveList"));
    }

    /**
     * Builds a picture update for live 11 in the store's shape. content is a list of blocks, here
     * one type 1 block holding the text.
     */
    private static JsonObject update(String text) {
        return JsonParser.parseString("{\"live_id\": 11, \"user_name\": \"现场记者\", \"create_time\": \"2026-01-01 09:00:00\","
                + " \"content\": [{\"type\": 1, \"content\": [\"" + text + "\"]}]}").getAsJsonObject();
    }
}
