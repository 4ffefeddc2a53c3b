/*
 * Fetches the video tab's channel list straight from the backend API in setUp and saves it with
 * ChannelUtils under "video", as the tab does. getChannelWarp then splits the saved channels into
 * the user's own and the others. The manager test changes that split through
 * ChanelManageActivity's edit mode. It then reads the saved result back with no server list
 * passed, so only what was stored counts.
 */
package com.pelbelio.news.mobile.live_xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The video tab's channels come from the backend (fcvideo/Plate/plateList), are kept as the tab
 * keeps them and come back as the user's channels; the channel manager edits that choice.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoChannelsTest {

    private Context ctx;
    private List<VideoCategory> all;

    @Before
    public void setUp() throws Exception {
        LiveXmBackend.start();
        ctx = RuntimeEnvironment.getApplication();
        // blockingFirst waits for the one response; code 200 marks success, and data is the full
        // list.
        ApiRes<List<VideoCategory>> res = Api.getInstance().service.getCategory(1, 1, null).blockingFirst();
        assertEquals(200, res.code);
        all = res.data;
        // What VideoFragment.getCategory does with the server's list.
        ChannelUtils.saveAllChannel(ctx, all, "video");
    }

    @Test
    public void channelsLoadAndTheFirstEightAreTheTabs() {
        // The ten server channels split into the first eight as the user's and the other two.
        assertEquals(10, all.size());
        ChannelWarp warp = ChannelUtils.getChannelWarp(ctx, "video", all);
        assertEquals(8, warp.myChannel.size());
        assertEquals("推荐", warp.myChannel.get(0).getPlate_name());
        // Order is kept: the fourth of the user's channels is videoa01.
        assertEquals("videoa01", warp.myChannel.get(3).getComponent_id());
        assertEquals(2, warp.recommendChannel.size());
    }

    @Test
    public void theChannelManagerSavesTheUsersChoice() throws Exception {
        Intent intent = new Intent(ctx, ChanelManageActivity.class).putExtra("type", "video");
        ActivityController<ChanelManageActivity> controller = Robolectric.buildActivity(ChanelManageActivity.class, intent).setup();
        ChanelManageActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rv_channel);
        waitFor(() -> rv.getAdapter() != null);
        // Two headers, eight channels of the user's and two to add.
        assertEquals(12, rv.getAdapter().getItemCount());
        layout(rv);

        // Child 0 is the first header, which holds the edit toggle.
        TextView edit = rv.getChildAt(0).findViewById(R.id.tv_edit);
        edit.performClick();
        layout(rv);
        assertEquals("完成", edit.getText().toString());
        // In edit mode a tap on one of the user's channels (新闻) moves it down to the others.
        ((TextView) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv)).performClick();
        layout(rv);
        // Tapping the toggle again ends edit mode. The save is awaited through the RESULT_OK that
        // the activity sets.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        // Reading back with null uses only the saved choice: seven of the user's channels remain,
        // and 新闻 is among the others.
        ChannelWarp warp = ChannelUtils.getChannelWarp(ctx, "video", null);
        assertEquals(7, warp.myChannel.size());
        for (VideoCategory c : warp.myChannel) {
            assertFalse("新闻".equals(c.getPlate_name()));
        }
        assertTrue(warp.recommendChannel.stream().anyMatch(c -> "新闻".equals(c.getPlate_name())));
    }

    private static void layout(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms sleep, about 4 s, idling the looper each time. An interrupt is
        // thrown out of the method.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
