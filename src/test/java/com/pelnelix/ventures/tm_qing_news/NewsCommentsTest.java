/*
 * Logs member 1 in, then drives a gallery's comment screen against the local backend. setUp starts
 * the backend, stores the theme colours and waits for login code 200, because every action below
 * needs a member. Each test opens gallery 100's comments from its comment button and acts on the
 * seeded list of two comments. It checks both the screen (toasts, counts, rows) and the backend's
 * stored lists, which it reads through kept. The replies test uses the first comment's reply link,
 * which opens SubCommentsDialog over the same screen.
 */
package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMPhotosCommentsActivity;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * A logged-in member opens a gallery's comments: likes one and takes the like back, reports one,
 * and sends one with an emoticon; the backend keeps each and the list shows it. A comment's
 * replies open with their own emoticons and take a reply, which shows there with its date.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentsTest {

    @Before
    public void setUp() throws Exception {
        // The backend starts first, because the login below goes to it over the network.
        NewsBackend.start();
        Context ctx = RuntimeEnvironment.getApplication();
        TMSharedPUtil.saveTMThemeColor(ctx, "#D32F2F");
        TMSharedPUtil.saveTMTitleTextColor(ctx, "#333333");
        logIn();
    }

    /** Logs member 1 in, as the user centre does (NewsPlatesTest's hot comments reply as it). */
    static void logIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JsonObject json = new JsonObject();
        json.addProperty("mobile", "13800000001");
        json.addProperty("password", "123456");
        json.addProperty("code", "");
        List<Integer> codes = new ArrayList<>();
        // The callback may fire off the main thread; codes only collects the outcome, which
        // waitFor then polls.
        TMModelManager.getInstance(ctx).login(json.toString(), new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMUser user) {
                codes.add(code);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A failed request records -1, so waitFor ends at once and the assertion reports
                // the failure instead of timing out.
                codes.add(-1);
            }
        });
        NewsBackend.waitFor(() -> !codes.isEmpty());
        // The cast makes both arguments primitive, so the call resolves to the long overload of
        // assertEquals.
        assertEquals(200, (int) codes.get(0));
    }

    /** The gallery's comments, opened from its comment button. */
    private static TMPhotosCommentsActivity openComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class)
                .putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100);
        TMNewsPhotosActivity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        // The comment button is tapped only after the gallery's pages have loaded, at least three
        // of them.
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        photos.findViewById(R.id.rl_pinlun).performClick();

        Intent open = shadowOf(photos).getNextStartedActivity();
        // Built from the recorded intent, so the comments screen gets whatever extras the gallery
        // put on it.
        return Robolectric.buildActivity(TMPhotosCommentsActivity.class, open).setup().get();
    }

    /** The first comment's row, once the list shows the gallery's kept comments (comments.json). */
    private static View firstRow(TMPhotosCommentsActivity comments) throws Exception {
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        // Two items is the seeded comment count; the row at position 0 exists only after the
        // layout that follows.
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        NewsBackend.layout(comments.getWindow().getDecorView(), 1920);
        return list.getLayoutManager().findViewByPosition(0);
    }

    /**
     * Scans the backend's stored list and returns the first object whose field, read as an int,
     * equals value, or null when none does.
     */
    static JsonObject kept(String list, String field, int value) {
        for (JsonElement e : Backend.store.list(list)) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aCommentIsLikedAndUnliked() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        TextView likes = firstRow(comments).findViewById(R.id.star_num);
        // The seeded first comment starts with one like.
        assertEquals("1", likes.getText().toString());
        // back stands inside the top bar (title_container), which is above the list
        NewsBackend.assertOnTheBar(comments, R.id.refreshLayout, R.id.back);

        // The like request is asynchronous, so its toast is awaited before the count and the store
        // are checked.
        likes.performClick();
        NewsBackend.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", likes.getText().toString());
        JsonObject like = kept("news_comment_likes", "member_id", 1);
        assertEquals(1, like.get("comment_id").getAsInt());

        likes.performClick();
        NewsBackend.waitFor(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", likes.getText().toString());
        // Taking the like back removes the stored record; nothing for member 1 remains.
        assertNull(kept("news_comment_likes", "member_id", 1));
    }

    @Test
    public void aReportedCommentIsKeptAndLeavesTheList() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        // iv_close opens the report reasons as a PopupWindow, which is read back from the
        // application's shadow.
        firstRow(comments).findViewById(R.id.iv_close).performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NewsBackend.findText(reasons.getContentView(), "人身攻击").performClick();

        NewsBackend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject report = kept("news_comment_reports", "comment_id", 1);
        assertEquals("人身攻击", report.get("report_content").getAsString());
        assertEquals(1, report.get("member_id").getAsInt());
        // The reported comment leaves the list, dropping it from 2 to 1.
        assertEquals(1, ((RecyclerView) comments.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aSentCommentShowsInTheList() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        int before = list.getAdapter().getItemCount();
        EditText input = comments.findViewById(R.id.et_input);
        input.setText("花开得真好");
        // The cursor is put at the end so the expected text is the typed words followed by the
        // emoticon.
        input.setSelection(input.length());
        // an emoticon from the panel that the input bar's emoji opens, tapped where it shows
        NewsBackend.layout(comments.getWindow().getDecorView(), 1920);
        ImageView emoji = comments.findViewById(R.id.emoji);
        assertTrue(emoji.isShown() && emoji.getWidth() > 0 && emoji.getDrawable() != null);
        emoji.performClick();
        NewsBackend.layout(comments.getWindow().getDecorView(), 1920);
        ViewGroup panel = (ViewGroup) ((ViewGroup) comments.findViewById(R.id.fl_emoji)).getChildAt(0);
        View emoticon = ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        // The emoticon is hit with a real down and up at its on-screen centre, 50 ms apart, so the
        // panel's own touch handling picks it rather than a performClick.
        Rect at = AppRunner.at(emoticon);
        float x = at.exactCenterX();
        float y = at.exactCenterY();
        long t = SystemClock.uptimeMillis();
        comments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        comments.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles the main looper so any work the tap posted has run before the input is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = "花开得真好" + emoticon.getContentDescription();
        assertEquals(text, input.getText().toString());
        comments.findViewById(R.id.send).performClick();

        // Waits for one more row than before, here 3.
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(text, kept("news_comments", "member_id", 1).get("comment_content").getAsString());
        // the member's own comment shows its 删除, which deletes it
        NewsBackend.layout(comments.getWindow().getDecorView(), 1920);
        // The row is the text view's parent, so the search for 删除 stays inside the member's own
        // comment.
        View own = (View) NewsBackend.findText(list, text).getParent();
        TextView delete = NewsBackend.findText(own, "删除");
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before);
        // Deleting removes the stored comment, leaving none by member 1.
        assertEquals(null, kept("news_comments", "member_id", 1));
    }

    @Test
    public void aCommentsRepliesOpenWithTheirEmoticonsAndTakeAReply() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        // The looper is idled so the dialog fragment's transaction completes and can be found by
        // its class-name tag.
        NewsBackend.findText(firstRow(comments), "回复1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View replies = ((DialogFragment) comments.getSupportFragmentManager()
                .findFragmentByTag(SubCommentsDialog.class.getName())).getView();
        RecyclerView list = replies.findViewById(R.id.recycler_view);
        // The comment's single seeded reply is listed before anything is sent.
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        NewsBackend.layout(replies, 1920);
        assertNotNull(NewsBackend.findText(list, "一起去吧"));
        ImageView emoji = replies.findViewById(R.id.emoji);
        assertTrue(emoji.isShown() && emoji.getWidth() > 0 && emoji.getDrawable() != null);
        emoji.performClick();
        assertTrue(replies.findViewById(R.id.fl_emoji).isShown());

        // a reply sent here shows here with its date, and not as a comment of its own
        ((EditText) replies.findViewById(R.id.et_input)).setText("同去");
        replies.findViewById(R.id.send).performClick();
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        NewsBackend.layout(replies, 1920);
        View row = (View) NewsBackend.findText(list, "同去").getParent();
        String date = ((TextView) row.findViewById(R.id.date)).getText().toString();
        // The date must read as year-month-day hours:minutes:seconds, for example 2020-01-02
        // 03:04:05.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // After the dialog closes, the main list must show the first comment's reply count as 回复2.
        replies.findViewById(R.id.close).performClick();
        RecyclerView all = comments.findViewById(R.id.recycler_view);
        NewsBackend.waitFor(() -> {
            NewsBackend.layout(comments.getWindow().getDecorView(), 1920);
            return NewsBackend.findText(all, "回复2") != null;
        });
        // Still two comments, so the reply was not added as a top-level comment.
        assertEquals(2, all.getAdapter().getItemCount());
    }
}
