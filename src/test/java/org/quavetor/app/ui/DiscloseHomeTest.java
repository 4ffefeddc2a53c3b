/*
 * Drives the report home through the app's own start rather than DiscloseBackend.start: setUp only
 * points the time check at this machine and starts the backend, and each test reaches the home by
 * launching the main activity and tapping a bottom tab. tapTab launches that activity once per
 * test and keeps it in main, which openHome and the discover test read back. The tests wait on
 * texts of the backend's seeded reports, then follow taps to search, login, create, detail, my
 * reports, the back-top screen and the video player.
 */
package org.quavetor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.lib.ui.SingleFmActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;

/**
 * The report home, reached from the app's start: its 爆料 tab (the app config's) and, for the screen with a back
 * button, the discover page's 我要爆料 service. The home sets the module up itself (TmDevkit, DiscloseApplication).
 */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of their own (a package of no class is named), as the other report tests; a tall screen
// lays out the header and the reports under it.
@Config(instrumentedPackages = DiscloseBackend.OWN_SANDBOX, qualifiers = "w400dp-h2000dp")
public class DiscloseHomeTest {
    private final AppRunner runner = new AppRunner();
    /**
     * Null at the start of each test, since JUnit builds a new instance per test; the first tapTab
     * fills it.
     */
    private BottomNavigationActivity main;

    @Before
    public void setUp() throws Exception {
        // Same host setting as DiscloseBackend.start, but TmDevkit and DiscloseApplication are
        // left for the home tab to set up.
        System.setProperty("ntp.hosts", "127.0.0.1");
        AppRunner.startBackend();
    }

    @After
    public void tearDown() {
        // Clears TMEncryptBean.encrypt and stops the backend, so the next test's setUp starts from
        // a fresh one.
        DiscloseBackend.stop();
    }

    /** Starts the app (a later start, past the consent) and taps the bottom tab with the title. */
    private void tapTab(String title) {
        // Only the first call launches; a later call in the same test switches tabs in the
        // activity already shown.
        if (main == null) {
            main = (BottomNavigationActivity) runner.launchAgain();
        }
        AppRunner.tapTab(main, title);
    }

    /** The home in its tab, once its first column and reports show. */
    private View openHome() {
        tapTab("爆料");
        // Both a column title and one of its reports must show, so the column strip and the report
        // list have each loaded.
        assertTrue(runner.runUntil(() -> texts().contains("民生热线") && texts().contains("公园东门的垃圾桶满了没人清理"), 10000));
        // The fragment of the tab now selected, which is the home just tapped.
        return main.getTabs().get(main.getCurrentIndex()).fragment.getView();
    }

    private List<String> texts() {
        return AppRunner.texts(runner.current());
    }

    @Test
    public void columnTitleSwitchesTheListBelow() {
        View home = openHome();
        assertTrue(texts().contains("解放路路口红绿灯坏了两天，早高峰很堵"));
        assertFalse(texts().contains("江边步道的樱花开了"));
        // Opened as a tab, the home's toolbar carries no back icon.
        assertNull(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon());
        CommonNavigator titles = (CommonNavigator) ((MagicIndicator) home.findViewById(R.id.magic_disclose)).getNavigator();
        // Index 1 is the second column, the one switched to below.
        assertEquals("随手拍", ((TextView) titles.getPagerTitleView(1)).getText().toString());

        ((View) titles.getPagerTitleView(1)).performClick();
        // The first column's report must also be gone, so the list was replaced rather than
        // appended to.
        assertTrue(runner.runUntil(() -> texts().contains("城市随手拍") && texts().contains("江边步道的樱花开了")
                && !texts().contains("公园东门的垃圾桶满了没人清理"), 5000));
    }

    @Test
    public void searchListsTheKeywordsReportsAndNoneForAnEmptyOne() {
        openHome().findViewById(R.id.llSearchDisclose).performClick();
        // run hands back the activity in front after the wait, here the search screen.
        Activity search = runner.run(300);
        assertTrue(search instanceof SingleFmActivity);
        // With no keyword typed yet, the search lists reports, the first column's included.
        assertTrue(runner.runUntil(() -> texts().contains("解放路路口红绿灯坏了两天，早高峰很堵"), 5000));

        ((EditText) search.findViewById(R.id.et_search)).setText("樱花");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(runner.runUntil(() -> texts().contains("江边步道的樱花开了")
                && !texts().contains("解放路路口红绿灯坏了两天，早高峰很堵"), 5000));

        ((EditText) search.findViewById(R.id.et_search)).setText("");
        search.findViewById(R.id.tv_search).performClick();
        // An empty keyword leaves the list empty with its placeholder, not the full list again.
        assertTrue(runner.runUntil(() -> texts().contains("暂无内容") && !texts().contains("江边步道的樱花开了"), 5000));
        DiscloseBackend.backClosesScreen(search);
    }

    @Test
    public void createOpensTheLoginScreenThenTheCreateScreen() {
        View home = openHome();
        home.findViewById(R.id.ivPublishDisclose).performClick();
        runner.run(100);
        // No member is logged in yet, so the tap raises the login dialog instead of opening the
        // create screen.
        assertTrue(texts().contains("未登录，请登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Activity login = runner.run(300);
        // The login screen is recognised by its intent action, the package name plus
        // ".usercenter.login".
        assertEquals(runner.app().getPackageName() + ".usercenter.login", login.getIntent().getAction());
        login.finish();

        // Stores the token in the backend and the member in shared preferences, so the same tap
        // now passes the login check.
        DiscloseBackend.login(runner.app());
        runner.run(100);
        home.findViewById(R.id.ivPublishDisclose).performClick();
        assertTrue(runner.run(500) instanceof CreateDiscloseActivity);
    }

    @Test
    public void reportOpensItsDetail() {
        RecyclerView list = openHome().findViewById(R.id.rv_content);
        // Child 1 is the row after child 0; its detail then shows that report's text.
        list.getChildAt(1).performClick();
        assertTrue(runner.run(300) instanceof DiscloseDetailActivity);
        assertTrue(runner.runUntil(() -> texts().contains("公园东门的垃圾桶满了没人清理"), 5000));
    }

    @Test
    public void myReportsOpenFromTheHome() {
        // Logged in before the home opens, so the home's my-reports entry can load the member's
        // latest report.
        DiscloseBackend.login(runner.app());
        TextView mine = openHome().findViewById(R.id.tv_my_disclose);
        assertTrue(runner.runUntil(() -> "解放路路口红绿灯坏了两天，早高峰很堵".contentEquals(mine.getText()), 5000));

        mine.performClick();
        assertTrue(runner.run(300) instanceof SingleFmActivity);
        assertTrue(runner.runUntil(() -> texts().contains("我的报料") && texts().contains("解放路路口红绿灯坏了两天，早高峰很堵"), 5000));
        // A report of another member is not listed among mine.
        assertFalse(texts().contains("公园东门的垃圾桶满了没人清理"));
    }

    @Test
    public void backTopScreenOpensFromDiscoverAndGoesBack() {
        tapTab("发现");
        assertTrue(runner.runUntil(() -> texts().contains("我要爆料"), 10000));
        // Scans every touchable of the window for the service labelled 我要爆料 and clicks it.
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "我要爆料".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        Activity screen = runner.run(300);
        assertTrue(screen instanceof DiscloseBackTopActivity);
        assertTrue(runner.runUntil(() -> texts().contains("民生热线") && texts().contains("公园东门的垃圾桶满了没人清理"), 5000));

        // The back-top screen's own back returns to the navigation activity.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(runner.run(100) instanceof BottomNavigationActivity);
    }

    @Test
    public void videoReportPlaysItsVideo() {
        // A video report (type 2) in column 1 with one video attachment; "attchment" is the key
        // the backend stores.
        JsonObject video = new JsonObject();
        video.addProperty("news_id", "9");
        video.addProperty("uid", "2");
        video.addProperty("nickname", "热心市民");
        video.addProperty("burst_content", "河边有人钓鱼");
        video.addProperty("type", 2);
        video.addProperty("special_column_id", "1");
        video.addProperty("time", System.currentTimeMillis());
        video.addProperty("view_count", 0);
        JsonArray attachments = new JsonArray();
        JsonObject clip = new JsonObject();
        clip.addProperty("type", 2);
        clip.addProperty("url", "http://127.0.0.1/files/video/river.mp4");
        attachments.add(clip);
        video.add("attchment", attachments);
        // The two-argument list call comes first so the collection holds the reports of
        // disclose/posts.json before the video one joins them.
        Backend.store.list("disclose_posts", "disclose/posts.json");
        Backend.store.add("disclose_posts", video);

        RecyclerView list = openHome().findViewById(R.id.rv_content);
        // The video report's row is child 1, and its rl_video area opens the player.
        list.getChildAt(1).findViewById(R.id.rl_video).performClick();
        Activity player = runner.run(300);
        assertTrue(player instanceof VideoPlayActivity);
        ViewGroup videoView = player.findViewById(R.id.video_view2);
        // The player's VideoView is the first child of video_view2, and it is given the
        // attachment's url.
        assertEquals("http://127.0.0.1/files/video/river.mp4",
                shadowOf((android.widget.VideoView) videoView.getChildAt(0)).getVideoURIString());
    }
}
