/*
 * Drives the app's video tab end to end against a local backend that setUp starts and tearDown
 * stops, and reads the real views the app builds. openVideoTab launches the app and keeps the
 * tab's fragment in the tab field. page then finds a channel in that fragment's pager, stores the
 * pager, selects the channel and lays out its view, after which list, texts and rows read what is
 * on screen. Several tests first rewrite the backend's JSON data files, after the backend has
 * started and before the app is launched, to set up the case they check.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoMoreActivity;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The 视频 tab of the app config, from the app's start: its channels from the backend as tabs, each
 * kind opening its page (plates, waterfalls, the live list, the TV and radio pages), the channel
 * manager; a 体育 tile opening its short videos; a channel with a plate of every style, its next
 * page and a title's 更多; the tab as a single channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class VideoTabTest {

    /**
     * One runner per test. Its run and runUntil advance the app, and run hands back the activity
     * that the test then checks.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Set by page and read afterwards by the calling test, for instance to collect every channel
     * title.
     */
    private ViewPager pager;
    /**
     * The video tab's fragment, set by openVideoTab. page reads it, so openVideoTab must run
     * first.
     */
    private Fragment tab;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly started backend; any data files a test edits are
        // rewritten only after this point.
        LiveXmBackend.start();
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    /** Starts the app (a later start, past the consent) and taps its 视频 tab. */
    private Fragment openVideoTab() {
        BottomNavigationActivity main = (BottomNavigationActivity) runner.launchAgain();
        AppRunner.tapTab(main, "视频");
        // Gives the tab switch time to attach its fragment before the fragment is read.
        runner.run(300);
        tab = main.getTabs().get(main.getCurrentIndex()).fragment;
        return tab;
    }

    /** Shows the channel page of that title, as tapping it does, once its list has rows (rows < 0: no list). */
    private View page(String title, int rows) {
        pager = tab.getView().findViewById(R.id.news_view_pager);
        // The pager's adapter appears only once the channel list has loaded, so this waits up to
        // 10000 for it before indexing pages.
        assertTrue(runner.runUntil(() -> pager.getAdapter() != null, 10000));
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // contentEquals compares characters, because getPageTitle returns a CharSequence that
            // need not be a String.
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
                // Asks the adapter for the fragment at that index so that its view can be awaited
                // below.
                Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
                // With a negative row count the list is never looked up. The web-view pages need
                // this, because list would find no RecyclerView in them. Otherwise the wait lasts
                // until the adapter holds at least that many rows, e.g. 9 for 推荐.
                assertTrue(runner.runUntil(() -> page.getView() != null
                        && (rows < 0 || list(page.getView()).getAdapter().getItemCount() >= rows), 10000));
                // Lays the page out before returning, so its rows are attached as children and the
                // texts and rows helpers can see them.
                layout(page.getView());
                return page.getView();
            }
        }
        // Reached only when no page title matches.
        throw new AssertionError("no channel " + title);
    }

    /**
     * Depth-first search for the first RecyclerView in the tree, the view itself included; returns
     * null when there is none.
     */
    static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Lays a page out tall enough for all its rows (twice: nested lists bind on the second pass). */
    static void layout(View v) {
        // Two passes. The second first idles the main looper, so work posted during the first
        // layout, such as nested lists binding, runs before the page is measured again.
        for (int i = 0; i < 2; i++) {
            if (i > 0) shadowOf(Looper.getMainLooper()).idle();
            // Exact 1080 by 20000 gives the page room for every row, so a RecyclerView lays out
            // all of its rows rather than one screenful.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 20000);
        }
    }

    /**
     * Collects the non-empty text of every visible TextView in depth-first order. A view that is
     * not VISIBLE is skipped together with its whole subtree, so hidden labels never appear.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Each row as its binder's name and its first text (past a duration label). */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> t = texts(row);
            // The binder's name is the holder class's enclosing class. The text taken is the one
            // after "00:10" when that label is present; when it is absent, indexOf gives -1, so
            // index 0, the first text, is taken. Texts [00:10, 标题] give 标题, and texts [焦点图一] give
            // 焦点图一.
            out.add(list.getChildViewHolder(row).getClass().getEnclosingClass().getSimpleName()
                    + (t.isEmpty() ? "" : " " + t.get(t.indexOf("00:10") + 1)));
        }
        return out;
    }

    @Test
    public void theChannelsAreTheTabsAndEachKindOpensItsPage() {
        openVideoTab();
        // Waiting for the first channel's nine rows also ensures the channel adapter is ready for
        // the titles read below.
        page("推荐", 9);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals("[推荐, 新闻, 现场, 直播, 电视, 广播, 纪录, 体育]", titles.toString());
        // the app config came from the backend (no live_version: the v1 live list)
        assertEquals("tm-app/1", AppConfiger.getInstance().getConfig(runner.app()).userAgent);

        // the waterfalls ask for the channel's items (the live site's sections'), with their play counts
        assertEquals("[视频 22, 122次播放, 视频 23, 123次播放, 视频 24, 124次播放, 视频 25, 125次播放, 视频 26, 126次播放, 视频 27, 127次播放, 视频 28, 128次播放, 视频 29, 129次播放]",
                texts(list(page("现场", 8))).toString());
        assertEquals("[体育一, 体育二, 体育三, 体育四]", texts(list(page("体育", 4))).toString());
        // The live list is checked only by one of its entries appearing somewhere on the page.
        assertTrue(texts(page("直播", 5)).contains("城市发布会直播"));
        // The TV and radio channels have no list, hence rows -1; each is checked by the address
        // its web view last loaded.
        assertTrue(shadowOf(findWeb(page("电视", -1))).getLastLoadedUrl().endsWith("/application/tvradio/h5/tvList.html"));
        assertTrue(shadowOf(findWeb(page("广播", -1))).getLastLoadedUrl().endsWith("/application/tvradio/h5/gbList.html"));

        // The add button beside the channel strip opens the channel manager, which must list every
        // title collected above.
        tab.getView().findViewById(R.id.iv_add).performClick();
        Activity manager = runner.run(1000);
        assertTrue(manager instanceof ChanelManageActivity);
        assertTrue(AppRunner.texts(manager).containsAll(titles));
    }

    @Test
    public void aSportsTileOpensItsVideos() {
        openVideoTab();
        // Taps the second tile, 体育二. The feed it opens must hold four pages and show that tile's
        // video.
        list(page("体育", 4)).getChildAt(1).performClick();
        Activity feed = runner.run(300);
        assertTrue(feed instanceof VideoDyItemActivity);
        RecyclerView pages = feed.findViewById(R.id.recycler_dy);
        assertTrue(runner.runUntil(() -> pages.getAdapter().getItemCount() == 4, 5000));
        assertTrue(runner.runUntil(() -> AppRunner.texts(feed).contains("体育二"), 5000));
    }

    private static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = findWeb(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aChannelShowsARowOfEachStyleAndLoadsItsNextPage() {
        openVideoTab();
        // Waits for 19 rows, the length of the row list asserted below. rows reads only attached
        // children, and the layout done in page attached all of them.
        RecyclerView list = list(page("纪录", 19));
        assertEquals("[VideoBannerBinder 焦点图一, VideoTitleBinder 专题, VideoHorizonBinder 横滑专题一, VideoTitleBinder 小图,"
                + " VideoSmallBinder 小图一, VideoSmallBinder 小图二, VideoSmallBinder 小图三, VideoSmallBinder 小图四,"
                + " VideoRoundCardViewBinder 大图视频, VideoFullSreenBinder 通栏视频,"
                + " VideoTitleOutViewBinder 标题在外一, VideoTitleOutViewBinder 标题在外二,"
                + " VideoFlipperBinder 广告, VideoAdBigBinder 大图广告, VideoTitleBinder 纪录片,"
                + " VideoCardViewBinder 纪录片一, VideoCardViewBinder 纪录片二, VideoCardViewBinder 纪录片三, VideoCardViewBinder 纪录片四]",
                rows(list).toString());

        // the last plate's next page, as many as its limit
        runner.run(100);
        // A pull-up at the list's end asks the last plate, 纪录片, for its next page; two more rows
        // bring the count to 21.
        AppRunner.pullUp(list);
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 21, 5000));
        // Lays out the list's parent again so the two new rows are attached before their texts are
        // read.
        layout((View) list.getParent());
        assertTrue(texts(list).containsAll(List.of("纪录片五", "纪录片六")));
    }

    @Test
    public void aWaterfallsNextPageIsAddedBelowItsFirst() throws Exception {
        // Four copies of video 22 join the 现场 section's eight videos, 22 to 29, making 12: a first
        // page of 10 and a second page of 2.
        addVideos(22, 4);
        openVideoTab();
        RecyclerView list = list(page("现场", 10));
        // [10, 2] means two rows were inserted at position 10, right after the ten rows of the
        // first page.
        assertEquals("[10, 2]", nextPageInserted(list).toString());
        layout((View) list.getParent());
        assertTrue(texts(list).containsAll(List.of("视频 22", "视频 29", "新 22-1", "新 22-4")));
    }

    @Test
    public void aRectangleWaterfallsNextPageIsAddedBelowItsFirst() throws Exception {
        // Eight copies of video 51 bring the 体育 channel to the same 12 items, so it too shows a
        // first page of ten and then a page of two.
        addVideos(51, 8);
        openVideoTab();
        assertEquals("[10, 2]", nextPageInserted(list(page("体育", 10))).toString());
    }

    /** Pulls up for the next page of two; what the list was told was inserted: [start, count]. */
    private List<Integer> nextPageInserted(RecyclerView list) {
        // Filled by the observer with the start and count of each insertion the adapter reports,
        // in order.
        List<Integer> inserted = new ArrayList<>();
        // Registered before the pull-up so that the insertion of the next page is recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.addAll(List.of(start, count));
            }
        });
        AppRunner.pullUp(list);
        // Twelve items means the page of two has arrived after the ten already shown.
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 12, 5000));
        return inserted;
    }

    /** Adds count copies of the video of that id to its section, titled "新 id-n". */
    private static void addVideos(int id, int count) throws Exception {
        // backend.data is a system property naming the directory the backend serves its JSON from.
        Path videos = Paths.get(System.getProperty("backend.data"), "video", "videos.json");
        String all = new String(Files.readAllBytes(videos), StandardCharsets.UTF_8);
        // Finds the video's line by its exact text, so the id must appear with this spacing;
        // otherwise indexOf gives -1 and substring fails. The line runs up to and includes its
        // newline.
        int start = all.indexOf("{\"video_id\": " + id + ",");
        String line = all.substring(start, all.indexOf('\n', start) + 1);
        StringBuilder copies = new StringBuilder(line);
        for (int n = 1; n <= count; n++) {
            // Copy n gets the id id*100+n and the title 新 id-n. For id 22 the copies are 2201 to
            // 2204, titled 新 22-1 to 新 22-4.
            copies.append(line.replace("\"video_id\": " + id + ",", "\"video_id\": " + (id * 100 + n) + ",")
                    .replaceFirst("\"video_title\": \"[^\"]*\"", "\"video_title\": \"新 " + id + "-" + n + "\""));
        }
        // The original line stays first and its copies follow it directly, so the copies sit where
        // the original does in the file.
        Files.write(videos, all.replace(line, copies).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aBannerPageOpensItsVideoPastAnEmptyAdvert() throws Exception {
        // the banner plate starts with an advert that has no pictures: its pages are the two videos after it
        Path videos = Paths.get(System.getProperty("backend.data"), "video", "videos.json");
        // Inserts a line before video 30's: an advert entry of plate 205 with an empty data list,
        // placed ahead of the banner's videos.
        Files.write(videos, new String(Files.readAllBytes(videos), StandardCharsets.UTF_8).replace("{\"video_id\": 30,",
                "{\"video_id\": 0, \"plate_id\": 205, \"type\": 1, \"is_adv\": 1, \"data\": []},\n{\"video_id\": 30,").getBytes(StandardCharsets.UTF_8));
        openVideoTab();
        View banner = list(page("纪录", 19)).getChildAt(0);
        assertEquals("焦点图一", texts(banner).get(0));
        ViewGroup pages = banner.findViewById(R.id.tm_bannerViewPager);
        // The page on screen is the child whose left edge equals the pager's scroll offset; only
        // that child is tapped.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) pages.getChildAt(i).performClick();
        }
        Activity player = runner.run(300);
        assertTrue(player instanceof VideoPlayActivity);
        // 0 is both the default and the advert's id, so reading 30 shows the tap reached the first
        // video and not the empty advert.
        assertEquals(30, player.getIntent().getIntExtra("video_id", 0));
    }

    @Test
    public void aTitlesMoreListsItsPlate() {
        openVideoTab();
        RecyclerView list = list(page("纪录", 19));
        View title = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // List.contains compares whole strings, so only the plate's title row, which reads
            // exactly 纪录片, matches; the card rows read 纪录片一 and so on. When several rows match,
            // the last one wins.
            if (texts(list.getChildAt(i)).contains("纪录片")) title = list.getChildAt(i);
        }
        title.findViewById(R.id.text_more).performClick();
        Activity more = runner.run(300);
        assertTrue(more instanceof VideoMoreActivity);
        assertTrue(runner.runUntil(() -> AppRunner.texts(more).contains("纪录片六"), 5000));
        // The more list must show the title, rows beyond the channel's first four, and its
        // end-of-data line.
        assertTrue(AppRunner.texts(more).containsAll(List.of("纪录片", "纪录片一", "纪录片五", "没有更多数据了")));
    }

    @Test
    public void aSingleChannelTabShowsTheConfiguredChannel() throws Exception {
        // a site whose 视频 tab is one channel: the base config's fcVideoPlateID (101)
        Path app = Paths.get(System.getProperty("backend.data"), "app", "appconf", "app.json");
        // Swaps the fragment class named for the tab in the app config, so the tab is built as a
        // single channel.
        Files.write(app, new String(Files.readAllBytes(app), StandardCharsets.UTF_8)
                .replace("live_xm.video.VideoFragment", "live_xm.video.ui.VideoSingleFragment").getBytes(StandardCharsets.UTF_8));
        View single = openVideoTab().getView();
        // Waits for nine rows of the configured channel before laying the view out.
        assertTrue(runner.runUntil(() -> list(single).getAdapter().getItemCount() == 9, 10000));
        layout(single);
        assertTrue(texts(single).containsAll(List.of("头条", "视频 1", "最新", "视频 7")));
    }
}
