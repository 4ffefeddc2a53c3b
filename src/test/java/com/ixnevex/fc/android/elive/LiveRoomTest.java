package com.ixnevex.fc.android.elive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.fc.android.elive.network.SaasApi;
import com.ixnevex.fc.android.elive.ui.LiveContributionFragment;
import com.ixnevex.fc.android.elive.ui.LiveGiftFragment;
import com.ixnevex.fc.android.elive.ui.LiveMainFragment;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.LiveSocket;

/**
 * The live room as live_xm opens it (LiveRoomActivity.start), against the backend stand-in: the
 * room's info, the gift panel (spending answers unpaid), a comment going round the room's
 * message socket, and the contribution panel's retry when its request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // the room's hearts float up forever: frames are drawn only as the clock moves on
        ShadowChoreographer.setPaused(true);
        AppRunner.startBackend();
        runner = new AppRunner();
        // the devkit, as the live module's entry starts it, with the base config's message host
        // pointing at the backend's live socket
        String config = TMSharedPUtil.getTMBaseConfigString(runner.app())
                .replaceFirst("\"fc_ws_host\"\\s*:\\s*\"[^\"]*\"", "\"fc_ws_host\":\"ws://127.0.0.1:" + LiveSocket.port() + "\"");
        TMSharedPUtil.saveTMBaseConfig(runner.app(), config);
        Field field = TmDevkit.class.getDeclaredField("sTmDevkit");
        field.setAccessible(true);
        field.set(null, null);
        TmDevkit.init(runner.app());
        // the live module's SaaS client keeps the first token it sends for as long as it lives;
        // each test's backend (and login) is new, so each test starts as a new process would
        Field service = SaasApi.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(Modifier.isStatic(service.getModifiers()) ? null : SaasApi.INSTANCE, null);
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    private Activity openRoom() {
        // opened from a screen, as the live list opens it
        Activity list = runner.open(new Intent(runner.app(), Activity.class));
        LiveRoomActivity.start(list, 1L);
        assertTrue(waitFor(() -> runner.current() instanceof LiveRoomActivity
                && AppRunner.texts(runner.current()).contains("本地新闻台"), 15000));
        return runner.current();
    }

    /**
     * Lets time pass in one step (the room's animations jump to their end instead of drawing
     * every frame), then runs what fell due.
     */
    /** Like AppRunner.runUntil, with the clock moving on 50 ms a step (frames are drawn). */
    private boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            runner.run(20);
            if (condition.getAsBoolean()) return true;
        }
        return condition.getAsBoolean();
    }

    private void pass(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        runner.run(200);
    }

    private LiveMainFragment mainFragment(Activity room) {
        for (Fragment f : ((FragmentActivity) room).getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveMainFragment) return (LiveMainFragment) f;
        }
        throw new AssertionError("no main page");
    }

    @Test
    public void roomOpensWithItsInfoFromTheBackend() {
        Activity room = openRoom();
        List<String> texts = AppRunner.texts(room);
        assertTrue(texts.toString(), texts.contains("直播中"));
        // the close button shows its picture
        assertNotNull(((ImageView) room.findViewById(R.id.iv_close)).getDrawable());
        // the welcome text and the room's comments
        assertTrue(waitFor(() -> AppRunner.texts(room).contains("欢迎来到直播间，请文明发言"), 10000));
        pass(Duration.ofSeconds(3));
        assertTrue(waitFor(() -> AppRunner.texts(room).contains("老张:来了"), 10000));
    }

    @Test
    public void giftListLoadsAndSpendingAnswersUnpaid() {
        runner.login(10000);
        Activity room = openRoom();
        View main = mainFragment(room).getView();
        main.findViewById(R.id.imv_gift).performClick();
        assertTrue(waitFor(() -> {
            Fragment gift = ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag(LiveGiftFragment.class.getName());
            if (gift == null || gift.getView() == null) return false;
            RecyclerView list = gift.getView().findViewById(R.id.recycler_view);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 4
                    && list.findViewHolderForAdapterPosition(0) != null;
        }, 10000));
        View panel = ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag(LiveGiftFragment.class.getName()).getView();
        RecyclerView list = panel.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        panel.findViewById(R.id.tv_send).performClick();
        TextView tips = main.findViewById(R.id.tv_top_tips);
        assertTrue(waitFor(() -> "余额不足，请先充值".contentEquals(tips.getText()), 10000));
        // the panel closed
        assertTrue(waitFor(() -> ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag(LiveGiftFragment.class.getName()) == null, 5000));
    }

    @Test
    public void contributionPanelOffersARetryWhenItsRequestFails() {
        Activity room = openRoom();
        // no network from here on
        AppRunner.stopBackend();
        mainFragment(room).getView().findViewById(R.id.tv_scan_num).performClick();
        assertTrue(waitFor(() -> {
            Fragment panel = ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag(LiveContributionFragment.class.getName());
            if (panel == null || panel.getView() == null) return false;
            RecyclerView list = panel.getView().findViewById(R.id.recycler_view);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            return list.getChildCount() == 1 && showsText(list, room.getString(R.string.rv_helper_error));
        }, 10000));
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aCommentIsSentToTheRoom() {
        runner.login(10000);
        Activity room = openRoom();
        // comments and the room's socket start two seconds after the page
        pass(Duration.ofSeconds(3));
        View main = mainFragment(room).getView();
        assertTrue(waitFor(() -> AppRunner.texts(room).contains("老张:来了"), 10000));
        EditText input = main.findViewById(R.id.et_input);
        input.setText("你好直播间");
        main.findViewById(R.id.tv_send).performClick();
        // the comment is kept by the backend and comes back through the socket to the list
        assertTrue(waitFor(() -> AppRunner.texts(room).contains("测试用户:你好直播间"), 15000));
        assertEquals("", input.getText().toString());
    }
}
