package com.quavovik.tm_own_find;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.quavovik.tm_own_find.event.RefreshDiscoverAdvancedLayoutEvent;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The advanced discover page (DiscoverAdvancedEntranceFragment, hosted by <package>.find.normal)
 * loads its layout from the backend and shows its components; a web service or a banner opens its
 * page and a native one opens the fragment it names (here the second-level page with tabs).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedDiscoverTest {

    private static final String ENTRANCE = "com.quavovik.tm_own_find.view.advanced.DiscoverAdvancedEntranceFragment";

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        // The colours the start stores from the app config (its theme_color); the page parses them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private Activity openPage(String pageId, String waitFor) {
        Intent intent = new Intent(runner.app().getPackageName() + ".find.normal");
        intent.putExtra("url", ENTRANCE);
        intent.putExtra("type", 1);
        intent.putExtra("param", "{\"pageID\":\"" + pageId + "\"}");
        Activity page = runner.open(intent);
        assertTrue(runner.runUntil(() -> AppRunner.texts(page).contains(waitFor), 10000));
        return page;
    }

    private Activity tap(Activity page, String text) {
        ArrayList<View> views = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
                if (((View) p).isClickable()) {
                    ((View) p).performClick();
                    return runner.run(500);
                }
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    @Test
    public void pageShowsItsComponents() {
        List<String> texts = AppRunner.texts(openPage("1", "便民服务"));
        assertTrue(texts.toString(), texts.contains("城市服务"));
        // grid1 shows one row of 4: three services and "更多"
        assertTrue(texts.contains("社保查询"));
        assertTrue(texts.contains("服务分类"));
        assertTrue(texts.contains("更多"));
        assertFalse(texts.contains("公积金"));
        assertTrue(texts.contains("生活缴费"));
        assertTrue(texts.contains("电费"));
        // recently used is for members only
        assertFalse(texts.contains("最近使用"));
    }

    @Test
    public void withoutAFixTheWeatherRowStaysEmptyAndThePageStands() {
        // location allowed, but no provider holds a fix (page 3: a header and the weather row)
        runner.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity page = openPage("3", "本地天气");
        runner.run(1500);
        assertFalse(page.isFinishing());
        assertFalse(AppRunner.texts(page).toString().contains("℃"));
    }

    @Test
    public void webServiceOpensItsPage() {
        Activity opened = tap(openPage("1", "便民服务"), "社保查询");
        assertTrue(opened instanceof FindThreeFragmentActivity);
        assertEquals(2, opened.getIntent().getIntExtra("type", 0));
        assertEquals(TMServerConfig.BASE_URL + "/files/discover/service.html?id=1", opened.getIntent().getStringExtra("url"));
    }

    @Test
    public void bannerOpensItsPage() {
        Activity page = openPage("1", "便民服务");
        ViewGroup pager = (ViewGroup) ((ViewGroup) page.findViewById(R.id.xBannerDiscover)).getChildAt(0);
        pager.getChildAt(0).performClick();
        Activity opened = runner.run(500);
        assertTrue(opened instanceof FindThreeFragmentActivity);
        assertEquals("城市服务上线", opened.getIntent().getStringExtra("model_name"));
        assertEquals(TMServerConfig.BASE_URL + "/files/discover/service.html?id=21", opened.getIntent().getStringExtra("url"));
    }

    @Test
    public void nativeServiceOpensTheFragmentItNames() {
        Activity opened = tap(openPage("1", "便民服务"), "服务大厅");
        assertTrue(opened instanceof FindThreeFragmentActivity);
        assertEquals(ENTRANCE, opened.getIntent().getStringExtra("url"));
        // the second-level page (laid out 200 ms after its layout arrives): its title and a tab for each service
        assertTrue(runner.runUntil(() -> {
            runner.advance(Duration.ofMillis(100));
            List<String> texts = AppRunner.texts(opened);
            return texts.contains("服务大厅") && texts.contains("办事指南") && texts.contains("快递查询");
        }, 10000));
    }

    @Test
    public void aReloadedTabPageKeepsOnePagePerTab() {
        Activity page = tap(openPage("1", "便民服务"), "服务大厅");
        assertTrue(runner.runUntil(() -> {
            runner.advance(Duration.ofMillis(100));
            return AppRunner.texts(page).contains("快递查询");
        }, 10000));
        // the reload the error page's button asks for: the same page's layout arrives again
        EventBus.getDefault().post(new RefreshDiscoverAdvancedLayoutEvent());
        runner.run(1000);
        ViewPager pager = page.findViewById(R.id.vpDiscoverAdvanced);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void leavingTheTabPageBeforeItsTabsAreBuiltDoesNotCrash() {
        Activity page = tap(openPage("1", "便民服务"), "服务大厅");
        // the second-level page is in, its tabs are built 200 ms later
        assertTrue(runner.runUntil(() -> page.findViewById(R.id.vpDiscoverAdvanced) != null, 10000));
        runner.back();
        assertTrue(page.isDestroyed());
        runner.advance(Duration.ofMillis(300));
    }

    @Test
    public void leavingAMembersPageBeforeItsRecentlyUsedRowIsFilledDoesNotCrash() {
        // frames are drawn only as the clock moves on, so the list's animations don't carry it past the 200 ms
        ShadowChoreographer.setPaused(true);
        runner.login(10000);
        Intent intent = new Intent(runner.app().getPackageName() + ".find.normal");
        intent.putExtra("url", ENTRANCE);
        intent.putExtra("type", 1);
        intent.putExtra("param", "{\"pageID\":\"1\"}");
        Activity page = runner.open(intent);
        // the page is laid out (its header's title shown); its recently used row is filled 200 ms later
        assertTrue(runner.runUntil(() -> {
            runner.advance(Duration.ofMillis(10));
            return AppRunner.texts(page).contains("城市服务");
        }, 10000));
        runner.back();
        assertTrue(page.isDestroyed());
        runner.advance(Duration.ofMillis(300));
    }
}
