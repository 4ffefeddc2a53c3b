/*
 * Opens the hot list of column "1" and the report search in a SingleFmActivity over a backend
 * started in setUp and stopped in tearDown, with no member logged in. The tests check the rows a
 * list shows, the next page loaded on a pull-up and that a search replaces pages already loaded.
 * addReportsToTheFirstColumn grows column 1 from its 2 seeded reports to 22, so a first page of 20
 * leaves 2 for the second page.
 */
package org.quavetor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.lib.ui.SingleFmActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;

/** The hot list of a column loads its reports from the backend, the most viewed first. */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of their own (a package of no class is named): the module's static clients
// (CustomClient, and DevApi through TmDevkit.init) keep the address they were built with.
@Config(instrumentedPackages = DiscloseBackend.OWN_SANDBOX)
public class DiscloseListTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        DiscloseBackend.start(runner.app());
    }

    @After
    public void tearDown() {
        DiscloseBackend.stop();
    }

    @Test
    public void hotListShowsTheColumnsReports() {
        SingleFmActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), DiscloseListFragment.class,
                DiscloseListFragment.Companion.getBundle(DiscloseListFragment.Companion.getTYPE_HOT(), "1"));
        runner.run(200);
        RecyclerView list = runner.current().findViewById(R.id.rv_content);
        // The two seeded reports of column 1; a report of another column is not among them.
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 5000));
        assertTrue(AppRunner.texts(runner.current()).contains("热门"));
        // Row 0 holds the most viewed of the two.
        TextView first = list.getChildAt(0).findViewById(R.id.tv_summary);
        assertEquals("解放路路口红绿灯坏了两天，早高峰很堵", first.getText().toString());
        // Scrolled so the second row is bound before its texts are read.
        list.scrollToPosition(1);
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("公园东门的垃圾桶满了没人清理"), 3000));
        List<String> texts = AppRunner.texts(runner.current());
        assertTrue(texts.contains("匿名"));
        assertFalse(texts.contains("江边步道的樱花开了"));
        DiscloseBackend.backClosesScreen(runner.current());
    }

    /** 20 more reports in column 1, like its first one. */
    private static void addReportsToTheFirstColumn() {
        for (int i = 1; i <= 20; i++) {
            // deepCopy leaves the stored first post untouched when the copy's id and text change;
            // the two-argument list loads the seed file if the collection is still empty.
            JsonObject post = Backend.store.list("disclose_posts", "disclose/posts.json").get(0).getAsJsonObject().deepCopy();
            // Distinct ids hot1 to hot20, so the backend keeps each as a separate report.
            post.addProperty("news_id", "hot" + i);
            post.addProperty("burst_content", "第" + i + "盏路灯不亮");
            Backend.store.add("disclose_posts", post);
        }
    }

    @Test
    public void pullingUpListsTheNextHotReports() {
        addReportsToTheFirstColumn();
        SingleFmActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), DiscloseListFragment.class,
                DiscloseListFragment.Companion.getBundle(DiscloseListFragment.Companion.getTYPE_HOT(), "1"));
        Activity hot = runner.run(300);
        RecyclerView list = hot.findViewById(R.id.rv_content);
        // 20 rows is one full page of the 22.
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, 5000));
        // the first page of the column's 22 reports, then the rest
        AppRunner.pullUp(list);
        // Waits for any growth first, then lets the page settle before counting 20 + 2 = 22.
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() > 20, 5000));
        runner.run(300);
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchAfterMoreHotReportsListsOnlyItsOwn() {
        addReportsToTheFirstColumn();
        SingleFmActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), SearchDiscloseFragment.class);
        Activity search = runner.run(300);
        RecyclerView list = search.findViewById(R.id.rv_content);
        // With no keyword the search also pages by 20, here over the 3 seeded and 20 added
        // reports.
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, 5000));
        AppRunner.pullUp(list);
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() > 20, 5000));

        ((EditText) search.findViewById(R.id.et_search)).setText("樱花");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(search).contains("江边步道的樱花开了"), 5000));
        // Exactly the one match, so the new search dropped the two pages already listed instead of
        // adding to them.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
