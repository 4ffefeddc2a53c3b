/*
 * Drives the live lists through a LiveFromStart app against a local backend, whose data directory
 * each test gets from AppRunner.startBackend and may rewrite before launching. setUp builds a
 * fresh app and backend for each test, and tearDown closes the app. liveChannel is the shared path
 * into the 视频 tab's 直播 channel. Tests look up rows by title, click their controls, and check
 * either the shown text or what the backend stored. Data files must therefore be edited before the
 * launch or pull that reads them.
 */
package com.pelbelio.news.mobile.live_xm;

import static com.pelbelio.news.mobile.live_xm.LiveFromStart.find;
import static com.pelbelio.news.mobile.live_xm.LiveFromStart.row;
import static com.pelbelio.news.mobile.live_xm.LiveFromStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbelio.news.mobile.live_xm.new_live.ui.Live2MoreActivity;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.UnaryOperator;

import backend.Backend;

/**
 * The live lists from the app's start: the 视频 tab's live channel (V1: LiveListFragment) with each
 * live's state, countdown and booking; with the app config's live_version V2, the live bottom tab
 * (LiveBottomFragment) and the channel's sections (Live2ListFragment), a section's 更多
 * (Live2MoreActivity), the single live page (Live2SingleFragment) and the host's start page
 * (LiveFirstFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    private LiveFromStart app;
    /**
     * edit resolves its paths against this directory. aPullThatFailedCanBeTriedAgain reassigns it
     * after restarting the backend, so that its edit lands where the running backend reads.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        app = new LiveFromStart();
        data = AppRunner.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /**
     * Waiting for the upcoming live's title means the list has loaded before any test looks up a
     * row.
     */
    private void liveChannel() {
        app.launch("视频");
        app.shown("直播").performClick();
        app.shown("新春文艺晚会");
    }

    @Test
    public void theLiveChannelListsLivesWithTheirStates() {
        liveChannel();
        Activity main = app.runner.current();
        // row(find(...)) gives the list row holding that title, and text reads the given id's text
        // inside it, so each state label is checked on its own live.
        assertEquals("·直播中", text(row(find(main, "春季马拉松")), R.id.text_state));
        assertEquals("回放", text(row(find(main, "防汛工作会议")), R.id.text_state));
        View upcoming = row(find(main, "新春文艺晚会"));
        assertEquals("预告", text(upcoming, R.id.text_state));
        assertEquals("2099-02-01 19:30:00开始", text(upcoming, R.id.tv_start_time));
        // booking open and a countdown in hours, minutes and seconds
        assertTrue(upcoming.findViewById(R.id.tv_reservation).isShown());
        // The countdown text is polled because a timer fills it after binding. The pattern accepts
        // any number of hours, so a start far in the future still matches.
        assertTrue(app.waitFor(() -> text(upcoming, R.id.text_time).matches("\\d+:\\d\\d:\\d\\d")));
        // A live already running must have its countdown block hidden.
        assertFalse(row(find(main, "春季马拉松")).findViewById(R.id.linear_countdown).isShown());
    }

    @Test
    public void theCountdownGoesOnAfterTheListIsSwipedAwayAndBack() {
        // the 电视 tab's pages: 直播, 电视, 广播; on 广播 the pager lets the 直播 page's view go
        BottomNavigationActivity main = app.launch("电视");
        app.shown("新春文艺晚会");
        // The pager is reached through the activity's tab list and current index, via the current
        // tab fragment's view.
        ViewPager pager = main.getTabs().get(main.getCurrentIndex()).fragment.getView().findViewById(R.id.news_view_pager);
        // Jumping to index 2 and back to 0 without smooth scrolling, with 300 ms run in between,
        // makes the 直播 page's list be rebuilt. The countdown must survive that rebuild.
        pager.setCurrentItem(2, false);
        app.runner.run(300);
        pager.setCurrentItem(0, false);
        // The value is read from the rebuilt row. After 1.1 s of running plus a 2 s clock advance,
        // the row, found again, must show a different value.
        String shown = text(row(app.shown("新春文艺晚会")), R.id.text_time);
        app.runner.run(1100);
        app.runner.advance(Duration.ofSeconds(2));
        assertNotEquals(shown, text(row(find(main, "新春文艺晚会")), R.id.text_time));
    }

    @Test
    public void aPullThatFailedCanBeTriedAgain() throws Exception {
        liveChannel();
        View list = find(app.runner.current(), "新春文艺晚会");
        while (!(list instanceof SmartRefreshLayout)) list = (View) list.getParent();
        SmartRefreshLayout refresh = (SmartRefreshLayout) list;
        // no network: the pull fails
        AppRunner.stopBackend();
        // true means the pull started. run(1000) lets the request fail against the stopped backend
        // before the second pull is tried.
        assertTrue(refresh.autoRefresh());
        app.runner.run(1000);
        // back, with the evening's live renamed: the next pull shows it
        data = AppRunner.startBackend();
        // The rename is made in the restarted backend's data. Only a fresh fetch can show 元宵灯会, so
        // a stale list fails app.shown.
        edit("video/lives.json", s -> s.replace("新春文艺晚会", "元宵灯会"));
        assertTrue(refresh.autoRefresh());
        app.shown("元宵灯会");
    }

    @Test
    public void anUpcomingLiveIsBookedWithTheSmsCode() {
        liveChannel();
        // The booking button opens a dialog. run(300) lets it appear, so getLatestDialog returns
        // it.
        row(find(app.runner.current(), "新春文艺晚会")).findViewById(R.id.tv_reservation).performClick();
        app.runner.run(300);
        Dialog booking = ShadowDialog.getLatestDialog();
        ((EditText) booking.findViewById(R.id.edit_phone)).setText("13900000002");
        booking.findViewById(R.id.text_getCode).performClick();
        // The code request must be answered before app.smsCode supplies the code for the same
        // number, which is then typed in.
        assertTrue(app.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) booking.findViewById(R.id.edit_code)).setText(app.smsCode("13900000002"));
        booking.findViewById(R.id.text_sure).performClick();
        // The dialog closing marks the booking request as answered. Only then are the toast and
        // the stored booking checked.
        assertTrue(app.waitFor(() -> !booking.isShowing()));

        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // Exactly one booking must be stored, tied to live 12 and to the typed number.
        JsonArray kept = Backend.store.list("xm_live_bookings");
        assertEquals(1, kept.size());
        assertEquals(12, kept.get(0).getAsJsonObject().get("live_id").getAsInt());
        assertEquals("13900000002", kept.get(0).getAsJsonObject().get("mobile").getAsString());
    }

    @Test
    public void theV2ConfigShowsTheLiveChannelsBySection() throws Exception {
        // what a user edits: the app config's live version, the video tab's live channel naming
        // its v2 channel, and bottom tabs for the live screens
        edit("devkit/app_config.json", s -> s.replace("\"config_json\": {", "\"config_json\": {\"live_version\": \"V2\", "
                + "\"saas_domain\": \"http://127.0.0.1:" + System.getProperty("backend.test.port") + "\","));
        // Setting other_plate_id to 501 on the videoa01 channel names its v2 channel. If the
        // searched text is absent, nothing changes and later steps fail.
        edit("video/channels.json", s -> s.replace("\"videoa01\", \"other_plate_id\": 0", "\"videoa01\", \"other_plate_id\": 501"));
        // Three native tabs are put at the start of the tabs array. Each entry from tab ends with
        // a comma, so the array's old first entry still follows validly.
        edit("app/appconf/app.json", s -> s.replace("\"tabs\": [", "\"tabs\": [" + tab("直播台", "new_live.ui.LiveBottomFragment")
                + tab("单页", "new_live.ui.Live2SingleFragment") + tab("开播", "LiveFirstFragment")));

        BottomNavigationActivity main = app.launch("直播台");
        app.shown("即将开始");
        // find returns null when the text is not shown, so both section titles must be present.
        assertTrue(find(main, "推荐") != null && find(main, "回放") != null);
        assertEquals("·直播中", text(row(find(main, "春季马拉松")), R.id.text_state));
        assertEquals("预告", text(row(find(main, "新春文艺晚会")), R.id.text_state));
        // the section shows its first two lives, 更多 all of them
        assertTrue(find(main, "非遗市集网页直播") == null);
        // The 更多 > link is searched only inside the 正在直播 section's row, so that section's more
        // page opens.
        find(row(find(main, "正在直播")), "更多 >").performClick();
        app.shown("非遗市集网页直播");
        assertTrue(app.runner.current() instanceof Live2MoreActivity);
        assertTrue(find(app.runner.current(), "城市发布会直播") != null);
        // Finishing the more page returns to the main activity for the remaining tabs.
        app.runner.current().finish();

        // The single live page and the video tab's channel must show the V2 sections too.
        app.tab(main, "单页");
        app.shown("即将开始");
        app.tab(main, "视频");
        app.shown("直播").performClick();
        app.shown("即将开始");
        assertEquals("·直播中", text(row(find(main, "春季马拉松")), R.id.text_state));

        app.tab(main, "开播");
        // The start page's create button must lead to LiveHistoryListActivity. waitFor covers any
        // loading before it appears.
        main.getTabs().get(main.getCurrentIndex()).fragment.getView().findViewById(R.id.create_btn).performClick();
        assertTrue(app.waitFor(() -> app.runner.current() instanceof LiveHistoryListActivity));
    }

    /**
     * Rewrites a backend data file in place as UTF-8. A replace whose text is not found leaves the
     * file as it was, without any error here.
     */
    private void edit(String file, UnaryOperator<String> change) throws Exception {
        Path p = new File(data, file).toPath();
        Files.write(p, change.apply(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds one native tab entry whose src is a class under the live_xm package. Its JSON gets a
     * trailing comma for splicing at the array's start.
     */
    private static String tab(String title, String cls) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("native", true);
        t.addProperty("src", "com.pelbelio.news.mobile.live_xm." + cls);
        return t + ",";
    }
}
