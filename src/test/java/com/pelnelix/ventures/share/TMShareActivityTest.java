/*
 * Opens TMShareActivity with a TMLinkShare under tm_share_bean and taps the QQ row. Right after
 * the click, with no looper idling, it expects the screen to be finishing and the success toast to
 * have been shown.
 */
package com.pelnelix.ventures.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.view.TMShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screen sends the link to the platform whose row is tapped and closes on its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TMShareActivityTest {

    @Test
    public void tappedPlatformSharesTheLinkAndTheScreenCloses() {
        TMLinkShare link = new TMLinkShare();
        link.setTitle("新闻标题");
        link.setUrl("http://127.0.0.1/news/1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMShareActivity.class);
        intent.putExtra("tm_share_bean", link);
        // setup() brings the screen to resumed, so its platform rows are laid out and clickable.
        TMShareActivity screen = Robolectric.buildActivity(TMShareActivity.class, intent).setup().get();

        // The share and the platform's answer complete within this click, since nothing is run
        // afterwards.
        screen.findViewById(R.id.qq_ll).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
