/*
 * Opens the news tab through AppRunner against the LiveXmBackend backend and checks the video
 * module's pages it hosts. openNewsTab stores the news pager in a field. page selects an index and
 * waits for that fragment's view, and rows or loaded then read its list texts or its web view's
 * last URL. The channel test rewrites the news channels file before launching, so the video
 * module's channels come first. tearDown stops the backend and clears the read history that the
 * item test leaves.
 */
package com.pelbelio.news.mobile.live_xm;

import static com.pelbelio.news.mobile.live_xm.VideoTabTest.layout;
import static com.pelbelio.news.mobile.live_xm.VideoTabTest.list;
import static com.pelbelio.news.mobile.live_xm.VideoTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.db.DatabaseManger;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The news tab's channels of the video module (live, video, TV, radio, the two waterfalls) open its
 * pages, and a news item of a video opens the video's detail (NavigateUtils → StartVideoDetailUtil).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class NewsVideoChannelsTest {

    /**
     * Every test launches the app and runs its looper through this runner.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Set by openNewsTab; page, rows and loaded all need it set first.
     */
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
        // the news module's read history is one database all run long: the item read here leaves it
        Observable.fromCallable(() -> DatabaseManger.getInstance().getHistoryDao().deleteAll())
                .subscribeOn(Schedulers.io()).blockingFirst();
    }

    /** Starts the app (a later start, past the consent): the news tab is the first. */
    private void openNewsTab() {
        BottomNavigationActivity main = (BottomNavigationActivity) runner.launchAgain();
        Fragment news = main.getTabs().get(main.getCurrentIndex()).fragment;
        pager = news.getView().findViewById(com.pelnelix.ventures.tm_qing_news.R.id.news_view_pager);
        assertTrue(runner.runUntil(() -> pager.getAdapter() != null, 10000));
    }

    /** Shows the i-th channel page, as tapping its title does, once it has a view. */
    private Fragment page(int i) {
        pager.setCurrentItem(i);
        // The adapter's fragment for that position is taken so its view can be awaited.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        assertTrue(runner.runUntil(() -> page.getView() != null, 10000));
        runner.run(300);
        return page;
    }

    private String rows(Fragment page, int count) {
        // At least count rows must be in the adapter within 10 s. texts then collects the laid-out
        // rows' text.
        assertTrue(runner.runUntil(() -> list(page.getView()).getAdapter().getItemCount() >= count, 10000));
        layout(page.getView());
        return texts(list(page.getView())).toString();
    }

    private String loaded(Fragment page) {
        // The last URL loaded into the page's WebView tells which H5 page the channel opened.
        return shadowOf(web(page.getView())).getLastLoadedUrl();
    }

    private static WebView web(View v) {
        if (v instanceof WebView) return (WebView) v;
        // A depth-first search that descends only into ViewGroups. A leaf that is not a WebView
        // yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = web(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theVideoModulesChannelsOpenItsPages() throws Exception {
        // a site whose first news channels are the video module's (the live one and those after it)
        Path file = Paths.get(System.getProperty("backend.data"), "news", "channels.json");
        JsonArray channels = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray first = new JsonArray();
        for (JsonElement c : channels) {
            // The channel with plate_id 106, and every one above 110, go first in file order.
            if (c.getAsJsonObject().get("plate_id").getAsInt() == 106 || c.getAsJsonObject().get("plate_id").getAsInt() > 110) first.add(c);
        }
        for (JsonElement c : channels) {
            // JsonArray.contains compares by value, so channels already moved are not added again.
            if (!first.contains(c)) first.add(c);
        }
        // The file is written before openNewsTab, so the launch reads the reordered list.
        Files.write(file, first.toString().getBytes(StandardCharsets.UTF_8));
        openNewsTab();

        assertTrue(page(0) instanceof LiveListFragment);
        // Index 0 must be the live list with at least five rows, including the room live.
        assertTrue(rows(page(0), 5).contains("城市发布会直播"));
        assertEquals(101, page(1).getArguments().getInt("plate_id"));
        assertTrue(rows(page(1), 9).contains("视频 1"));
        // Pages 2 and 3 are H5 pages, checked by the end of their loaded URL.
        assertTrue(loaded(page(2)).endsWith("/application/tvradio/h5/tvList.html"));
        assertTrue(loaded(page(3)).endsWith("/application/tvradio/h5/gbList.html"));
        assertTrue(rows(page(4), 8).contains("视频 29"));
        assertEquals("[体育一, 体育二, 体育三, 体育四]", rows(page(5), 4));
    }

    @Test
    public void aNewsItemOfAVideoOpensTheVideosDetail() {
        openNewsTab();
        Fragment news = page(1);
        rows(news, 4);
        RecyclerView list = list(news.getView());
        // Clicks each laid-out row whose texts include the video's news title. Rows off screen are
        // not children and cannot match.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("视频：城市新区航拍")) list.getChildAt(i).performClick();
        }
        // run(300) returns the current activity, which must be the detail for video 1.
        Activity detail = runner.run(300);
        assertTrue(detail instanceof VideoPlayDetailActivity);
        assertEquals(1, detail.getIntent().getIntExtra("video_id", 0));
        assertTrue(runner.runUntil(() -> AppRunner.texts(detail).contains("视频 1"), 5000));
    }
}
