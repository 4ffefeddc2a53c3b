/*
 * Queries the violations for one car, passed in as a Parcelable under "carInfo", then shows the
 * totals and the violation list and writes the totals back into the stored cars. onCreate reads
 * the car, fills in the plate and city labels, and calls getViolation only when a car is present;
 * otherwise the loader stays visible. getViolation sends a JSON request through TMVIModelManager.
 * Its callback hides the loader and then either shows the server's message or fills
 * violationBeans, the three total labels and the car's summary fields. The updated car replaces
 * its entry in the stored JSON array, so the car list screen picks it up on its next onResume.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.ViolationAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.bean.ViolationBean;
import com.pelnelix.ventures.violation.inquiry.model.TMVIModelManager;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.List;

public class ViolationResultActivity extends Activity {

    private TextView countTv, scoreTv, moneyTv;
    private ListView result_list;
    private TextView result_null;
    private CarBean carBean;
    /**
     * Shared with violationAdapter, which is refreshed after the callback adds items.
     */
    private List<ViolationBean> violationBeans;
    private ViolationAdapter violationAdapter;
    /**
     * Parsed once from the stored theme color string and used for the header and the three total
     * labels.
     */
    private int themeColor;
    /**
     * Loading indicator, shown from the start and hidden in onNext, onError and onCancel alike.
     */
    private View popLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_result);
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        violationBeans = new ArrayList<>();
        violationAdapter = new ViolationAdapter(this,violationBeans);
        findViewById(R.id.base_header_rl).setBackgroundColor(themeColor);
        countTv = (TextView) findViewById(R.id.count_tv);
        countTv.setTextColor(themeColor);
        moneyTv = (TextView) findViewById(R.id.money_tv);
        moneyTv.setTextColor(themeColor);
        scoreTv = (TextView) findViewById(R.id.score_tv);
        scoreTv.setTextColor(themeColor);
        ((TextView) findViewById(R.id.title_tv)).setText("违章查询结果");
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.back_rl);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });
        TextView query_chepai = (TextView) findViewById(R.id.query_chepai);
        TextView query_city = (TextView) findViewById(R.id.query_city);
        popLoader = findViewById(R.id.popLoader);
        popLoader.setVisibility(View.VISIBLE);
        result_null = (TextView) findViewById(R.id.result_null);
        result_list = (ListView) findViewById(R.id.result_list);
        result_list.setAdapter(violationAdapter);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carBean = bundle.getParcelable("carInfo");
            if (carBean != null) {
                // The plate is shown upper-cased here, but the request sends the stored form
                // unchanged.
                query_chepai.setText(carBean.getCarNumber().toUpperCase());
                query_city.setText(carBean.getCityName());
                getViolation();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.translucentStatusBar(this, true);
    }

    private void getViolation() {
        // The request fields come from the car, except carType, which is fixed to "02" for every
        // query.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("plateNumber",carBean.getCarNumber());
        jsonObject.addProperty("vin",carBean.getCarCode());
        jsonObject.addProperty("engineNo",carBean.getCarEngineCode());
        jsonObject.addProperty("carType","02");
        jsonObject.addProperty("city",carBean.getCityName());
        TMVIModelManager.getInstance(this).getViolation(jsonObject.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                popLoader.setVisibility(View.GONE);
                Gson gson = new Gson();
                JsonObject responseJsonObj = gson.fromJson(response, JsonObject.class);
                // The success flag decides between showing the server's message and reading data.
                boolean resultCode = responseJsonObj.get("success").getAsBoolean();
                if (!resultCode) {
                    String message = responseJsonObj.get("message").getAsString();
                    result_null.setText(message);
                    result_null.setVisibility(View.VISIBLE);
                } else {
                    // The totals default to "0", so a result with no violations still stores zeros
                    // on the car.
                    String untreated = "0";
                    String totalScore = "0";
                    String totalMoney = "0";
                    JsonObject dataJsonObj = responseJsonObj.getAsJsonObject("data");
                    // amount arrives as a string and is parsed to an int. For example, "3" reads
                    // the totals and the list, while "0" shows the empty view and keeps the zero
                    // defaults.
                    if (Integer.parseInt(dataJsonObj.get("amount").getAsString()) > 0 ) {
                        totalScore = dataJsonObj.get("totalPoints").getAsString();
                        totalMoney = dataJsonObj.get("totalFine").getAsString();
                        untreated = dataJsonObj.get("untreated").getAsString();
                        JsonArray listsJsonArr = dataJsonObj.getAsJsonArray("violations");
                        for (int i = 0 ; i < listsJsonArr.size() ; i++) {
                            ViolationBean violationBean = gson.fromJson(listsJsonArr.get(i), ViolationBean.class);
                            violationBeans.add(violationBean);
                        }
                        countTv.setText(String.valueOf(untreated));
                        moneyTv.setText(String.valueOf(totalMoney));
                        scoreTv.setText(String.valueOf(totalScore));
                    } else {
                        result_null.setVisibility(View.VISIBLE);
                    }
                    // The car's summary and update time are set in both branches, so a result with
                    // no violations also refreshes the stored car.
                    carBean.setTotalFine(totalMoney);
                    carBean.setTotalPoints(totalScore);
                    carBean.setUntreated(untreated);
                    carBean.setLastUpdateTime(System.currentTimeMillis());
                    String localCars = TMVISharePUtil.getTMCars(ViolationResultActivity.this);
                    if (!TextUtils.isEmpty(localCars)) {
                        JsonArray localCarsSrcArrays = gson.fromJson(localCars, JsonArray.class);
                        // Finds the first stored car with the same number, removes it, appends the
                        // updated car and stops. The entry moves to the end: for example, [A, B,
                        // C] updated for B becomes [A, C, B].
                        for (JsonElement jsonElement : localCarsSrcArrays) {
                            CarBean localCarBean = gson.fromJson(jsonElement, CarBean.class);
                            if (localCarBean.getCarNumber().equals(carBean.getCarNumber())) {
                                localCarsSrcArrays.remove(jsonElement);
                                // A JSON round trip turns the car into a JsonObject so it can be
                                // added to the JsonArray.
                                localCarsSrcArrays.add(gson.fromJson(gson.toJson(carBean), JsonObject.class));
                                break;
                            }
                        }
                        // Saved whenever stored data exists; if no number matched, the array is
                        // written back unchanged.
                        TMVISharePUtil.saveTMCars(ViolationResultActivity.this, gson.toJson(localCarsSrcArrays));
                    }
                    // The violations were appended to the adapter's list above, and this call
                    // displays them.
                    violationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A failure only hides the loader: no message is shown and nothing is stored.
                popLoader.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                popLoader.setVisibility(View.GONE);
            }
        });
    }
}
