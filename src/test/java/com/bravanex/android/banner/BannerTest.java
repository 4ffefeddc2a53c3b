/*
 * Drives the banner under Robolectric with a three-item adapter and moves the main looper forward
 * by hand to mark the passing of time. setUp turns on cycling, a 5000 ms turn and slower scrolls,
 * and records every selected position. It then loads a, b and c and starts the turns with autoPay.
 * The tests check the order of selections across a wrap, and that tapping the page on show starts
 * a view intent for its item.
 */
package com.bravanex.android.banner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news banner, set up as its banner binders set it up: a
 * cyclic banner that turns every 5 s, whose page opens its item when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Pages like the news BannerAdapter: the item's title, and a tap opens its link.
     */
    static class LinkAdapter extends Adapter<String> {
        @NonNull
        @Override
        public View getItemView(@NonNull ViewGroup container, @NonNull final String item, int position) {
            TextView view = new TextView(container.getContext());
            view.setText(item);
            // The click starts an ACTION_VIEW intent whose data is the item appended to a fixed
            // base, so the intent alone shows which page was tapped.
            view.setOnClickListener(v -> v.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/" + item))));
            return view;
        }
    }

    private Activity mActivity;
    private Banner mBanner;
    private LinkAdapter mAdapter;
    private final List<Integer> mSelected = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mBanner = new Banner(mActivity);
        mActivity.setContentView(mBanner);
        mBanner.setCyclicEnable(true);
        mBanner.setAutoInterval(5000L);
        mBanner.setScrollDurationFactor(5.0);
        mAdapter = new LinkAdapter();
        mBanner.setAdapter(mAdapter);
        // Registered before the data arrives, so the first item's selection is recorded too.
        mBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                mSelected.add(i);
            }
        });
        mAdapter.setData(Arrays.asList("a", "b", "c"));
        mAdapter.notifyDataSetChanged();
        mBanner.autoPay();
    }

    @Test
    public void pagesTurnByThemselvesAndRunRoundTheLoop() {
        for (int i = 0; i < 3; i++) {
            // Each 5000 ms idle runs one due turn: three idles give turns to 1, to 2 and, because
            // cycling is on, back round to 0.
            ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // the first item comes up with the data, then each turn brings the next one
        assertEquals(Arrays.asList(0, 1, 2, 0), mSelected);
    }

    @Test
    public void tappingThePageOpensItsItem() {
        ShadowLooper.idleMainLooper(5000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The first idle turns to b. The further 2000 ms is below the 5000 ms interval, so no
        // second turn comes before the tap.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        View page = pageShowing("b");
        page.performClick();
        // Robolectric records started intents instead of launching them, so the next one recorded
        // is the tap's.
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("https://news.example/b", opened.getDataString());
    }

    private View pageShowing(String title) {
        // Searches by title, since the pager can hold neighbouring pages as children beside the
        // one on show.
        for (int i = 0; i < mBanner.getChildCount(); i++) {
            View child = mBanner.getChildAt(i);
            if (title.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        // Fails the test when no attached page shows the title.
        throw new AssertionError("no page " + title);
    }
}
