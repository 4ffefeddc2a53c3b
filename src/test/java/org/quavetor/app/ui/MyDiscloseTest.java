/*
 * Logs member 1 in and seeds a comment by member 2 on report "1", which is the member's own
 * report. One test opens my reports, checks that only the member's report and that comment's
 * dynamic show, opens the dynamics screen and returns, then deletes the report. The other adds 15
 * newer comments and an older like and checks that the like, bound last into a recycled row, is
 * labelled as a like.
 */
package org.quavetor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.lib.ui.SingleFmActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** My reports: only the member's own, the newest dynamic on top, and a report deleted. */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of their own (a package of no class is named): the module's static clients
// (CustomClient, and DevApi through TmDevkit.init) keep the address they were built with.
@Config(instrumentedPackages = DiscloseBackend.OWN_SANDBOX)
public class MyDiscloseTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        DiscloseBackend.start(runner.app());
        DiscloseBackend.login(runner.app());
        JsonObject comment = new JsonObject();
        comment.addProperty("news_id", "1");
        comment.addProperty("uid", "2");
        comment.addProperty("nickname", "热心市民");
        comment.addProperty("content", "灯修好了吗");
        comment.addProperty("parent_id", "0");
        comment.addProperty("time", System.currentTimeMillis());
        // This comment becomes the dynamic shown on my reports as nickname plus "评论了您的报料：" plus
        // content.
        Backend.store.add("disclose_comments", comment);
    }

    @After
    public void tearDown() {
        DiscloseBackend.stop();
    }

    @Test
    public void myReportsAreListedAndOneIsDeleted() {
        SingleFmActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), MyDiscloseFragment.class);
        runner.run(100);
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("解放路路口红绿灯坏了两天，早高峰很堵"), 5000));
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("热心市民评论了您的报料：灯修好了吗"), 5000));
        assertFalse(AppRunner.texts(runner.current()).contains("公园东门的垃圾桶满了没人清理"));
        runner.current().findViewById(R.id.tv_disclose_dynamic).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("报料动态"), 3000));
        // Closes the dynamics screen; the run below hands back my reports again.
        DiscloseBackend.backClosesScreen(runner.current());

        runner.run(100).findViewById(R.id.iv_delete).performClick();
        runner.run(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        RecyclerView list = runner.current().findViewById(R.id.rv_content);
        // The member had one report, so deleting it empties the list.
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 0, 5000));
        // The seeded reports drop from 3 to 2.
        assertEquals(2, Backend.store.list("disclose_posts").size());
        DiscloseBackend.backClosesScreen(runner.run(100));
    }

    @Test
    public void aLikeBelowCommentsIsShownAsALike() {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 15; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("news_id", "1");
            comment.addProperty("uid", "2");
            comment.addProperty("nickname", "热心市民");
            comment.addProperty("content", "第" + i + "条评论");
            comment.addProperty("parent_id", "0");
            // now + i makes each comment newer than the like and gives each a distinct time.
            comment.addProperty("time", now + i);
            Backend.store.add("disclose_comments", comment);
        }
        JsonObject like = new JsonObject();
        like.addProperty("news_id", "1");
        like.addProperty("uid", "2");
        like.addProperty("nickname", "热心市民");
        like.addProperty("type", 1);
        // A minute before now, older than every comment, so the like sorts last.
        like.addProperty("time", now - 60000);
        Backend.store.add("disclose_fabulous", like);

        SingleFmActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), DiscloseDynamicFragment.class);
        Activity dynamics = runner.run(100);
        RecyclerView list = dynamics.findViewById(R.id.rv_content);
        // 15 comments, the one from setUp and the like: 17 rows.
        assertTrue(runner.runUntil(() -> list.getAdapter().getItemCount() == 17, 5000));
        AppRunner.layout(dynamics);
        // scrolled to the end: the like, the oldest, is bound to a row that showed a comment
        list.scrollBy(0, 100000);
        AppRunner.layout(dynamics);
        // Position 16 is the last of the 17, the like.
        TextView label = list.getLayoutManager().findViewByPosition(16).findViewById(R.id.tv_liked_me);
        assertEquals("赞成我", label.getText().toString());
    }
}
