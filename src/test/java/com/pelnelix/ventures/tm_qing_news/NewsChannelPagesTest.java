/*
 * Opens the news tab against the local backend and checks channel pages that lead to other
 * screens. Each test switches the tab's pager to the first page of a wanted fragment class and
 * waits until that page's backend data has loaded. The city test follows the picker through its
 * recorded for-result intent and hands the picker's result back to the tab by hand. The politics
 * test follows a person's row into the details screen and checks the theme that screen loads.
 */
package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.ui.LocationTrackFragment;
import com.pelnelix.ventures.tm_qing_news.ui.SwitchCityActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsRecomentFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalDetailsActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalInfoFragment;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Channels of the news tab that other pages show: the recommendations, the city feed of the
 * area picked in the city picker, and the politics channel, whose people open their theme.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelPagesTest {
    /**
     * Rebuilt for every test in setUp, so no test sees another's scrolled or picked state.
     */
    private TMNewsNavigateActivity tab;

    @Before
    public void setUp() throws Exception {
        // The backend must run first, because opening the tab starts requests to it.
        NewsBackend.start();
        tab = NewsBackend.openTab();
    }

    /**
     * Polls, up to about 250 rounds of 20 ms, until the adapter exists and holds exactly count
     * items, then lays the page out at 1080 by 1920. findViewByPosition returns null for rows that
     * were never laid out. For example, count 10 waits for the recommendations' first page.
     */
    private static RecyclerView rows(View page, int id, int count) throws InterruptedException {
        RecyclerView list = page.findViewById(id);
        NewsBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        NewsBackend.layout(page, 1920);
        return list;
    }

    @Test
    public void theRecommendationsChannelListsItsFirstPage() throws Exception {
        // showPage instantiates each pager item in order and selects the first one the predicate
        // accepts.
        Fragment page = NewsBackend.showPage(tab, f -> f instanceof TMNewsRecomentFragment);
        RecyclerView list = rows(page.getView(), R.id.recycler_view, 10);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(NewsBackend.findText(first, "城市新区今日启用"));
        assertTrue(first.findViewById(R.id.news_thumbnail) instanceof RatioImageView);
    }

    @Test
    public void theCityFeedShowsThePickedAreasNews() throws Exception {
        Fragment page = NewsBackend.showPage(tab, f -> f instanceof LocationTrackFragment);
        // Checked before any tap, so a zero-size painted view or an empty tap target on the first
        // shown page fails here.
        NewsBackend.assertPaintedViewsShow(tab);
        View city = page.getView().findViewById(R.id.linear_city);
        assertTrue(city.isShown());
        city.performClick();
        // The city row starts the picker for a result; Robolectric keeps that intent and its
        // request code without running the picker.
        ShadowActivity.IntentForResult asked = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(SwitchCityActivity.class.getName(), asked.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SwitchCityActivity.class, asked.intent).setup().get();
        NewsBackend.assertPaintedViewsShow(picker);
        // once in 成都市's districts, the header goes back to 四川省's cities
        String[] areas = {"四川省", "成都市", "锦江区", "成都市", "锦江区"};
        // At index 2 the wait still requires 锦江区 to be listed, so the header is tapped only once
        // the districts are showing. Indexes 3 and 4 then pick 成都市 and 锦江区 again.
        for (int i = 0; i < areas.length; i++) {
            String area = areas[i];
            // Each poll lays the picker out again, because rows that load later exist only after a
            // new layout.
            NewsBackend.waitFor(() -> {
                NewsBackend.layout(picker.getWindow().getDecorView(), 1920);
                return NewsBackend.findText(picker.findViewById(R.id.recycler_city), area) != null;
            });
            (i == 2 ? picker.findViewById(R.id.select_city) : NewsBackend.findText(picker.findViewById(R.id.recycler_city), area)).performClick();
        }
        // The last district tap must have made the picker call finish with its result set.
        assertTrue(picker.isFinishing());
        // Robolectric delivers no result by itself; receiveResult passes the picker's code and
        // intent to the tab, matched to the recorded request.
        shadowOf(tab).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the located area's two items may still show until the picked area's arrive
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Polls with a fresh layout until the picked district's first item appears.
        NewsBackend.waitFor(() -> {
            NewsBackend.layout(page.getView(), 1920);
            return NewsBackend.findText(list, "锦江区春熙路街区焕新") != null;
        });
        // The city label must now name the picked district rather than the located area.
        assertEquals("锦江区", ((TextView) page.getView().findViewById(R.id.tv_city)).getText().toString());
        assertNotNull(NewsBackend.findText(list, "锦江区春熙路街区焕新"));
        assertNotNull(NewsBackend.findText(list, "锦江区河畔音乐节"));
    }

    @Test
    public void aPoliticsThemeShowsItsDetails() throws Exception {
        Fragment page = NewsBackend.showPage(tab, f -> f instanceof TMPoliticalInfoFragment);
        // The page's list may be inflated only after its first response, so its presence is
        // awaited before counting rows.
        NewsBackend.waitFor(() -> page.getView().findViewById(R.id.recycler_view) != null);
        RecyclerView people = rows(page.getView(), R.id.recycler_view, 2);
        // The first of the two people is tapped; the details intent is recorded, not run.
        people.getLayoutManager().findViewByPosition(0).performClick();

        Intent open = shadowOf(tab).getNextStartedActivity();
        // getIntExtra falls back to 0, so 1 proves the theme id was actually put on the intent.
        assertEquals(1, open.getIntExtra("themeId", 0));
        TMPoliticalDetailsActivity details = Robolectric.buildActivity(TMPoliticalDetailsActivity.class, open).setup().get();
        View screen = details.getWindow().getDecorView();
        // The details screen's own news list is awaited on its decor view, holding 2 items of the
        // opened theme.
        RecyclerView news = rows(screen, R.id.recycler_view, 2);
        assertEquals("张明", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("市长", ((TextView) details.findViewById(R.id.tv_description)).getText().toString());
        assertNotNull(NewsBackend.findText(news, "张明主持召开常务会议"));
    }
}
