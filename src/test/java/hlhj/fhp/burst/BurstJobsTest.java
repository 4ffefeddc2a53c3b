/*
 * Exercises the report list fragment and its publish, comment and like flows against a backend
 * started fresh for each test, reached through AppRunner, which opens screens and pumps the main
 * looper until a condition holds. openList() hosts the list in the user centre screen and waits
 * for its data. row() lays out the RecyclerView so each adapter position has a view; position 0 is
 * the banner header and 1 the newest report. Writes made by a test are checked by opening the list
 * again or by reading Backend.store directly.
 */
package hlhj.fhp.burst;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.view.PcUserThreeFragmentActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import hlhj.fhp.burst.activitys.BurstAty;
import hlhj.fhp.burst.activitys.ToBurstAty;
import hlhj.fhp.burst.bean.BurstListBean;
import hlhj.fhp.burst.fragment.BurstFgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The citizen reports (BurstFgm, hosted by the user centre's "爆料" screen) against the backend
 * stand-in: the list with its banner (and the same list as a screen, BurstAty, with its banner),
 * publishing a text report, commenting from the list, a like and the list left before its next
 * page arrives. The list shows the newest report first (seed report 2, then 1).
 */
@RunWith(RobolectricTestRunner.class)
public class BurstJobsTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        // The colours the start stores from the app config; the burst screens parse them.
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void listLoadsReportsAndBanner() {
        BurstFgm list = openList();
        // The list load also brings two banner pages.
        assertEquals(2, list.getPagerDatas().size());
        BurstListBean.DataBean.ListBean newest = list.getDatas().get(0);
        assertEquals(2, newest.id);
        BurstListBean.DataBean.ListBean older = list.getDatas().get(1);
        // The older report, id 1, carries two sources and two comments, and its second comment has
        // both one_member_nickname and member_nickname filled.
        assertEquals(2, older.source.size());
        assertEquals(2, older.comment.size());
        assertEquals("路过的王先生", older.comment.get(1).one_member_nickname);
        assertEquals("市民李女士", older.comment.get(1).member_nickname);
        // Row 1 is the first report, because row 0 is the banner header; its rendered texts must
        // include the newest report's content.
        assertTrue(texts(row(list, 1)).contains(newest.content));
    }

    @Test
    public void listScreenShowsItsBanner() {
        Activity screen = runner.open(new Intent(runner.app(), BurstAty.class));
        RecyclerView rv = screen.findViewById(R.id.recyclerview);
        // Three adapter items: the banner header plus the two reports.
        assertTrue(runner.runUntil(() -> rv.getAdapter().getItemCount() == 3, 10000));
        // A fixed-size measure and layout creates the view holders; without it,
        // findViewHolderForAdapterPosition(0) returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View banner = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner);
        // At least one ImageView anywhere under the banner counts as shown.
        assertTrue(images(banner) > 0);
    }

    @Test
    public void textReportIsPublishedAndListed() {
        runner.login(10000);
        Activity publish = runner.open(new Intent(runner.app(), ToBurstAty.class));
        ((EditText) publish.findViewById(R.id.etContent)).setText("桥下积水严重");
        publish.findViewById(R.id.btCommit).performClick();
        // The publish screen finishing is the signal that the send went through.
        assertTrue(runner.runUntil(publish::isFinishing, 10000));
        assertEquals("报料成功", ShadowToast.getTextOfLatestToast());

        BurstFgm list = openList();
        // A freshly opened list now has three reports, the new one first and credited to the
        // logged-in user's nickname.
        assertEquals(3, list.getDatas().size());
        assertEquals("桥下积水严重", list.getDatas().get(0).content);
        assertEquals("测试用户", list.getDatas().get(0).member_nickname);
    }

    @Test
    public void commentFromTheListIsKept() throws Exception {
        runner.login(10000);
        BurstFgm list = openList();
        // Row 1's comment button opens a comment box in a window that belongs to no activity or
        // dialog, so popup() fetches it from the window manager.
        row(list, 1).findViewById(R.id.btComment).performClick();
        View pop = popup();
        ((EditText) pop.findViewById(R.id.etContent)).setText("已反映给物业");
        pop.findViewById(R.id.btSend).performClick();
        // The newest report (data index 0) had no comments, so a count of one means the new
        // comment was added to the list.
        assertTrue(runner.runUntil(() -> list.getDatas().get(0).comment.size() == 1, 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Index 2 of burst_comments: the two seeded comments come first, then the new one on
        // report 2.
        JsonObject kept = Backend.store.list("burst_comments").get(2).getAsJsonObject();
        assertEquals(2, kept.get("burst_id").getAsInt());
        assertEquals("已反映给物业", kept.get("content").getAsString());
        // The comment added to the list holds the id the backend assigned to it.
        assertEquals(kept.get("id").getAsInt(), list.getDatas().get(0).comment.get(0).id);
    }

    @Test
    public void likeIsCounted() {
        runner.login(10000);
        BurstFgm list = openList();
        TextView zan = row(list, 1).findViewById(R.id.btZan);
        // The newest report starts with a like count of 0.
        assertEquals("0", zan.getText().toString());
        zan.performClick();
        assertTrue(runner.runUntil(() -> "1".contentEquals(zan.getText()), 10000));

        // Reopening reloads from the backend, which shows the count and the liked flag were saved
        // and not only changed on screen.
        BurstFgm again = openList();
        assertEquals(1, again.getDatas().get(0).laud_num);
        assertEquals(1, again.getDatas().get(0).is_laud);
    }

    @Test
    public void expiredLoginIsDroppedAndTheListStillLoads() {
        // A saved user whose token the backend rejects: the list and banner must still load, and
        // the stored token ends up as an empty string.
        TMUser stale = new TMUser();
        stale.setMobile("13800000001");
        stale.setToken("expired");
        TMSharedPUtil.saveTMUser(runner.app(), stale);
        BurstFgm list = openList();
        assertEquals(2, list.getDatas().size());
        assertEquals(2, list.getPagerDatas().size());
        assertEquals("", TMSharedPUtil.getTMToken(runner.app()));
    }

    @Test
    public void listLeftBeforeItsNextPageArrives() {
        BurstFgm list = openList();
        // Asks for the next page and then removes the fragment at once with commitNow, before the
        // response can arrive; after 1 s of pumping, the data still holds only the two first-page
        // reports.
        list.onLoadmore();
        list.getFragmentManager().beginTransaction().remove(list).commitNow();
        runner.run(1000);
        assertEquals(2, list.getDatas().size());
    }

    /** The user centre's "爆料" screen with its list loaded. */
    private BurstFgm openList() {
        Activity host = runner.open(new Intent(runner.app(), PcUserThreeFragmentActivity.class));
        // The hosted list is expected to be the first fragment in the activity's support fragment
        // manager.
        BurstFgm list = (BurstFgm) ((PcUserThreeFragmentActivity) host).getSupportFragmentManager().getFragments().get(0);
        // Any data at all ends the wait, with a 10 s limit.
        assertTrue(runner.runUntil(() -> list.getDatas().size() > 0, 10000));
        return list;
    }

    /** The list row at an adapter position (0 is the banner header), laid out. */
    private View row(BurstFgm list, int position) {
        RecyclerView rv = list.getView().findViewById(R.id.recyclerview);
        // Without this fixed-size measure and layout, no row views exist to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Throws a NullPointerException if no holder is bound at the position, for instance a row
        // laid out below the 4000 px height.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The newest window that is no activity's or dialog's: the comment box. */
    private static View popup() throws Exception {
        // Reads the private mViews list of the platform's WindowManagerGlobal by reflection; its
        // last entry is the root view of the most recently added window, which is the comment box
        // when that was the last window opened.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> all = (List<?>) views.get(instance);
        // Throws IndexOutOfBoundsException if no window is attached.
        return (View) all.get(all.size() - 1);
    }

    /**
     * Counts ImageViews in the tree, the root included; for example, a group holding two
     * ImageViews yields 2.
     */
    private static int images(View view) {
        int n = view instanceof ImageView ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += images(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    /**
     * Collects the text of every TextView in depth-first order, including EditTexts and Buttons,
     * since both are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
