package org.quavetor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.quavetor.app.network.CommApi;
import org.quavetor.lib.network.response.ErrorResponse;

import backend.Backend;

/**
 * A report's detail: a comment is posted and listed; a like is counted and earns the member points,
 * a second one is refused; an unknown report is an error.
 */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of their own (a package of no class is named): the module's static clients
// (CustomClient, and DevApi through TmDevkit.init) keep the address they were built with.
@Config(instrumentedPackages = DiscloseBackend.OWN_SANDBOX)
public class DiscloseDetailTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        DiscloseBackend.start(runner.app());
        DiscloseBackend.login(runner.app());
        DiscloseDetailActivity.Companion.start(Robolectric.buildActivity(Activity.class).setup().get(), "1");
        runner.run(200);
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("解放路路口红绿灯坏了两天，早高峰很堵"), 5000));
    }

    @After
    public void tearDown() {
        DiscloseBackend.stop();
    }

    @Test
    public void commentIsPostedAndListed() {
        Activity detail = runner.current();
        EditText input = detail.findViewById(R.id.et_content);
        input.setText("已经修好了");
        detail.findViewById(R.id.tv_send).performClick();
        assertTrue(runner.runUntil(() -> AppRunner.texts(detail).contains("已经修好了") && input.getText().length() == 0, 5000));
        assertTrue(AppRunner.texts(detail).contains("全部评价（1）"));
        JsonObject comment = Backend.store.list("disclose_comments").get(0).getAsJsonObject();
        assertEquals("1", comment.get("news_id").getAsString());
        assertEquals("测试用户", comment.get("nickname").getAsString());
        // the comment's points are in before the test ends (a late one would reach the next test's backend)
        assertTrue(runner.runUntil(() -> Backend.store.list("member_points").size() == 1, 8000));
        DiscloseBackend.backClosesScreen(detail);
    }

    @Test
    public void likeIsCounted() {
        Activity detail = runner.current();
        TextView like = detail.findViewById(R.id.tv_like);
        assertEquals("0", like.getText().toString());
        like.performClick();
        assertTrue(runner.runUntil(() -> "1".equals(like.getText().toString()), 5000));
        assertEquals(1, Backend.store.list("disclose_fabulous").size());
        assertTrue(runner.runUntil(() -> Backend.store.list("member_points").size() == 1, 8000));
        JsonElement points = Backend.store.list("member_points").get(0);
        assertEquals(1, points.getAsJsonObject().get("point").getAsInt());
    }

    @Test
    public void secondLikeIsRefusedAndUnknownReportIsAnError() {
        Activity detail = runner.current();
        TextView like = detail.findViewById(R.id.tv_like);
        like.performClick();
        assertTrue(runner.runUntil(() -> "1".equals(like.getText().toString()), 5000));
        // the first like's points are in before the test ends (a late one would reach the next test's backend)
        assertTrue(runner.runUntil(() -> Backend.store.list("member_points").size() == 1, 8000));
        like.performClick();
        runner.run(300);
        assertEquals("你已参与过，不能再次投票", ShadowToast.getTextOfLatestToast());
        assertEquals("1", like.getText().toString());
        assertEquals(1, Backend.store.list("disclose_fabulous").size());

        try {
            CommApi.INSTANCE.getDiscloseDetail("999").blockingFirst();
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            ErrorResponse error = (ErrorResponse) e.getCause();
            assertEquals("500", error.getCode());
            assertEquals("报料不存在", error.getMessage());
        }
    }
}
