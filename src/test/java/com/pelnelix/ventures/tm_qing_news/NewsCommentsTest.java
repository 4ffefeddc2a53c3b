package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
 * and sends one; the backend keeps each and the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentsTest {

    @Before
    public void setUp() throws Exception {
        NewsBackend.start();
        Context ctx = RuntimeEnvironment.getApplication();
        TMSharedPUtil.saveTMThemeColor(ctx, "#D32F2F");
        TMSharedPUtil.saveTMTitleTextColor(ctx, "#333333");
        JsonObject json = new JsonObject();
        json.addProperty("mobile", "13800000001");
        json.addProperty("password", "123456");
        json.addProperty("code", "");
        List<Integer> codes = new ArrayList<>();
        TMModelManager.getInstance(ctx).login(json.toString(), new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMUser user) {
                codes.add(code);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                codes.add(-1);
            }
        });
        NewsBackend.waitFor(() -> !codes.isEmpty());
        assertEquals(200, (int) codes.get(0));
    }

    /** The gallery's comments, opened from its comment button. */
    private static TMPhotosCommentsActivity openComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class)
                .putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100);
        TMNewsPhotosActivity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        photos.findViewById(R.id.rl_pinlun).performClick();

        Intent open = shadowOf(photos).getNextStartedActivity();
        return Robolectric.buildActivity(TMPhotosCommentsActivity.class, open).setup().get();
    }

    /** The first comment's row, once the list shows the gallery's kept comments (comments.json). */
    private static View firstRow(TMPhotosCommentsActivity comments) throws Exception {
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        NewsBackend.layout(comments.getWindow().getDecorView(), 1920);
        return list.getLayoutManager().findViewByPosition(0);
    }

    private static JsonObject kept(String list, String field, int value) {
        for (JsonElement e : Backend.store.list(list)) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aCommentIsLikedAndUnliked() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        TextView likes = firstRow(comments).findViewById(R.id.star_num);
        assertEquals("1", likes.getText().toString());

        likes.performClick();
        NewsBackend.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", likes.getText().toString());
        JsonObject like = kept("news_comment_likes", "member_id", 1);
        assertEquals(1, like.get("comment_id").getAsInt());

        likes.performClick();
        NewsBackend.waitFor(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", likes.getText().toString());
        assertNull(kept("news_comment_likes", "member_id", 1));
    }

    @Test
    public void aReportedCommentIsKeptAndLeavesTheList() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        firstRow(comments).findViewById(R.id.iv_close).performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NewsBackend.findText(reasons.getContentView(), "人身攻击").performClick();

        NewsBackend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject report = kept("news_comment_reports", "comment_id", 1);
        assertEquals("人身攻击", report.get("report_content").getAsString());
        assertEquals(1, report.get("member_id").getAsInt());
        assertEquals(1, ((RecyclerView) comments.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aSentCommentShowsInTheList() throws Exception {
        TMPhotosCommentsActivity comments = openComments();
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        int before = list.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.et_input)).setText("花开得真好");
        comments.findViewById(R.id.send).performClick();

        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }
}
