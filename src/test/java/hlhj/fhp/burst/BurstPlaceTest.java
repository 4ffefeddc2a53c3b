/*
 * Checks that a report published with location permission granted carries an address built from
 * the device's location. setUp starts the backend, stores the theme colours, grants both location
 * permissions and sets the location through the SystemLocation shadow before any screen opens, so
 * ToBurstAty's request finds it. The test waits for the screen's address to fill, publishes, and
 * reads the last stored report.
 */
package hlhj.fhp.burst;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;
import com.pelnelix.ventures.yskzhqsyiekh.SystemLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import hlhj.fhp.burst.activitys.ToBurstAty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A report published with location allowed carries the place of the device's fix: ToBurstAty asks
 * TMLocationUtils (AMap's location client, the stand-in) for it and sends "city .district.street".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemLocation.class)
public class BurstPlaceTest {

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMTitleTextColor(runner.app(), "#FFFFFF");
        // Both the fine and the coarse permission are granted before the publish screen opens.
        runner.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SystemLocation.fixAt(SystemLocation.address(36.6199, 101.7781, "青海省", "西宁市", "城中区", "西大街", "大十字", "630103", "0971"));
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void reportCarriesThePlaceOfTheFix() {
        runner.login(10000);

        ToBurstAty publish = (ToBurstAty) runner.open(new Intent(runner.app(), ToBurstAty.class));
        // Committing only after the address is non-empty makes sure it is part of what gets sent.
        assertTrue(runner.runUntil(() -> !publish.getAddress().isEmpty(), 10000));
        ((EditText) publish.findViewById(R.id.etContent)).setText("西大街井盖缺失");
        publish.findViewById(R.id.btCommit).performClick();
        assertTrue(runner.runUntil(publish::isFinishing, 10000));

        JsonArray kept = Backend.store.list("burst_reports");
        // The newest stored report is the last element of burst_reports.
        assertEquals("西大街井盖缺失", kept.get(kept.size() - 1).getAsJsonObject().get("content").getAsString());
        // The stored address is the city, then " .", the district, ".", and the street; the
        // province, the landmark and the two codes passed to fixAt are left out.
        assertEquals("西宁市 .城中区.西大街", kept.get(kept.size() - 1).getAsJsonObject().get("address").getAsString());
    }
}
