/*
 * Checks that showing MusicPlayer's floating mini player puts its control into the current
 * activity and into an activity created afterwards, and that hiding it from the later activity
 * sets that floating view's root to GONE. setUp drops the player singleton so initialize builds a
 * new one, and floatingControl finds the control inside an activity's floating container.
 */
package com.ixnevex.fc.musicplayer;

import android.app.Activity;
import android.view.View;

import com.ixnevex.fc.musicplayer.floating.FloatingViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The floating mini player, shown over the activity it is turned on in and over the activities
 * started after that.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFloatingViewTest {

    @Before
    public void setUp() throws Exception {
        // Resets the static singleton by reflection so a player from an earlier test cannot carry
        // over.
        Field instance = MusicPlayer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static View floatingControl(Activity activity) {
        View container = activity.getWindow().getDecorView().findViewById(R.id.floating_container_view_id);
        // Null when the activity has no floating container, which is what the check before showing
        // expects.
        return container == null ? null : container.findViewById(R.id.image_start);
    }

    @Test
    public void showFloatingView_addsTheMiniPlayerOverThisAndLaterActivities() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayer.initialize(first);
        assertNull(floatingControl(first));

        MusicPlayer.getInstance().showFloatingView(first);
        View control = floatingControl(first);
        assertNotNull(control);
        assertEquals(View.VISIBLE, control.getVisibility());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // This activity is built after the show call, so finding the control here proves later
        // activities receive it without another call.
        assertNotNull(floatingControl(second));

        MusicPlayer.getInstance().hideFloatingView(second);
        assertEquals(View.GONE, FloatingViewManager.getInstance().getFloatingView(second).getRootView().getVisibility());
    }
}
