package org.quavetor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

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

/** A new report with text, a column and a category is posted, and then listed in its column. */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of their own (a package of no class is named): the module's static clients
// (CustomClient, and DevApi through TmDevkit.init) keep the address they were built with.
@Config(instrumentedPackages = DiscloseBackend.OWN_SANDBOX)
public class CreateDiscloseTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        DiscloseBackend.start(runner.app());
        DiscloseBackend.login(runner.app());
    }

    @After
    public void tearDown() {
        DiscloseBackend.stop();
    }

    /**
     * Taps the first choice of the bottom sheet that the tap on the view opened: the sheet with its
     * list, not the loading dialog shown while the choices are asked for.
     */
    static void chooseFirst(AppRunner runner, Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        assertTrue(runner.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_content) != null, 5000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView choices = sheet.findViewById(R.id.rv_content);
        assertTrue(runner.runUntil(() -> choices.getChildCount() > 0, 3000));
        choices.getChildAt(0).findViewById(R.id.tv_text).performClick();
        runner.run(100);
    }

    @Test
    public void textReportIsPostedAndListed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateDiscloseActivity.Companion.start(host, "");
        Activity create = runner.run(300);
        ((EditText) create.findViewById(R.id.et_content)).setText("北门路灯不亮了");
        chooseFirst(runner, create, R.id.tv_special_columns);
        chooseFirst(runner, create, R.id.tv_category);
        create.findViewById(R.id.toolbarRightTextView).performClick();
        assertTrue(runner.runUntil(create::isFinishing, 5000));

        JsonObject posted = Backend.store.list("disclose_posts").get(3).getAsJsonObject();
        assertEquals(4, Backend.store.list("disclose_posts").size());
        assertEquals("北门路灯不亮了", posted.get("burst_content").getAsString());
        assertEquals("1", posted.get("special_column_id").getAsString());
        assertEquals("交通出行", posted.get("categoryName").getAsString());
        assertEquals("1", posted.get("uid").getAsString());

        SingleFmActivity.Companion.start(host, DiscloseListFragment.class,
                DiscloseListFragment.Companion.getBundle(DiscloseListFragment.Companion.getTYPE_HOT(), "1"));
        runner.run(100);
        RecyclerView list = runner.current().findViewById(R.id.rv_content);
        assertTrue(runner.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 5000));
        list.scrollToPosition(2);
        assertTrue(runner.runUntil(() -> AppRunner.texts(runner.current()).contains("北门路灯不亮了"), 3000));
        assertTrue(AppRunner.texts(runner.current()).contains("测试用户"));
        CreateDiscloseActivity.Companion.start(host, "");
        DiscloseBackend.backClosesScreen(runner.run(300));
    }
}
