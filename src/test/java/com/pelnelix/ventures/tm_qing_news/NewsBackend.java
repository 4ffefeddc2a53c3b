package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsMainFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Fragment;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local backend for the news tests, started as the app's other tests start it (one port all
 * run long: the app's singletons, the news module's ServerConfig.VERSION_URL among them, keep the
 * address they were first built with). TmDevkit is set up as the news tab does before its first
 * request (its client adds the stored token), and pointed at this test's Application, as
 * LiveXmBackend does, or its client would send an earlier test's token.
 */
final class NewsBackend {

    static void start() throws Exception {
        AppRunner.startBackend();
        TmDevkit.init(RuntimeEnvironment.getApplication());
        Field context = TmDevkit.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        if (!ServerConfig.VERSION_URL.equals(TMServerConfig.BASE_URL)) {
            throw new IllegalStateException("news module built for " + ServerConfig.VERSION_URL);
        }
    }

    /** Runs the main looper until done holds (the app's requests answer on io threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The news tab in the news module's host, with the theme colours the base config gives. */
    static TMNewsNavigateActivity openTab() {
        TMSharedPUtil.saveTMThemeColor(RuntimeEnvironment.getApplication(), "#D32F2F");
        TMSharedPUtil.saveTMTitleTextColor(RuntimeEnvironment.getApplication(), "#333333");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsNavigateActivity.class)
                .putExtra("fragment_path", TMNewsMainFragment.class.getName());
        return Robolectric.buildActivity(TMNewsNavigateActivity.class, intent).setup().get();
    }

    /**
     * The page the article screen's web view loaded (H5Fragment's, with its member part and query), fetched from the
     * backend; as its script would (Robolectric's web view runs none), the JSInfo it carries is handed to the
     * fragment's tmObj.informationCallback.
     */
    static String loadPage(FragmentActivity screen) throws Exception {
        Fragment h5 = screen.getSupportFragmentManager().findFragmentByTag(H5Fragment.class.getName());
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) h5.getView()).getChildAt(0)).getChildAt(0);
        String page;
        try (InputStream in = new URL(web.getUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher info = Pattern.compile("<script id=\"info\" type=\"application/json\">(.*?)</script>").matcher(page);
        if (info.find()) {
            Object tmObj = shadowOf(web).getJavascriptInterface("tmObj");
            Method callback = tmObj.getClass().getMethod("informationCallback", String.class);
            callback.setAccessible(true);
            callback.invoke(tmObj, info.group(1));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    /** Switches the tab to the first channel page that is such, as tapping its title does. */
    static Fragment showPage(TMNewsNavigateActivity tab, Predicate<Fragment> such) throws InterruptedException {
        ViewPager pager = tab.findViewById(R.id.news_view_pager);
        waitFor(() -> pager.getAdapter() != null);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            if (such.test(page)) {
                pager.setCurrentItem(i);
                waitFor(() -> page.getView() != null);
                return page;
            }
        }
        throw new AssertionError("no such channel");
    }

    /** Lays a view out on a screen 1080 px wide, h tall, so that lists bind their rows. */
    static void layout(View view, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, h);
    }

    /**
     * The screen's views with the ids show with a size on its painted top bar (title_container), the view below
     * under it.
     */
    static void assertOnTheBar(Activity screen, int below, int... ids) {
        layout(screen.getWindow().getDecorView(), 1920);
        Rect bar = AppRunner.at(screen.findViewById(R.id.title_container));
        for (int id : ids) {
            View view = screen.findViewById(id);
            assertTrue(view + " " + AppRunner.at(view) + " " + bar, view.isShown() && !AppRunner.at(view).isEmpty() && bar.contains(AppRunner.at(view)));
        }
        assertTrue(bar.bottom <= AppRunner.at(screen.findViewById(below)).top);
    }

    /** Lays the screen out and fails on a text it shows that is an id name of the app. */
    static void assertNoIdName(Activity screen) {
        layout(screen.getWindow().getDecorView(), 1920);
        for (String text : AppRunner.texts(screen)) {
            assertFalse(text, text.matches("[A-Za-z_]\\w*")
                    && screen.getResources().getIdentifier(text, "id", screen.getPackageName()) != 0);
        }
    }

    /**
     * Lays the screen out and fails on a shown view painted with a colour that measures 0 px (a
     * mark, or a container whose colour is to stand behind the views it holds) and on a shown tap
     * target that measures 0 px or shows nothing (no background, word or image of its own or in a
     * view it holds).
     */
    static void assertPaintedViewsShow(Activity screen) {
        layout(screen.getWindow().getDecorView(), 1920);
        assertPaintedViewsShow(screen.getWindow().getDecorView());
    }

    private static void assertPaintedViewsShow(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0 && !view.getGlobalVisibleRect(new Rect())) {
            return; // off the screen, as a pager's pages beside the shown one
        }
        Drawable paint = view.getBackground();
        if (view.isShown() && (paint instanceof ColorDrawable || paint instanceof GradientDrawable)) {
            assertTrue(view.toString(), view.getWidth() > 0 && view.getHeight() > 0);
        }
        if (view.isShown() && view.hasOnClickListeners()) {
            assertTrue("tap target of 0 px: " + view, view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue("tap target that shows nothing: " + view, showsSomething(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertPaintedViewsShow(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean showsSomething(View view) {
        if (view.getBackground() != null
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.isShown() && child.getWidth() > 0 && child.getHeight() > 0 && showsSomething(child)) return true;
        }
        return false;
    }

    /** The first view under root that shows text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
