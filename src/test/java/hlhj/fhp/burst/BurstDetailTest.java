/*
 * Runs the report comment screen against a backend started for each test from a data folder, with
 * AppRunner opening activities and pumping the main looper until a condition holds or a timeout
 * passes. open() launches BurstDetailAty for report 1 and waits for its two seeded comments. The
 * first test instead rewrites the comments file and then navigates to the screen from the discover
 * page, so that file is written before any screen loads. setUp stores the theme colours the
 * screens read, and tearDown stops each test's backend.
 */
package hlhj.fhp.burst;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.Backend;
import hlhj.fhp.burst.activitys.BurstAty;
import hlhj.fhp.burst.activitys.BurstDetailAty;
import hlhj.fhp.burst.activitys.GoLoginDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A report's comment page (BurstDetailAty): opened from the list's "查看全部评论" (the list from the
 * discover page's 市民爆料 service) with a comment added there (an empty one is not kept), its
 * comments with the comment an answer answers, an answer sent from the box, and a send without a
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstDetailTest {

    private AppRunner runner;
    /**
     * Folder returned by startBackend; the first test writes burst/comments.json under it to
     * replace the seeded comments.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        // Started first, so every request the screens make during a test is answered.
        data = AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private BurstDetailAty open() {
        // The extras pick the report, type "1" and an int id of 1; waiting for exactly two items
        // ties this helper to the seeded comments of report 1.
        Intent intent = new Intent(runner.app(), BurstDetailAty.class).putExtra("type", "1").putExtra("id", 1);
        BurstDetailAty detail = (BurstDetailAty) runner.open(intent);
        assertTrue(runner.runUntil(() -> detail.getDatas().size() == 2, 10000));
        return detail;
    }

    @Test
    public void detailOpensFromTheListAndTakesAComment() throws Exception {
        StringBuilder comments = new StringBuilder();
        // Builds four top-level comments (comment_id 0) on report 1 with ids 1 to 4, comma-joined
        // into one JSON array; for example, i=2 adds a leading comma and then the object with id 2
        // and content ending in 2.
        for (int i = 1; i <= 4; i++) {
            comments.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"burst_id\":1,\"comment_id\":0,\"member_code\":\"m_seed_3\","
                    + "\"member_name\":\"citizen3\",\"member_nickname\":\"路人\",\"head_pic\":\"\",\"content\":\"评论").append(i).append("\",\"create_at\":1700001000}");
        }
        // Overwrites the seeded comments before any screen loads, so the detail screen later shows
        // four comments instead of two.
        Files.write(new File(data, "burst/comments.json").toPath(), ("[" + comments + "]").getBytes(StandardCharsets.UTF_8));
        runner.login(10000);
        // the discover page's 市民爆料 service opens the list
        Activity discover = runner.open(new Intent(runner.app().getPackageName() + ".find.normal")
                .putExtra("url", "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment").putExtra("type", 1));
        // Waits until the discover page has rendered the service entry before searching its
        // touchables.
        assertTrue(runner.runUntil(() -> AppRunner.texts(discover).contains("市民爆料"), 10000));
        // Clicks every touchable TextView whose text is exactly the service label; more than one
        // match would open more than one screen.
        for (View v : discover.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "市民爆料".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        // run(300) pumps the looper and returns the activity now in front, which must be the list
        // screen.
        Activity list = runner.run(300);
        assertTrue(list instanceof BurstAty);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Three adapter items: the banner header at position 0 plus two reports.
        assertTrue(runner.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3, 10000));
        // Measuring and laying out at a fixed 1080x4000 creates the row views; before layout,
        // findViewsWithText finds nothing.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        ArrayList<View> checkAll = new ArrayList<>();
        rows.findViewsWithText(checkAll, "查看全部评论", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match in view traversal order.
        checkAll.get(0).performClick();
        BurstDetailAty detail = (BurstDetailAty) runner.run(200);
        // Four items, the comments written above; two would mean the rewritten file was not read.
        assertTrue(runner.runUntil(() -> detail.getDatas().size() == 4, 10000));

        // A send with the box still empty; the final count of five rather than six shows it added
        // nothing.
        detail.findViewById(R.id.btSend).performClick();
        ((EditText) detail.findViewById(R.id.etContent)).setText("已经修好了");
        detail.findViewById(R.id.btSend).performClick();
        assertTrue(runner.runUntil(() -> detail.getDatas().size() == 5, 10000));
        assertEquals("已经修好了", detail.getDatas().get(4).content);
        // The backend table now holds the four written comments plus the new one.
        assertEquals(5, Backend.store.list("burst_comments").size());
    }

    @Test
    public void answerIsSentAndShown() {
        runner.login(10000);
        BurstDetailAty detail = open();
        // The first seeded comment answers nothing, so its p_comment is null; the second carries
        // the comment it answers.
        assertNull(detail.getDatas().get(0).p_comment);
        assertEquals("确实，今天早上堵了二十分钟。", detail.getDatas().get(1).p_comment.content);

        // setCid makes the second comment's id the reply target, so the text sent next becomes an
        // answer to it.
        detail.setCid(String.valueOf(detail.getDatas().get(1).id));
        ((EditText) detail.findViewById(R.id.etContent)).setText("谢谢反映");
        detail.findViewById(R.id.btSend).performClick();
        assertTrue(runner.runUntil(() -> detail.getDatas().size() == 3, 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢反映", detail.getDatas().get(2).content);
        // The parent shown is the comment whose id was set above, not the one that comment in turn
        // answers.
        assertEquals("希望有关部门早点处理。", detail.getDatas().get(2).p_comment.content);
        // A successful send clears the input box.
        assertEquals("", ((EditText) detail.findViewById(R.id.etContent)).getText().toString());
    }

    @Test
    public void expiredLoginIsAskedToLogInAgain() {
        // A saved user whose token the backend rejects: the screen still loads its comments, but a
        // send is refused.
        TMUser stale = new TMUser();
        stale.setMobile("13800000001");
        stale.setToken("expired");
        TMSharedPUtil.saveTMUser(runner.app(), stale);
        BurstDetailAty detail = open();
        ((EditText) detail.findViewById(R.id.etContent)).setText("匿名评论");
        detail.findViewById(R.id.btSend).performClick();
        // The refused send opens the login dialog and leaves the two comments unchanged.
        assertTrue(runner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof GoLoginDialog, 10000));
        assertEquals(2, detail.getDatas().size());
    }
}
