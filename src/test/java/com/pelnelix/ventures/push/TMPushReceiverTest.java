/*
 * Sends a JPush "notification opened" broadcast whose extra JSON holds an androidInfo object, then
 * reads the activity the app's receiver started. A native item names an activity class in src and
 * passes paramStr on as multi_window_arguments. A web item opens TMWebActivity with load_url built
 * from the asset root, wwwFolder and src.
 */
package com.pelnelix.ventures.push;

import android.app.Application;
import android.content.Intent;

import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a push notification opens the screen its item names.
 */
@RunWith(RobolectricTestRunner.class)
public class TMPushReceiverTest {

    /**
     * The package is set so that only this app's receivers get the broadcast. Idling the main
     * looper runs the receiver before the started activity is read, and the result is null if
     * nothing was started.
     */
    private Intent opened(String androidInfo) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.setPackage(app.getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", "{\"androidInfo\":" + androidInfo + "}");
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void nativePushItemOpensItsScreen() {
        Intent intent = opened("{\"native\":true,\"src\":\"" + BottomNavigationActivity.class.getName()
                + "\",\"wwwFolder\":\"\",\"paramStr\":\"{\\\"id\\\":7}\"}");
        assertEquals(BottomNavigationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("{\"id\":7}", intent.getStringExtra("multi_window_arguments"));
    }

    @Test
    public void webPushItemOpensItsPage() {
        Intent intent = opened("{\"native\":false,\"src\":\"detail.html\",\"wwwFolder\":\"pages/news/\",\"paramStr\":\"\"}");
        assertEquals(TMWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/pages/news/detail.html", intent.getStringExtra("load_url"));
    }
}
