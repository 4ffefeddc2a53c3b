/*
 * Checks that LiveDetailsFragment fills its views from its "jsonData" argument only once
 * setUserVisibleHint(true) is called, as the pager does when the tab is shown. The fragment is
 * added to a plain FragmentActivity, its intro is checked to be empty, and then each field is read
 * after the hint.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live page's details tab shows the live it is handed as JSON, once the pager shows the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailsFragmentTest {

    /**
     * The fields map to the views as follows: summary to intro, station.title to liveForm,
     * live_news_category.name to liveType, live.start_time and live.end_time to the time views,
     * and address to loc.
     */
    private static final String LIVE = "{\"id\":7,\"title\":\"发布会\",\"summary\":\"新品发布会现场直播\","
            + "\"address\":\"会展中心\",\"station\":{\"title\":\"新闻台\",\"logo\":\"\"},"
            + "\"live\":{\"start_time\":\"2026-12-17 10:00\",\"end_time\":\"2026-12-17 12:00\"},"
            + "\"live_news_category\":{\"name\":\"新闻\"}}";

    @Test
    public void detailsShowOnceTheTabIsShown() {
        LiveDetailsFragment fragment = new LiveDetailsFragment();
        Bundle args = new Bundle();
        args.putString("jsonData", LIVE);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView intro = fragment.getView().findViewById(R.id.intro);
        // The views already exist once the fragment is added, but they stay empty until the tab is
        // shown.
        assertEquals("", intro.getText().toString());

        fragment.setUserVisibleHint(true);
        // The times are shown exactly as they appear in the JSON, without reformatting.
        assertEquals("新品发布会现场直播", intro.getText().toString());
        assertEquals("新闻台", text(fragment, R.id.liveForm));
        assertEquals("新闻", text(fragment, R.id.liveType));
        assertEquals("2026-12-17 10:00", text(fragment, R.id.start_time));
        assertEquals("2026-12-17 12:00", text(fragment, R.id.end_time));
        assertEquals("会展中心", text(fragment, R.id.loc));
    }

    /**
     * Reads a view's text by id from the fragment's laid-out view.
     */
    private static String text(LiveDetailsFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
