package com.pelnelix.ventures.violation.inquiry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.express.ExpressQueryTest;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;
import com.pelnelix.ventures.violation.inquiry.view.TMViolationActivity;
import com.pelnelix.ventures.violation.inquiry.view.ViolationResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * A saved car is queried from the list of saved cars: the aggregator checks the last digits the
 * city asks for, the untreated violations are added up, and the totals are written back to the car.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationQueryTest {

    /**
     * The Robolectric application, whose preferences the activities read and write.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; Backend.start returns the port it took.
        ExpressQueryTest.pointAggregatorAt("http://127.0.0.1:" + Backend.start(0));
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // A new backend for each test.
        Backend.stop();
    }

    private ViolationResultActivity queryFirstSavedCar(String vin, String engine) {
        // vin and engine are spliced into the JSON as they are, so they must contain no quotes.
        TMVISharePUtil.saveTMCars(ctx, "[{\"carNumber\":\"青A12345\",\"carCode\":\"" + vin + "\",\"carEngineCode\":\"" + engine + "\",\"cityName\":\"西宁\"}]");
        TMViolationActivity cars = Robolectric.setupActivity(TMViolationActivity.class);
        RecyclerView carsLv = cars.findViewById(R.id.cars_lv);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        carsLv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        carsLv.layout(0, 0, 1080, 1920);
        // Taps the row at adapter position 1, which this helper treats as the first saved car.
        carsLv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.car_ll).performClick();
        // Robolectric only records the started intent, so the result activity is built and set up
        // from it here.
        return Robolectric.buildActivity(ViolationResultActivity.class, shadowOf(cars).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savedCarShowsItsViolationsAndKeepsTheTotals() throws Exception {
        ViolationResultActivity result = queryFirstSavedCar("123456", "654321");
        ExpressQueryTest.await(() -> result.findViewById(R.id.popLoader).getVisibility() == View.GONE);

        assertEquals("2", ((TextView) result.findViewById(R.id.count_tv)).getText().toString());
        assertEquals("6", ((TextView) result.findViewById(R.id.score_tv)).getText().toString());
        assertEquals("350", ((TextView) result.findViewById(R.id.money_tv)).getText().toString());
        // Three rows: the list shows the treated violation too, though the count above is 2.
        assertEquals(3, ((ListView) result.findViewById(R.id.result_list)).getAdapter().getCount());
        // The totals written back to the saved car JSON.
        JsonObject saved = JsonParser.parseString(TMVISharePUtil.getTMCars(ctx)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("350", saved.get("totalFine").getAsString());
        assertEquals("2", saved.get("untreated").getAsString());
    }

    @Test
    public void wrongEngineNumberShowsTheMessageAndLeavesTheCar() throws Exception {
        // An engine number the aggregator rejects.
        ViolationResultActivity result = queryFirstSavedCar("123456", "000000");
        ExpressQueryTest.await(() -> result.findViewById(R.id.popLoader).getVisibility() == View.GONE);

        TextView resultNull = result.findViewById(R.id.result_null);
        assertEquals(View.VISIBLE, resultNull.getVisibility());
        assertEquals("发动机号错误", resultNull.getText().toString());
        JsonArray saved = JsonParser.parseString(TMVISharePUtil.getTMCars(ctx)).getAsJsonArray();
        // No totalFine key means the saved car was left as it was.
        assertEquals(false, saved.get(0).getAsJsonObject().has("totalFine"));
    }
}
