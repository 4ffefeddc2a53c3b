package org.quavetor.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.SystemLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.lib.ui.SingleFmActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.Backend;

import java.time.Duration;

/**
 * A new report's place is chosen on SearchPoiFragment: the device's place heads the screen, a
 * typed name is searched through AMap's place search (the stand-in, asking the backend's
 * data/lbs/places.json in the fix's city) and the place tapped is the report's address.
 */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of its own (a package of no class is named): the module's static clients
// (CustomClient, DevApi) and SyncLocationManager, which keeps the first Application it is built
// with, are built afresh here.
@Config(instrumentedPackages = "org.quavetor.sandbox.place", shadows = SystemLocation.class)
public class DisclosePlaceTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        DiscloseBackend.start(runner.app());
        DiscloseBackend.login(runner.app());
        runner.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SystemLocation.fixAt(SystemLocation.address(36.6199, 101.7781, "青海省", "西宁市", "城中区", "西大街", "大十字", "630103", "0971"));
    }

    @After
    public void tearDown() {
        DiscloseBackend.stop();
    }

    @Test
    public void reportCarriesThePlaceChosenBySearch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateDiscloseActivity.Companion.start(host, "");
        Activity create = runner.run(300);
        ((EditText) create.findViewById(R.id.et_content)).setText("广场喷泉不出水");
        CreateDiscloseTest.chooseFirst(runner, create, R.id.tv_special_columns);
        CreateDiscloseTest.chooseFirst(runner, create, R.id.tv_category);

        create.findViewById(R.id.tv_address).performClick();
        Activity places = runner.run(300);
        assertTrue(runner.runUntil(() -> AppRunner.texts(places).contains("当前位置：大十字"), 5000));
        ((EditText) places.findViewById(R.id.et_search)).setText("中心广场");
        RecyclerView found = places.findViewById(R.id.rv_content);
        // the two places of 西宁市 so named
        assertTrue(runner.runUntil(() -> found.getAdapter().getItemCount() == 2 && found.getChildCount() == 2, 5000));
        assertEquals("南大街", ((TextView) found.getChildAt(0).findViewById(R.id.tv_address_extra)).getText().toString());
        found.getChildAt(0).performClick();
        runner.run(100);
        assertTrue(places.isFinishing());
        shadowOf(create).receiveResult(places.getIntent(), shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("中心广场", ((TextView) create.findViewById(R.id.tv_address)).getText().toString());

        create.findViewById(R.id.toolbarRightTextView).performClick();
        assertTrue(runner.runUntil(create::isFinishing, 5000));
        assertEquals("中心广场", Backend.store.list("disclose_posts").get(3).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void theKeyTypedLastIsSearched() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateDiscloseActivity.Companion.start(host, "");
        Activity create = runner.run(300);
        create.findViewById(R.id.tv_address).performClick();
        Activity places = runner.run(300);
        assertTrue(runner.runUntil(() -> AppRunner.texts(places).contains("当前位置：大十字"), 5000));
        EditText key = places.findViewById(R.id.et_search);
        RecyclerView found = places.findViewById(R.id.rv_content);
        key.setText("中");
        // typed on within 300 ms of that search, then the typing stops
        key.setText("中心广场");
        runner.run(300);
        runner.advance(Duration.ofMillis(300));
        assertTrue(runner.runUntil(() -> found.getAdapter().getItemCount() == 2 && found.getChildCount() == 2, 5000));
        assertFalse(AppRunner.texts(places).contains("西宁火车站"));
    }

    @Test
    public void leavingThePlacesScreenBeforeItsPlacesComeKeepsTheApp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateDiscloseActivity.Companion.start(host, "");
        Activity create = runner.run(300);
        create.findViewById(R.id.tv_address).performClick();
        for (int i = 0; i < 10 && shadowOf(create).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the places screen opens, a name is typed, and the user leaves before the places found come
        ActivityController<SingleFmActivity> places =
                Robolectric.buildActivity(SingleFmActivity.class, shadowOf(create).getNextStartedActivity()).setup();
        ((EditText) places.get().findViewById(R.id.et_search)).setText("中心广场");
        places.pause().stop().destroy();
        runner.run(1000);
        assertFalse(create.isFinishing());
        assertEquals("所在位置", ((TextView) create.findViewById(R.id.tv_address)).getText().toString());
    }
}
