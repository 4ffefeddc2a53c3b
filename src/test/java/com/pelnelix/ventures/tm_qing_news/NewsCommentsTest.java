package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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

/**
 * A logged-in member opens a gallery's comments and sends one: the backend keeps it and the list
 * shows it.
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

    @Test
    public void aSentCommentShowsInTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsPhotosActivity.class)
                .putExtra(TMNewsPhotosActivity.INFORMATION_ID, 100);
        TMNewsPhotosActivity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        NewsBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 3);
        photos.findViewById(R.id.rl_pinlun).performClick();

        Intent open = shadowOf(photos).getNextStartedActivity();
        TMPhotosCommentsActivity comments = Robolectric.buildActivity(TMPhotosCommentsActivity.class, open).setup().get();
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        int before = list.getAdapter().getItemCount();
        ((EditText) comments.findViewById(R.id.et_input)).setText("花开得真好");
        comments.findViewById(R.id.send).performClick();

        NewsBackend.waitFor(() -> list.getAdapter().getItemCount() == before + 1);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }
}
