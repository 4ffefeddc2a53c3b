/*
 * Fragment version of the car list: it shows the stored cars after a blank leading entry and
 * handles the same three row taps as the activity version, which are adding a car, opening its
 * violation results, or deleting it. The cars are a JSON array string read and written through
 * TMVISharePUtil. onResume rebuilds carBeans from that string, and a delete rewrites it. Setup
 * runs in onViewCreated, which relies on onAttach having already stored the context for the theme
 * color. Unlike the activity, the back button finishes the host activity, and the status bar is
 * not changed.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.adapter.CarsAdapter;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.List;

public class TMViolationFragment extends TMFragment implements CarsAdapter.OnItemClickListener {

    private RecyclerView carsLv;
    private CarsAdapter carsAdapter;
    private List<CarBean> carBeans;
    /**
     * Set in onAttach; the fragment lifecycle calls onAttach before onViewCreated, where this
     * field is read.
     */
    private Context context;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the activity's layout, so the same view ids (header, title, back button, list)
        // are found in onViewCreated.
        View rootView = inflater.inflate(R.layout.activity_cars, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_tv)).setText("违章查询");
        RelativeLayout btnBack = (RelativeLayout) view.findViewById(R.id.back_rl);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Back closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        carsLv = view.findViewById(R.id.cars_lv);
        carsLv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with only the blank entry; onResume, which follows view creation, adds the stored
        // cars.
        carBeans = new ArrayList<>();
        carBeans.add(new CarBean());
        carsAdapter = new CarsAdapter(getActivity(), carBeans, this);
        carsLv.setAdapter(carsAdapter);
        view.findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(context)));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        String localCars = TMVISharePUtil.getTMCars(getActivity());
        // An empty stored string keeps the current list, while a stored "[]" rebuilds it to just
        // the blank entry.
        if (!TextUtils.isEmpty(localCars)) {
            carBeans.clear();
            carBeans.add(new CarBean());
            Gson gson = new Gson();
            JsonArray localCarsSrcArrays = gson.fromJson(localCars, JsonArray.class);
            for (JsonElement jsonElement : localCarsSrcArrays) {
                CarBean carBean = gson.fromJson(jsonElement, CarBean.class);
                carBeans.add(carBean);
            }
            carsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.add_car_ll) {
            startActivity(new Intent(getActivity(), AddCarActivity.class));
        } else if (view.getId() == R.id.car_ll) {
            // The position indexes carBeans directly, because the adapter was given this same
            // list.
            CarBean carBean = carBeans.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("carInfo", carBean);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), ViolationResultActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.delete_car_ll) {
            // Removes the first stored car whose number equals the tapped car's number, from both
            // the JSON array and carBeans, and breaks at once after the removal.
            String localCars = TMVISharePUtil.getTMCars(getActivity());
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
                // The array is written back even if nothing matched.
                TMVISharePUtil.saveTMCars(getActivity(), gson.toJson(localCarsSrcArrays));
                carsAdapter.notifyDataSetChanged();
            }

        }
    }
}
