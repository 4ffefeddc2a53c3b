/*
 * Lets the user register a car for violation queries by picking a city, entering a plate and
 * whichever of VIN and engine number that city asks for, and saving it locally. A city tap opens
 * ProvincesActivity at once when the city table is already cached in TMVISharePUtil; otherwise it
 * first fetches the table through TMVIModelManager and caches the raw response. The CityBean that
 * comes back decides which input rows are visible and what their hints say. Saving validates the
 * fields in a fixed order and rewrites the whole stored JSON array of cars before closing the
 * screen.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.bean.CityBean;
import com.pelnelix.ventures.violation.inquiry.model.TMVIModelManager;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.HashMap;

/**
 * 添加车辆：选查询城市（省份、城市两步，城市表先取到本地），按城市要求填车架号、发动机号，
 * 保存到 tm_vi_cars（同一车牌只留一条）
 */
public class AddCarActivity extends TMActivity {

    /**
     * Request code shared by both startActivityForResult calls and checked in onActivityResult.
     */
    private static final int REQ_CITY = 10;

    private TextView cityTv;
    private EditText numberEt, vinEt, engineEt;
    private View vinLl, engineLl;
    /**
     * Stays null until a city is picked; saveCar refuses to save while it is null, and its flags
     * decide which input rows are shown.
     */
    private CityBean cityBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("添加车辆");
        findViewById(R.id.back_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.back_rl).setOnClickListener(this);
        findViewById(R.id.city_ll).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        cityTv = findViewById(R.id.city_tv);
        numberEt = findViewById(R.id.car_number_et);
        vinEt = findViewById(R.id.vin_et);
        engineEt = findViewById(R.id.engine_et);
        vinLl = findViewById(R.id.vin_ll);
        engineLl = findViewById(R.id.engine_ll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracker before the base class handles it and before the click
        // is routed by view id.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.city_ll) {
            chooseCity();
        } else if (id == R.id.save_btn) {
            saveCar();
        }
    }

    /**
     * 城市表还没取到本地时先取
     */
    private void chooseCity() {
        // Any non-empty cached city table skips the network call entirely.
        if (!TextUtils.isEmpty(TMVISharePUtil.getTMCities(this))) {
            startActivityForResult(new Intent(this, ProvincesActivity.class), REQ_CITY);
            return;
        }
        TMVIModelManager.getInstance(this).getCities(new HashMap<String, String>(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                JsonObject responseJsonObj = new Gson().fromJson(response, JsonObject.class);
                // A successful response is cached as the raw text before navigating, so later taps
                // go straight to the picker without fetching again.
                if (responseJsonObj.get("success").getAsBoolean()) {
                    TMVISharePUtil.saveTMCities(AddCarActivity.this, response);
                    startActivityForResult(new Intent(AddCarActivity.this, ProvincesActivity.class), REQ_CITY);
                } else {
                    // On failure the server's own "message" field is shown and the picker does not
                    // open.
                    Toast.makeText(AddCarActivity.this, responseJsonObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(AddCarActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // A cancelled request is ignored, leaving the screen as it was.
            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ProvincesActivity 把城市页的结果原样转回（"city"）
        if (requestCode == REQ_CITY && data != null && data.getExtras() != null) {
            cityBean = data.getExtras().getParcelable("city");
            if (cityBean != null) {
                cityTv.setText(cityBean.getCity_name());
                // Both rows are refreshed on every pick, so switching cities can hide a row that
                // was filled in before.
                showField(vinLl, vinEt, cityBean.getClassa(), cityBean.getClassno(), "车架号");
                showField(engineLl, engineEt, cityBean.getEngine(), cityBean.getEngineno(), "发动机号");
            }
        }
    }

    /**
     * A row is visible only when need is exactly "1". The hint asks for the whole number when
     * digits is "0"; otherwise, for example, digits "6" gives a hint asking for the last 6
     * characters.
     */
    private void showField(View layout, EditText editText, String need, String digits, String name) {
        layout.setVisibility("1".equals(need) ? View.VISIBLE : View.GONE);
        editText.setHint("0".equals(digits) ? "请输入完整" + name : "请输入" + name + "后" + digits + "位");
    }

    private void saveCar() {
        // Trimmed and upper-cased; for example " ab123 " becomes "AB123". Stored plates are saved
        // the same way, so the duplicate check below matches regardless of input case.
        String number = numberEt.getText().toString().trim().toUpperCase();
        String vin = vinEt.getText().toString().trim().toUpperCase();
        String engine = engineEt.getText().toString().trim().toUpperCase();
        if (cityBean == null) {
            Toast.makeText(this, "请选择查询地", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
        } else if (vinLl.getVisibility() == View.VISIBLE && TextUtils.isEmpty(vin)) {
            Toast.makeText(this, vinEt.getHint(), Toast.LENGTH_SHORT).show();
        } else if (engineLl.getVisibility() == View.VISIBLE && TextUtils.isEmpty(engine)) {
            Toast.makeText(this, engineEt.getHint(), Toast.LENGTH_SHORT).show();
        } else {
            CarBean carBean = new CarBean();
            carBean.setCarNumber(number);
            // Values from hidden rows are still stored, usually as empty strings.
            carBean.setCarCode(vin);
            carBean.setCarEngineCode(engine);
            carBean.setCityName(cityBean.getCity_name());
            Gson gson = new Gson();
            String localCars = TMVISharePUtil.getTMCars(this);
            // No stored cars yet means starting from an empty array.
            JsonArray cars = TextUtils.isEmpty(localCars) ? new JsonArray() : gson.fromJson(localCars, JsonArray.class);
            // Removes the first stored entry with the same plate. The loop stops right after the
            // removal, so the iterator never advances over the modified array.
            for (JsonElement element : cars) {
                if (number.equals(element.getAsJsonObject().get("carNumber").getAsString())) {
                    cars.remove(element);
                    break;
                }
            }
            // The new entry is appended, so re-saving an existing plate moves it to the end of the
            // list.
            cars.add(gson.toJsonTree(carBean));
            TMVISharePUtil.saveTMCars(this, gson.toJson(cars));
            finish();
        }
    }
}
