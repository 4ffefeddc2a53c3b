package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsMain3Fragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsMainFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsManage2Activity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;
import com.pelnelix.ventures.tm_qing_news.web.H5Fragment;
import com.pelnelix.ventures.tm_qing_news.web.HomeH5Fragment;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.Predicate;

/**
 * The news tab, opened by class name in the news module's own host: its channel tabs come from
 * the backend, the first channel's page lists its items and loads the next page when pulled up,
 * and tapping an item opens its detail page; neither the list nor the channel manager shows an id
 * name as text. The page's painted containers show: a plate title on its back_color, the 快讯
 * plate's frame around its row, and the strip behind the channel tabs in the top banner's head
 * colour. Each head style of the app config shows its search box or icon, which opens search; the
 * other tab layout's manage frame opens the channel manager.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    private TMNewsNavigateActivity activity;

    @Before
    public void setUp() throws Exception {
        NewsBackend.start();
        // the theme and title colours the base config gives the app
        TMSharedPUtil.saveTMThemeColor(RuntimeEnvironment.getApplication(), "#D32F2F");
        TMSharedPUtil.saveTMTitleTextColor(RuntimeEnvironment.getApplication(), "#333333");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsNavigateActivity.class);
        intent.putExtra("fragment_path", TMNewsMainFragment.class.getName());
        intent.putExtra("title_name", "新闻");
        activity = Robolectric.buildActivity(TMNewsNavigateActivity.class, intent).setup().get();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.news_view_pager);
    }

    private RecyclerView firstPageList() {
        ViewPager pager = pager();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        return page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void channelTabsLoadFromTheBackend() throws Exception {
        NewsBackend.waitFor(() -> pager().getAdapter() != null);
        // the tab, a screen of its own, has back and title on its top bar, its page below; share
        // shows only for a web service, whose info it shares
        NewsBackend.assertOnTheBar(activity, R.id.content_ll, R.id.back, R.id.title);
        assertFalse(activity.findViewById(R.id.share).isShown());
        // ten channels: one hidden (is_show 2), the live one dropped while the live module is absent
        assertEquals(8, pager().getAdapter().getCount());
        Object first = pager().getAdapter().instantiateItem(pager(), 0);
        assertTrue(first instanceof TMNewsPageFragment);

        // the channel manager, from the tab's manage button, shows its channels, its coloured title
        // bar and mark and no id names
        activity.findViewById(R.id.manage).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        TMNewsManage2Activity manager = Robolectric.buildActivity(TMNewsManage2Activity.class, manage).setup().get();
        RecyclerView channels = manager.findViewById(R.id.recycler);
        NewsBackend.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() > 2);
        NewsBackend.assertNoIdName(manager);
        NewsBackend.assertPaintedViewsShow(manager);
        // its back and title stand on its top bar, the channels below it; back closes it
        assertEquals("频道管理", ((TextView) manager.findViewById(R.id.title)).getText().toString());
        NewsBackend.assertOnTheBar(manager, R.id.recycler, R.id.back, R.id.title);
        manager.findViewById(R.id.back).performClick();
        assertTrue(manager.isFinishing());

        // the other tab layout (TMNewsMain3Fragment) opens the channel manager from its manage frame
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsNavigateActivity.class)
                .putExtra("fragment_path", TMNewsMain3Fragment.class.getName());
        TMNewsNavigateActivity tab3 = Robolectric.buildActivity(TMNewsNavigateActivity.class, intent).setup().get();
        NewsBackend.waitFor(() -> ((ViewPager) tab3.findViewById(R.id.news_view_pager)).getAdapter() != null);
        NewsBackend.assertPaintedViewsShow(tab3);
        assertBarsAbovePager(tab3, R.id.frame_manager);
        View frameManager = tab3.findViewById(R.id.frame_manager);
        assertTrue(frameManager.isShown());
        frameManager.performClick();
        assertEquals(TMNewsManage2Activity.class.getName(), shadowOf(tab3).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachHeadStyleShowsASearchThatOpensSearch() throws Exception {
        NewsBackend.waitFor(() -> pager().getAdapter() != null);
        // the view of each head (app config topStyle 1 to 10) that opens search
        int[] searches = {R.id.search, R.id.linear_white_search, R.id.linear_yellow_search, R.id.wea_service_search,
                R.id.linear_camera_search, R.id.linear_white_search, R.id.linear_white_search,
                R.id.linear_white_search, R.id.linear_white_search, R.id.linear_white_search};
        Path config = Paths.get(System.getProperty("backend.data"), "devkit", "app_config.json");
        String served = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        try {
            for (int style = 1; style <= searches.length; style++) {
                Files.write(config, served.replace("\"config_json\": {", "\"config_json\": {\"topStyle\": " + style + ",")
                        .getBytes(StandardCharsets.UTF_8));
                forgetAppConfig();
                TMNewsNavigateActivity tab = NewsBackend.openTab();
                FrameLayout head = tab.findViewById(R.id.frame_title_head);
                NewsBackend.waitFor(() -> head.getChildCount() > 0);
                // the head stands on the painted top bar
                assertEquals(R.id.title_container, ((View) head.getParent()).getId());
                NewsBackend.assertPaintedViewsShow(tab);
                assertBarsAbovePager(tab, R.id.manage);
                View search = head.findViewById(searches[style - 1]);
                assertTrue("style " + style, search.isShown());
                search.performClick();
                assertEquals(TMNewsSearchActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            forgetAppConfig();
        }
    }

    /** The head, then the tab row with the channel + (plus) at its right end beside the tabs, then the pager. */
    private static void assertBarsAbovePager(TMNewsNavigateActivity tab, int plus) {
        IntFunction<Rect> at = id -> AppRunner.at(tab.findViewById(id));
        Rect head = at.apply(R.id.frame_title_head), row = at.apply(R.id.frame_head_magic), add = at.apply(plus);
        assertTrue(head + " " + row, head.bottom <= row.top && row.bottom <= at.apply(R.id.news_view_pager).top);
        assertTrue(row + " " + add, row.contains(add) && add.right == row.right
                && add.left >= at.apply(R.id.magic_indicator).right);
    }

    /** The app config is fetched again, as in a new process (the devkit keeps it while the process lives). */
    private static void forgetAppConfig() throws Exception {
        Field kept = com.pelnelix.ventures.devkit.ServerConfig.class.getDeclaredField("sAppConfig");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    @Test
    public void listShowsItsItemsAndLoadsTheNextPage() throws Exception {
        NewsBackend.waitFor(() -> pager().getAdapter() != null && firstPageList() != null
                && firstPageList().getAdapter() != null && firstPageList().getAdapter().getItemCount() > 0);
        RecyclerView list = firstPageList();
        int before = list.getAdapter().getItemCount();
        assertEquals("城市新区今日启用", firstTitle(list));

        // to the end of the list, then pull up
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = list;
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 380, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, -2000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, -2000, 0));
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 4);
        NewsBackend.assertNoIdName(activity);
        // back at the top: its plate title's coloured mark and row, the tab's title bar and the
        // strip behind the channel tabs
        list.scrollToPosition(0);
        NewsBackend.assertPaintedViewsShow(activity);
        // the 推荐新闻 title stands on its plate's back_color, the 快讯 plate's frame is around its
        // row, and the strip carries the head colour of the top banner's first picture
        View title = list.findViewHolderForAdapterPosition(position(list, NewsTitle.class::isInstance)).itemView;
        assertEquals(Color.parseColor("#FFE4C4"), ((ColorDrawable) title.findViewById(R.id.layout_back).getBackground()).getColor());
        View express = list.findViewHolderForAdapterPosition(position(list, o -> o instanceof Plates.Plate
                && "news_express".equals(((Plates.Plate) o).templateConf.style))).itemView;
        View frame = express.findViewById(R.id.linearLayout);
        assertNotNull(frame.getBackground());
        boolean around = false;
        for (ViewParent p = express.findViewById(R.id.news_title).getParent(); p instanceof View; p = p.getParent()) {
            around |= p == frame;
        }
        assertTrue(around);
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) activity.findViewById(R.id.frame_head_magic).getBackground()).getColor());
        // each page of the top banner is filled by its picture, its item's information_img
        ViewPager banner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_vp);
        NewsBackend.waitFor(() -> {
            NewsBackend.layout(activity.getWindow().getDecorView(), 1920);
            boolean drawn = banner.getChildCount() > 0;
            for (int i = 0; i < banner.getChildCount(); i++) {
                ImageView picture = banner.getChildAt(i).findViewById(R.id.banner_image);
                drawn &= picture.getWidth() == banner.getChildAt(i).getWidth() && picture.getDrawable() != null;
            }
            return drawn;
        });
        // and its title (other_title in style 4) reads light on the dark strip its adapter gives it
        for (int i = 0; i < banner.getChildCount(); i++) {
            for (int id : new int[]{R.id.banner_title_text, R.id.other_title}) {
                int colour = ((TextView) banner.getChildAt(i).findViewById(id)).getCurrentTextColor();
                assertTrue(Integer.toHexString(colour), Color.luminance(colour) > 0.5f);
            }
        }
    }

    @Test
    public void aDetailOpens() throws Exception {
        NewsBackend.waitFor(() -> pager().getAdapter() != null && firstPageList() != null
                && firstPageList().getAdapter() != null && firstPageList().getAdapter().getItemCount() > 0);
        RecyclerView list = firstPageList();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int first = position(list, Information.class::isInstance);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(first);
        assertNotNull(row);
        row.itemView.performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), detail.getComponent().getClassName());
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(detail.getExtras()), detail.getExtras().toString().contains("/ArticleDetail/1"));
        assertNotNull(h5.findViewById(R.id.common_content_ll));
        // back and share stand on the top bar, the page below it
        NewsBackend.assertOnTheBar(h5, R.id.common_content_ll, R.id.iv_back, R.id.back, R.id.share);
        // the star waits for the page's report (updateJsInfo)
        assertFalse(h5.findViewById(R.id.star).isShown());
        // the page holds the article's own title; its report shows the star
        List<?> items = ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems();
        String title = ((Information) items.get(first)).informationTitle;
        String page = NewsBackend.loadPage(h5);
        assertTrue(page, page.contains(title));
        assertTrue(h5.findViewById(R.id.star).isShown());
        // a gap parts the star from share
        AppRunner.layout(h5);
        assertTrue(AppRunner.at(h5.findViewById(R.id.star)).right < AppRunner.at(h5.findViewById(R.id.share)).left);

        // another article's page holds its own title, not the first's
        int second = position(list, o -> o instanceof Information && o != items.get(first));
        list.scrollToPosition(second);
        NewsBackend.layout(list, 1920);
        list.findViewHolderForAdapterPosition(second).itemView.performClick();
        H5Activity other = Robolectric.buildActivity(H5Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String otherPage = NewsBackend.loadPage(other);
        assertTrue(otherPage, otherPage.contains(((Information) items.get(second)).informationTitle) && !otherPage.contains(title));
    }

    @Test
    public void onlyTheDetailsOwnSiteMayDeleteARecording() throws Exception {
        H5Activity.startH5(activity, "新闻", TMServerConfig.BASE_URL + "/ArticleDetail/1", "", "", 1);
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = h5.getSupportFragmentManager().findFragmentByTag(H5Fragment.class.getName());
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.getView()).getChildAt(0)).getChildAt(0);
        assertOnlyTheSiteMayDelete(web, TMServerConfig.BASE_URL + "/ArticleDetail/2");
    }

    @Test
    public void onlyTheChannelsOwnSiteMayDeleteARecording() throws Exception {
        // a channel of a web page, shown as the tab's pager shows it
        PCategory.Category channel = new PCategory.Category();
        channel.url = TMServerConfig.BASE_URL + "/web/channel.html";
        channel.fragmentName = CategoryHelper.getFragmentName(channel);
        Fragment page = CategoryHelper.newInstance(activity, channel, CategoryHelper.TYPE_NEWS);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(page), page instanceof HomeH5Fragment);
        ViewGroup container = page.getView().findViewById(R.id.container);
        WebView web = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertOnlyTheSiteMayDelete(web, TMServerConfig.BASE_URL + "/web/other.html");
    }

    /**
     * A page of another site that the user goes on to can't delete a recording through the bridge;
     * sitePage, a page of the site that was opened, can.
     */
    private static void assertOnlyTheSiteMayDelete(WebView web, String sitePage) throws Exception {
        File recording = File.createTempFile("record_", ".aac");
        Object tmObj = shadowOf(web).getJavascriptInterface("tmObj");
        Method delete = tmObj.getClass().getMethod("fcJsDeleteRecord", String.class);
        delete.setAccessible(true);

        // the user follows a link to another site, whose page asks
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://example.org/news.html", false);
        delete.invoke(tmObj, recording.getPath());
        assertTrue(recording.exists());
        // back on the site that was opened, its page may
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, sitePage, false);
        delete.invoke(tmObj, recording.getPath());
        assertFalse(recording.exists());
    }

    /** The adapter position of the list's first item that is such. */
    private static int position(RecyclerView list, Predicate<Object> such) {
        List<?> items = ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (such.test(items.get(i))) return i;
        }
        throw new AssertionError("no such item");
    }

    private static String firstTitle(RecyclerView list) {
        List<?> items = ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems();
        for (Object o : items) {
            if (o instanceof Information) return ((Information) o).informationTitle;
        }
        return null;
    }
}
