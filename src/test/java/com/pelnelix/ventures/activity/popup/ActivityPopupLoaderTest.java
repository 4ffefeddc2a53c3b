/*
 * Tests run ActivityPopupLoader against a live TMActivity under Robolectric. Each test stores a
 * popup list with savePopupList and calls show for a position. It then idles the main looper and
 * looks up ActivityPopupFragment by its simple class name to see which popup, if any, appeared.
 * The popup helper varies only id, position, end time, show type and show number, so each test
 * isolates one rule. shownId dismisses whatever it finds, so the next show call starts from an
 * empty screen while the loader keeps its counts and turn between calls.
 */
package com.pelnelix.ventures.activity.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelnelix.ventures.activity.popup.bean.ActivityPopupBean;
import com.pelnelix.ventures.activity.popup.ui.ActivityPopupWebActivity;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tools.TMSharedP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home popup: ActivityPopupLoader picks the stored popup for a position, keeps to its end
 * time and show count, rotates through the popups of one position, and a tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPopupLoaderTest {
    /**
     * Seconds, not milliseconds, to match the end_time and last-show-time values the tests write.
     * For example, now + 3600 ends one hour ahead and now - 86400 is one day back.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private TMActivity host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the popup fragment.
        host = Robolectric.buildActivity(TMActivity.class).setup().get();
    }

    /**
     * show_time is fixed at 0 and target is pages/act<id>.html, so the first test can predict the
     * page URL from the id alone.
     */
    private static String popup(int id, int position, long endTime, int showType, int showNumber) {
        return "{\"id\":" + id + ",\"position\":" + position + ",\"title\":\"活动" + id + "\",\"image_url\":\"\","
                + "\"type\":3,\"target\":\"pages/act" + id + ".html\",\"show_time\":0,\"end_time\":" + endTime
                + ",\"show_type\":" + showType + ",\"show_number\":" + showNumber + "}";
    }

    private void store(String... popups) {
        // Wraps the popups in a server answer shape, with code 200 and the popups in data.list,
        // which is what savePopupList is handed here.
        ActivityPopupLoader.getInstance().savePopupList(host, "{\"code\":200,\"data\":{\"list\":[" + String.join(",", popups) + "]}}");
    }

    /** The popup now on screen, or null. */
    private ActivityPopupFragment shown() {
        // Runs pending main-looper tasks, such as a posted fragment commit or dismissal, before
        // the lookup; without this the lookup could miss a fresh popup.
        shadowOf(Looper.getMainLooper()).idle();
        return (ActivityPopupFragment) host.getSupportFragmentManager().findFragmentByTag(ActivityPopupFragment.class.getSimpleName());
    }

    private int shownId() {
        ActivityPopupFragment fragment = shown();
        int id = ((ActivityPopupBean) fragment.getArguments().getSerializable("activity_popup_bean")).getId();
        // dismissAllowingStateLoss does not finish at once; the idle that follows completes it, so
        // the next shown() does not find this same fragment again.
        fragment.dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void popupForThePositionShowsAndATapOpensItsPage() {
        TMSharedPUtil.saveTMThemeColor(host, "#D32F2F");
        TMSharedPUtil.saveTMTitleTextColor(host, "#FFFFFF");
        // The position-2 popup (id 8) is stored beside the position-1 one, so the page checked
        // below, act7, shows that only position 1 was picked.
        store(popup(7, 1, now + 3600, 3, 0), popup(8, 2, now + 3600, 3, 0));

        ActivityPopupLoader.getInstance().show(host, 1);
        ActivityPopupFragment fragment = shown();
        assertNotNull(fragment);
        // A tap on the popup image must both close the popup and start the web page, as the next
        // two checks show.
        fragment.getView().findViewById(R.id.ivTmActivityPopup).performClick();

        assertNull(shown());
        // Robolectric records started intents instead of launching them; the intent is then used
        // to build the web activity by hand.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityPopupWebActivity.class.getName(), page.getComponent().getClassName());
        ActivityPopupWebActivity web = Robolectric.buildActivity(ActivityPopupWebActivity.class, page).setup().get();
        Fragment webFragment = web.getSupportFragmentManager().findFragmentById(R.id.fragment_web);
        // The stored target is relative and arrives joined to TMServerConfig.BASE_URL.
        assertEquals(TMServerConfig.BASE_URL + "pages/act7.html", webFragment.getArguments().getString("load_url"));
    }

    @Test
    public void expiredPopupIsNotShown() {
        // end_time lies 60 seconds in the past.
        store(popup(7, 1, now - 60, 3, 0));
        ActivityPopupLoader.getInstance().show(host, 1);
        assertNull(shown());
    }

    @Test
    public void totalShowCountStopsThePopup() {
        // show_type 1 with show_number 2 is a total limit: the first two calls show id 7 and the
        // third shows nothing.
        store(popup(7, 1, now + 3600, 1, 2));
        ActivityPopupLoader.getInstance().show(host, 1);
        assertEquals(7, shownId());
        ActivityPopupLoader.getInstance().show(host, 1);
        assertEquals(7, shownId());
        ActivityPopupLoader.getInstance().show(host, 1);
        assertNull(shown());
    }

    @Test
    public void dailyPopupShownUpYesterdayShowsAgainToday() {
        // once a day, shown yesterday: today's first call starts the count again and shows it
        store(popup(7, 1, now + 3600, 2, 1));
        // Seeds the loader's own preference file, with keys prefixed by the popup id. The count
        // already equals show_number 1 and the last show was 86400 seconds (one day) ago, so only
        // the new day lets it show.
        TMSharedP.putInt(host, "tm_activity_popup", "7_tm_activity_popup_show_type", 2);
        TMSharedP.putInt(host, "tm_activity_popup", "7_tm_activity_popup_show_number", 1);
        TMSharedP.putInt(host, "tm_activity_popup", "7_tm_activity_popup_last_show_time", (int) (now - 86400));
        ActivityPopupLoader.getInstance().show(host, 1);
        assertNotNull(shown());
    }

    @Test
    public void popupsOfOnePositionTakeTurnsInListOrder() {
        // Both popups share position 1 with no limit. Calls alternate 9, 7, 9, starting from the
        // second entry in the list.
        store(popup(7, 1, now + 3600, 3, 0), popup(9, 1, now + 3600, 3, 0));
        ActivityPopupLoader.getInstance().show(host, 1);
        assertEquals(9, shownId());
        ActivityPopupLoader.getInstance().show(host, 1);
        assertEquals(7, shownId());
        ActivityPopupLoader.getInstance().show(host, 1);
        assertEquals(9, shownId());
    }
}
