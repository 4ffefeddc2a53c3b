/*
 * Shows the stored cars in a list that opens with a blank CarBean, and handles three kinds of row
 * taps: opening the add-car screen, opening the violation results for a car, or deleting a car.
 * The cars are kept as a JSON array string, which is read and written through TMVISharePUtil.
 * onResume rebuilds carBeans from that string, and a delete rewrites it, so the list and storage
 * are brought back in step on each reload. CarsAdapter reports taps through onItemClick with the
 * row position, and that position indexes carBeans directly.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.CarsAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.List;

public class TMViolationActivity extends TMActivity implements CarsAdapter.OnItemClickListener {

    private RecyclerView carsLv;
    private CarsAdapter carsAdapter;
    /**
     * Built with a blank CarBean first and the stored cars after it, and handed to the adapter, so
     * adapter positions line up with this list.
     */
    private List<CarBean> carBeans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars);
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("违章查询");
        RelativeLayout btnBack = findViewById(R.id.back_rl);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });
        initView();

    }

    /**
     * Creates the list with only the blank entry; the stored cars are filled in by onResume, which
     * runs after onCreate.
     */
    private void initView() {
        carsLv = findViewById(R.id.cars_lv);
        carsLv.setLayoutManager(new LinearLayoutManager(this));
        carBeans = new ArrayList<>();
        carBeans.add(new CarBean());
        carsAdapter = new CarsAdapter(this, carBeans, this);
        carsLv.setAdapter(carsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String localCars = TMVISharePUtil.getTMCars(this);
        // An empty stored string leaves the list as it was. After the last car is deleted the
        // stored value is "[]", which is not empty, so a reload gives just the blank entry.
        if (!TextUtils.isEmpty(localCars)) {
            carBeans.clear();
            // Re-adds the blank leading entry that clear() removed, which keeps the stored cars at
            // positions 1 onward.
            carBeans.add(new CarBean());
            Gson gson = new Gson();
            JsonArray localCarsSrcArrays = gson.fromJson(localCars, JsonArray.class);
            for (JsonElement jsonElement : localCarsSrcArrays) {
                CarBean carBean = gson.fromJson(jsonElement, CarBean.class);
                carBeans.add(carBean);
            }
            carsAdapter.notifyDataSetChanged();
        }
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.add_car_ll) {
            startActivity(new Intent(this, AddCarActivity.class));
        } else if (view.getId() == R.id.car_ll) {
            // The car is passed as a Parcelable under "carInfo", the key that
            // ViolationResultActivity reads back.
            CarBean carBean = carBeans.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("carInfo", carBean);
            intent.putExtras(bundle);
            intent.setClass(this, ViolationResultActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.delete_car_ll) {
            // Deletion works on the stored JSON and matches by car number. Only the first match is
            // removed from both the array and carBeans, and the loop breaks straight after the
            // removal, so it does not keep iterating the changed array.
            String localCars = TMVISharePUtil.getTMCars(this);
            CarBean carBean = carBeans.get(position);
            if (!TextUtils.isEmpty(localCars)) {
                Gson gson = new Gson();
                JsonArray localCarsSrcArrays = gson.fromJson(localCars, JsonArray.class);
                for (JsonElement jsonElement : localCarsSrcArrays) {
                    CarBean localCarBean = gson.fromJson(jsonElement, CarBean.class);
                    if (localCarBean.getCarNumber().equals(carBean.getCarNumber())) {
                        localCarsSrcArrays.remove(jsonElement);
                        carBeans.remove(position);
                        break;
                    }
                }
                // The array is saved back even when no entry matched, and then the adapter is
                // refreshed.
                TMVISharePUtil.saveTMCars(this, gson.toJson(localCarsSrcArrays));
                carsAdapter.notifyDataSetChanged();
            }

        }
    }
}
