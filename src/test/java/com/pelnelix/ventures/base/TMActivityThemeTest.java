/*
 * These tests build activities under Robolectric and check what TMActivity applies from stored
 * preferences: theme and title colours, the status-bar flag, the font scale, night mode, and grey
 * mode from the stored appPlaster entry. TitleScreen sets TMThemeManager's mode from the stored
 * night flag and then calls onThemeChanged, so that its initTheme paints the title. The theme mode
 * is static and so outlives a test, which is why tearDown puts it back to DAY. The night test
 * shows that an open screen follows setThemeMode until it is destroyed.
 */
package com.pelnelix.ventures.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.tools.TMThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What TMActivity applies to every screen: the stored theme and title colours, the stored font
 * scale, a night-mode change reaching an open screen, and grey mode inside the appPlaster window.
 */
@RunWith(RobolectricTestRunner.class)
public class TMActivityThemeTest {

    /** A screen as the app's screens are built on TMActivity: a title bar coloured in initTheme. */
    public static class TitleScreen extends TMActivity {
        /**
         * Set in onCreate before onThemeChanged is called there, because initTheme dereferences
         * it.
         */
        TextView title;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            title = new TextView(this);
            setContentView(title);
            // The stored night flag picks the mode (true gives NIGHT, false gives DAY). The mode
            // is set before onThemeChanged so that initTheme reads the matching one.
            TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
            onThemeChanged();
        }

        @Override
        protected void initTheme() {
            super.initTheme();
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // tests that build TitleScreen store the colours first.
            title.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)));
            // DAY takes the theme colour and any other mode takes the night theme colour. For
            // example, after storeColours in NIGHT the background is #303030.
            title.setBackgroundColor(Color.parseColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY
                    ? TMSharedPUtil.getTMThemeColor(this) : TMSharedPUtil.getTMNightThemeColor(this)));
        }
    }

    /**
     * The application context, whose shared preferences the activities built below read as well.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The mode is static, so a test that ends in NIGHT would otherwise colour the next test's
        // screens.
        TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.DAY);
    }

    private void storeColours() {
        TMSharedPUtil.saveTMThemeColor(ctx, "#D32F2F");
        TMSharedPUtil.saveTMNightThemeColor(ctx, "#303030");
        TMSharedPUtil.saveTMTitleTextColor(ctx, "#FFFFFF");
    }

    /**
     * This relies on setBackgroundColor having installed a ColorDrawable.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void storedThemeAndTitleColoursColourTheScreen() {
        storeColours();
        // Black status-bar text is expected to give the light status-bar flag checked below.
        TMSharedPUtil.saveTMStatusBarTextColor(ctx, "#000000");
        TitleScreen screen = Robolectric.buildActivity(TitleScreen.class).setup().get();

        assertEquals(Color.parseColor("#D32F2F"), background(screen.title));
        assertEquals(Color.WHITE, screen.title.getCurrentTextColor());
        // A black status-bar text colour asks for a light status bar (dark icons).
        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        // Tests the single bit, so any other flags set on the decor view do not matter.
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void storedFontScaleIsTheScreensFontScale() {
        // A zero delta is enough because the same float value is stored and read back.
        TMSharedPUtil.saveTMFontScale(ctx, 1.3f);
        TMActivity screen = Robolectric.buildActivity(TMActivity.class).setup().get();
        assertEquals(1.3f, screen.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void nightModeReachesAnOpenScreenUntilItIsDestroyed() {
        storeColours();
        TMSharedPUtil.saveTMNight(ctx, true);
        ActivityController<TitleScreen> controller = Robolectric.buildActivity(TitleScreen.class).setup();
        TitleScreen screen = controller.get();
        // The stored night flag made the screen open in NIGHT, so it shows the night colour.
        assertEquals(Color.parseColor("#303030"), background(screen.title));

        TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.DAY);
        // Changing the mode while the screen is alive repaints it at once, with no recreation.
        assertEquals(Color.parseColor("#D32F2F"), background(screen.title));

        // Once destroyed, the screen no longer reacts, so its title keeps the DAY colour set at
        // 103.
        controller.pause().stop().destroy();
        TMThemeManager.setThemeMode(TMThemeManager.ThemeMode.NIGHT);
        assertEquals(Color.parseColor("#D32F2F"), background(screen.title));
    }

    /**
     * The entry's "value" is the inner object serialised as a string, and not a nested object. It
     * is written to the "appPlaster" preferences under the key "appPlaster". The start and end
     * times are in seconds.
     */
    private static void storePlaster(Context ctx, long start, long end) {
        JsonObject inner = new JsonObject();
        inner.addProperty("value", 1);
        inner.addProperty("start_time", start);
        inner.addProperty("end_time", end);
        JsonObject entry = new JsonObject();
        entry.addProperty("key", "appPlaster");
        entry.addProperty("value", inner.toString());
        TMSharedP.putString(ctx, "appPlaster", "appPlaster", entry.toString());
    }

    @Test
    public void greyModeOnlyInsideTheAppPlasterWindow() {
        // Seconds since the epoch, the unit that storePlaster's times are written in.
        long now = System.currentTimeMillis() / 1000;
        // The window opened a minute ago and closes in an hour, so now lies inside it.
        storePlaster(ctx, now - 60, now + 3600);
        TMActivity inside = Robolectric.buildActivity(TMActivity.class).setup().get();
        assertTrue(inside.currentStatePlaster);
        View decor = inside.getWindow().getDecorView();
        // Grey mode shows as a hardware layer on the decor view.
        assertEquals(View.LAYER_TYPE_HARDWARE, decor.getLayerType());

        // This window ended an hour ago, so a screen opened now should stay in colour.
        storePlaster(ctx, now - 7200, now - 3600);
        TMActivity after = Robolectric.buildActivity(TMActivity.class).setup().get();
        assertFalse(after.currentStatePlaster);
        assertEquals(View.LAYER_TYPE_NONE, after.getWindow().getDecorView().getLayerType());
    }
}
