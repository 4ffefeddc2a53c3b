/*
 * Shows single live tabs in a bare FragmentActivity, without the app's start, and checks their
 * lists against the backend. shown hands a tab live 11 as liveId and marks it visible, as the
 * pager would. waitFor and answers sleep real time while idling the main looper, so replies from
 * the backend's threads can arrive. layout then measures the RecyclerView so that getChildAt
 * returns rows. The refresh test holds the store's lock to delay an answer across a pause and
 * resume, and counts adapter changes.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * A live page's tabs against the backend: the comments tab lists the live's comments, the picture
 * live tab lists its updates, and an update sent from the picture live's create screen is kept
 * and then listed first.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTabsTest {

    /**
     * The live every test works on: the create screen gets it as live_id, the tabs as liveId.
     */
    private static final int LIVE = 11;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
        // The theme colour is stored before any screen is built.
        TMSharedPUtil.saveTMThemeColor(RuntimeEnvironment.getApplication(), "#D32F2F");
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void theCommentsTabListsTheLivesComments() {
        RecyclerView list = shown(new CommentFragment()).getView().findViewById(R.id.cd_recycle_view);
        // The adapter count is polled because the two comments arrive over the network.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // newest first
        assertEquals("跑友小王：", text(list, 0, R.id.user_name_tv));
        assertEquals("天气不错", text(list, 0, R.id.commit_tv));
        assertEquals("测试用户：", text(list, 1, R.id.user_name_tv));
    }

    @Test
    public void thePictureLiveListsTheUpdates() {
        RecyclerView list = (RecyclerView) shown(new PicLiveFragment()).getView();
        // The adapter can still be null before the first answer, hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layout(list);
        assertEquals("领跑集团通过十公里。", text(list, 0, R.id.content));
        // The time field joins the author's name and the time with two spaces.
        assertEquals("现场记者  2026-01-01 08:30:00", text(list, 0, R.id.time));
        // The first update's image view is hidden, while the second's is shown.
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.imv).getVisibility());
        assertEquals(android.view.View.VISIBLE, list.getChildAt(1).findViewById(R.id.imv).getVisibility());
    }

    @Test
    public void thePictureLiveLeftAndShownAgainDuringARefreshStillRefreshesOnceEvery30s() {
        Bundle args = new Bundle();
        args.putInt("liveId", LIVE);
        PicLiveFragment tab = new PicLiveFragment();
        tab.setArguments(args);
        // Unlike in shown, the controller is kept so the host can be paused and resumed.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        RecyclerView list = (RecyclerView) tab.getView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A one-element array lets the anonymous observer count onChanged calls. It is registered
        // after the first load, so that load is not counted.
        int[] refreshes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });

        // the 30 s refresh is asked, and the backend answers only after the screen was left and shown again
        synchronized (Backend.store) {
            // idleFor(30 s) fires the refresh timer while the held lock keeps the backend from
            // answering. The pause and resume therefore happen with a refresh in flight.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            host.pause().resume();
        }
        // answers lets the held reply in without moving the clock. Exactly one change means the
        // resume started no second refresh.
        answers(500);
        assertEquals(1, refreshes[0]);
        // then one refresh every 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        answers(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        answers(500);
        // Two more periods with their answers make three changes in all, so a single timer is
        // running.
        assertEquals(3, refreshes[0]);
    }

    @Test
    public void aSentUpdateIsKeptAndListedFirst() {
        // The update must carry the logged-in member's name, so login comes before the create
        // screen.
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGraphicLiveActivity.class).putExtra("live_id", LIVE);
        CreateGraphicLiveActivity create = Robolectric.buildActivity(CreateGraphicLiveActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edit_review)).setText("选手冲过终点");
        create.findViewById(R.id.create_btn).performClick();
        // The screen finishing marks the send as answered.
        waitFor(create::isFinishing);

        // Two updates exist beforehand, so the sent one is at index 2.
        JsonObject kept = Backend.store.list("xm_graphics").get(2).getAsJsonObject();
        assertEquals(LIVE, kept.get("live_id").getAsInt());
        assertEquals("测试用户", kept.get("user_name").getAsString());
        // The text is the first string in the first block's own content array.
        assertEquals("选手冲过终点", kept.getAsJsonArray("content").get(0).getAsJsonObject()
                .getAsJsonArray("content").get(0).getAsString());

        RecyclerView list = (RecyclerView) shown(new PicLiveFragment()).getView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        layout(list);
        assertEquals("选手冲过终点", text(list, 0, R.id.content));
    }

    /** The tab as the live page's pager shows it: the live's id as "liveId", then shown. */
    private static Fragment shown(Fragment tab) {
        Bundle args = new Bundle();
        args.putInt("liveId", LIVE);
        tab.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // commitNow builds the view before the visible hint is set.
        tab.setUserVisibleHint(true);
        return tab;
    }

    private static void login() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        // Logs in a backend test account through the app's model manager. The callback only
        // records the result code, and 200 means success.
        TMModelManager.getInstance(ctx).login("{\"mobile\":\"13800000001\",\"password\":\"123456\",\"code\":\"\"}",
                new TMUserCallback<TMUser>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMUser user) {
                        codes.add(code);
                    }
                });
        // The callback comes later, so the list is polled until it holds a code.
        waitFor(() -> !codes.isEmpty());
        assertEquals(200, (int) codes.get(0));
    }

    private static String text(RecyclerView list, int row, int id) {
        // Rows are child views, so this works only after layout and only for rows on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void layout(RecyclerView rv) {
        // Idling first applies pending adapter updates before measuring at 1080 by 1920. Without
        // layout the RecyclerView has no children.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
    }

    /** Lets the backend's answers arrive for ms, the screen's clock standing still. */
    private static void answers(long ms) {
        // Real time passes in 20 ms sleeps, while idle runs only tasks already due, so timers set
        // for later do not fire.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the backend answer and the screen's animations run until done. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 300 rounds of a 20 ms sleep plus 50 ms of looper time, about 6 s real and 15 s
        // looper. The final assert fails if done never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
