/*
 * Checks that an advert's page in ExternalH5Activity hands the saved member's token to the page
 * only while the page stays on the site it was opened with. The test saves a member, builds the
 * activity with an H5_URL extra, reaches its WebView through the private _agentWeb field, and
 * reports a visit to another site through the WebView's client.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** An advert's page (ExternalH5Activity), as a banner's advert opens it, asking the app for the member. */
@RunWith(RobolectricTestRunner.class)
public class ExternalPageTest {

    @Test
    public void onlyTheAdvertsOwnSiteGetsTheMember() {
        // The member must be saved before the activity is built, so that getTMUser has a token to
        // return on the opening site.
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.application,
                new Gson().fromJson("{\"member_id\":12,\"token\":\"tok-12\"}", TMUser.class));
        ExternalH5Activity page = Robolectric.buildActivity(ExternalH5Activity.class,
                new Intent().putExtra(ExternalH5Activity.H5_URL, "https://shop.example.com/sale.html")).setup().get();
        // _agentWeb is private, so it is read by reflection; renaming that field breaks the test.
        WebView web = ((AgentWeb) ReflectionHelpers.getField(page, "_agentWeb")).getWebCreator().getWebView();
        assertTrue(page.getTMUser().contains("tok-12"));

        // the user follows a link to another site
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://news.example.org/story.html", false);
        // doUpdateVisitedHistory is how the client learns that the page moved. After a move from
        // shop.example.com to news.example.org, getTMUser must give an empty string instead of the
        // token.
        assertEquals("", page.getTMUser());
    }
}
