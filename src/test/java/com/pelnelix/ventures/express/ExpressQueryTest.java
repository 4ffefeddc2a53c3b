/*
 * Drives TMExpressActivity, then ExpressCompanyActivity, then QueryResultActivity, with the base
 * config's aggregator_url pointed at a local Backend. Robolectric does not launch activities
 * started by an intent. The test therefore takes each next started intent, builds that activity
 * itself, and hands the company pick back with receiveResult. await pumps the main looper while
 * the network answer arrives.
 */
package com.pelnelix.ventures.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.express.view.ExpressCompanyActivity;
import com.pelnelix.ventures.express.view.QueryResultActivity;
import com.pelnelix.ventures.express.view.TMExpressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * A parcel is looked up the way a user does it: the company is picked from the aggregator's list
 * (found by its pinyin), the number typed in, and the tracking records show newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressQueryTest {

    @Before
    public void setUp() throws Exception {
        // The URL uses the port that Backend.start returns.
        pointAggregatorAt("http://127.0.0.1:" + Backend.start(0));
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Keeps the existing base config keys and only adds or overwrites aggregator_url. It also
     * stores the day and night theme colours, which the pages parse.
     */
    public static void pointAggregatorAt(String url) {
        Context ctx = RuntimeEnvironment.getApplication();
        JsonObject config = new Gson().fromJson(TMSharedPUtil.getTMBaseConfigString(ctx), JsonObject.class);
        config.addProperty("aggregator_url", url);
        TMSharedPUtil.saveTMBaseConfig(ctx, config.toString());
        TMSharedPUtil.saveTMThemeColor(ctx, "#1E88E5");
        TMSharedPUtil.saveTMNightThemeColor(ctx, "#333333");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of idling the main looper and sleeping 20 ms, about 5 s in all. The
        // condition is asserted once more at the end, so a timeout fails the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void parcelLookupShowsItsRecords() throws Exception {
        TMExpressActivity express = Robolectric.setupActivity(TMExpressActivity.class);
        express.findViewById(R.id.express_company_ll).performClick();
        Intent pick = shadowOf(express).getNextStartedActivity();

        ExpressCompanyActivity companies = Robolectric.buildActivity(ExpressCompanyActivity.class, pick).setup().get();
        RecyclerView companyLv = companies.findViewById(R.id.express_company_lv);
        // The full company list from the aggregator has 12 entries.
        await(() -> companyLv.getAdapter().getItemCount() == 12);
        ((EditText) companies.findViewById(R.id.search_et)).setText("shunfeng");
        // Searching the pinyin "shunfeng" narrows the list to one entry at once, without waiting.
        assertEquals(1, companyLv.getAdapter().getItemCount());
        // Position 0 is the only filtered entry, and choosing it sets the activity's result
        // intent.
        companies.onItemClick(null, 0);
        // Delivers the pick back to the express screen, as the platform would.
        shadowOf(express).receiveResult(pick, Activity.RESULT_OK, shadowOf(companies).getResultIntent());
        assertEquals("顺丰速运", ((TextView) express.findViewById(R.id.express_company_tv)).getText().toString());

        ((EditText) express.findViewById(R.id.express_number_et)).setText(" SF1234567890123 ");
        express.findViewById(R.id.query_btn).performClick();
        QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, shadowOf(express).getNextStartedActivity()).setup().get();
        RecyclerView resultLv = result.findViewById(R.id.query_result_lv);
        // The parcel has 5 tracking records.
        await(() -> resultLv.getAdapter().getItemCount() == 5);
        // The list is never laid out, so a holder for position 0 is made and bound by hand.
        // Position 0 is the newest record, the signed-for one.
        RecyclerView.ViewHolder first = resultLv.getAdapter().createViewHolder(resultLv, 0);
        resultLv.getAdapter().bindViewHolder(first, 0);
        assertEquals("[西宁市] 已签收，签收人：本人", ((TextView) first.itemView.findViewById(R.id.context_tv)).getText().toString());
        assertEquals("快递单号：SF1234567890123", ((TextView) result.findViewById(R.id.express_number_tv)).getText().toString());
    }

    @Test
    public void unknownCompanyCodeShowsTheAggregatorsError() throws Exception {
        // A code the aggregator does not know.
        com.pelnelix.ventures.express.bean.ExpressCompanyBean bogus = new Gson().fromJson(
                "{\"expName\":\"某快递\",\"simpleName\":\"nosuch\"}", com.pelnelix.ventures.express.bean.ExpressCompanyBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class)
                .putExtra("express_company", bogus).putExtra("express_number", "123");
        QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The aggregator's error message reaches the user as a toast that names the code.
        assertEquals("不支持的快递公司: nosuch", ShadowToast.getTextOfLatestToast());
        // No records are shown after the error.
        assertEquals(0, ((RecyclerView) result.findViewById(R.id.query_result_lv)).getAdapter().getItemCount());
    }
}
