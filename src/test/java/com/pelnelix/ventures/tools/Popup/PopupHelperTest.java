/*
 * Tests PopupHelper against popups fed straight into the PopupList singleton, which holds both the
 * popup list and the server time that PopupHelper reads. Each test calls serve to set that state,
 * then asks getLastPopupBean for position 1. tearDown clears the singleton, so no list or time
 * carries into the next test.
 */
package com.pelnelix.ventures.tools.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.R;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The home popup of PopupHelper: offered inside its time window while its daily count lasts,
 * counted when shown, and its page opened on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupHelperTest {
    /**
     * Server time in seconds; the windows below are offsets from it, with 86400 seconds to a day.
     */
    private static final long NOW = 1_700_000_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PopupList.getInstance().setList(null);
        PopupList.getInstance().setCurrentTime(0);
    }

    /**
     * Joins the JSON objects into one array and parses it with Gson. The TypeToken makes Gson
     * build PopupBean elements rather than generic maps.
     */
    private static void serve(long serverTime, String... popups) {
        List<PopupList.PopupBean> list = new Gson().fromJson("[" + String.join(",", popups) + "]",
                new TypeToken<List<PopupList.PopupBean>>() {}.getType());
        PopupList.getInstance().setList(list);
        PopupList.getInstance().setCurrentTime(serverTime);
    }

    @Test
    public void dailyPopupIsOfferedOnceADayAndATapOpensItsPage() {
        // The window opens 60 seconds before NOW and closes NOW + 259200, so NOW lies inside it.
        serve(NOW, "{\"id\":\"5\",\"position\":1,\"type\":3,\"target\":\"http://127.0.0.1/act.html\",\"image_url\":\"\","
                + "\"start_time\":" + (NOW - 60) + ",\"end_time\":" + (NOW + 3 * 86400) + ",\"show_type\":2,\"show_number\":1}");

        PopupList.PopupBean bean = PopupHelper.getLastPopupBean(app, 1);
        assertEquals("5", bean.getId());
        TMActivity screen = Robolectric.buildActivity(TMActivity.class).setup().get();
        // Showing the dialog counts the popup, which spends its one showing for the day.
        PopupHelper.shopDialog(bean, screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.loading_iv).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(TMWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act.html", page.getStringExtra("load_url"));

        // With the count spent, the same server time gives nothing.
        assertNull(PopupHelper.getLastPopupBean(app, 1));
        // Moving the server time one day (86400 seconds) ahead brings the popup back.
        PopupList.getInstance().setCurrentTime(NOW + 86400);
        assertEquals("5", PopupHelper.getLastPopupBean(app, 1).getId());
    }

    @Test
    public void popupOutsideItsWindowOrWithAMissingScreenIsNotOffered() {
        // Popup 6 opens 60 seconds after NOW, so it is outside its window; popup 7 lies inside its
        // window but names an activity class that does not exist.
        serve(NOW,
                "{\"id\":\"6\",\"position\":1,\"type\":3,\"target\":\"http://127.0.0.1/a.html\","
                        + "\"start_time\":" + (NOW + 60) + ",\"end_time\":" + (NOW + 3600) + ",\"show_type\":1,\"show_number\":0}",
                "{\"id\":\"7\",\"position\":1,\"type\":2,\"target\":\"{\\\"androidInfo\\\":{\\\"src\\\":\\\"com.example.NoSuchActivity\\\"}}\","
                        + "\"start_time\":" + (NOW - 60) + ",\"end_time\":" + (NOW + 3600) + ",\"show_type\":1,\"show_number\":0}");
        assertNull(PopupHelper.getLastPopupBean(app, 1));
    }
}
