/*
 * Checks the script bridge that TMWebTestFragment registers on its page. The fragment is hosted in
 * a bare FragmentActivity with a stored user, and the test reads the user through the bridge. It
 * then signals a page start on another site and checks that the bridge now gives nothing and that
 * pageFinish leaves the host running.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.usercenter.test.TMWebTestFragment;

import org.apache.cordova.engine.x5engine.X5WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page of TMWebTestFragment and what its script bridge tmAndroidInf answers. */
@RunWith(RobolectricTestRunner.class)
public class WebTestPageTest {

    @Test
    public void onlyTheFragmentsOwnHostGetsTheUserAndEndsTheScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TMUser user = new TMUser();
        user.setToken("t-1");
        // The token t-1 is what the bridge's user string must contain while the fragment's own
        // page is loaded.
        TMSharedPUtil.saveTMUser(host, user);
        Bundle args = new Bundle();
        args.putString("load_url", TMConstant.TM_HTML_FOLDER + "index.html");
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TMWebTestFragment.newInstance(args)).commitNow();
        // The fragment's X5WebView is the first child of the content view; its getView gives the
        // WebView whose shadow holds the bridge and client.
        WebView web = (WebView) ((X5WebView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getView();
        ShadowWebView page = shadowOf(web);
        // The object registered under tmAndroidInf is the fragment itself.
        TMWebTestFragment bridge = (TMWebTestFragment) page.getJavascriptInterface("tmAndroidInf");
        assertTrue(bridge.getTMUser().contains("t-1"));

        // the user follows a link to another site
        page.getWebViewClient().onPageStarted(web, "https://example.org/news.html", null);
        // After a page on another host starts, getTMUser answers with an empty string.
        assertEquals("", bridge.getTMUser());
        bridge.pageFinish();
        assertFalse(host.isFinishing());
    }
}
