package com.pelnelix.ventures.tm_discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_discover.ui.CommonActivity;
import com.pelnelix.ventures.tm_discover.ui.CommonH5Activity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The discover page (TMDiscoverMainFragment, opened as <package>.find.normal names it) shows the
 * plates of the backend's discover page with their services; a web service opens in
 * CommonH5Activity, a native one in CommonActivity with the fragment it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPageTest {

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

    private Activity openDiscoverPage() {
        Intent intent = new Intent(runner.app().getPackageName() + ".find.normal");
        intent.putExtra("url", "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment");
        intent.putExtra("type", 1);
        intent.putExtra("model_name", "发现");
        Activity page = runner.open(intent);
        assertTrue(page instanceof FindThreeFragmentActivity);
        assertTrue(runner.runUntil(() -> AppRunner.texts(page).contains("政务服务"), 10000));
        return page;
    }

    @Test
    public void pageShowsItsPlatesAndServices() {
        List<String> texts = AppRunner.texts(openDiscoverPage());
        // titled plates, and the services of the plain plates as rows
        assertTrue(texts.toString(), texts.contains("热门推荐"));
        assertTrue(texts.contains("便民服务"));
        assertTrue(texts.contains("办事指南"));
        // the nine-grid plate shows its services as images, without a title
        assertTrue(!texts.contains("城市风光"));
    }

    private Activity tap(Activity page, String text) {
        for (View v : page.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return runner.run(500);
            }
        }
        throw new AssertionError("nothing to tap: " + text);
    }

    @Test
    public void webServiceOpensItsPage() {
        Activity h5 = tap(openDiscoverPage(), "办事指南");
        assertTrue(h5 instanceof CommonH5Activity);
        String url = h5.getIntent().getStringExtra("load_url");
        assertEquals(TMServerConfig.BASE_URL + "/files/discover/service.html?id=10", url);
        assertEquals("办事指南", h5.getIntent().getStringExtra("title"));
    }

    @Test
    public void nativeServiceOpensItsFragment() {
        Activity host = tap(openDiscoverPage(), "服务分类");
        assertTrue(host instanceof CommonActivity);
        // TMDiscoverMain2Fragment: the plates of its page as a menu, the first one's services beside it
        assertTrue(runner.runUntil(() -> {
            List<String> texts = AppRunner.texts(host);
            return texts.contains("生活") && texts.contains("政务") && texts.contains("快递查询");
        }, 10000));
    }
}
