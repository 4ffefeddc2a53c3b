// Stand-in for CityPickerView (com.lljjcoder): a dialog with linked province, city and district
// wheels that reports the choice. The region tree is read from the app's asset
// china_city_data.json: [{"name": province, "cities": [{"name": city, "districts": [name, ...]}]}].
// Without that asset the wheels are empty and confirm reports nothing.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityPickerView {
    private static final String ASSET = "china_city_data.json";

    private Context mContext;
    private JSONArray mProvinces = new JSONArray();
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    private NumberPicker mProvinceWheel;
    private NumberPicker mCityWheel;
    private NumberPicker mDistrictWheel;

    public void init(Context context) {
        mContext = context;
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            mProvinces = new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            mProvinces = new JSONArray();
        }
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    private static String[] names(JSONArray array) {
        String[] names = new String[array.length()];
        for (int i = 0; i < names.length; i++) {
            Object o = array.opt(i);
            names[i] = o instanceof JSONObject ? ((JSONObject) o).optString("name") : String.valueOf(o);
        }
        return names;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private JSONArray cities() {
        JSONObject province = mProvinces.optJSONObject(mProvinceWheel.getValue());
        return province == null ? new JSONArray() : province.optJSONArray("cities") != null ? province.optJSONArray("cities") : new JSONArray();
    }

    private JSONArray districts() {
        JSONObject city = cities().optJSONObject(mCityWheel.getValue());
        return city == null ? new JSONArray() : city.optJSONArray("districts") != null ? city.optJSONArray("districts") : new JSONArray();
    }

    private static void fill(NumberPicker wheel, String[] names, String selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(names.length - 1, 0));
        wheel.setDisplayedValues(names.length == 0 ? new String[]{""} : names);
        wheel.setValue(selected == null ? 0 : indexOf(names, selected));
    }

    private NumberPicker wheel() {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }

    public void showCityPicker() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        TextView cancel = new TextView(mContext);
        cancel.setText("取消");
        cancel.setPadding(pad, pad, pad, pad);
        TextView confirm = new TextView(mContext);
        confirm.setText("确定");
        confirm.setPadding(pad, pad, pad, pad);
        try {
            confirm.setTextColor(Color.parseColor(mConfig.getConfirmTextColor()));
        } catch (IllegalArgumentException | NullPointerException ignored) {
            // keep the default colour
        }
        bar.addView(cancel);
        bar.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setGravity(Gravity.CENTER);
        mProvinceWheel = wheel();
        mCityWheel = wheel();
        mDistrictWheel = wheel();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(mProvinceWheel, lp);
        wheels.addView(mCityWheel, new LinearLayout.LayoutParams(lp));
        wheels.addView(mDistrictWheel, new LinearLayout.LayoutParams(lp));
        root.addView(wheels);

        fill(mProvinceWheel, names(mProvinces), mConfig.getDefaultProvinceName());
        fill(mCityWheel, names(cities()), mConfig.getDefaultCityName());
        fill(mDistrictWheel, names(districts()), mConfig.getDefaultDistrict());
        mProvinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(mCityWheel, names(cities()), null);
                fill(mDistrictWheel, names(districts()), null);
            }
        });
        mCityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(mDistrictWheel, names(districts()), null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] provinces = names(mProvinces);
                String[] cities = names(cities());
                String[] districts = names(districts());
                if (mListener != null && provinces.length > 0 && cities.length > 0) {
                    mListener.onSelected(new ProvinceBean(provinces[mProvinceWheel.getValue()]),
                            new CityBean(cities[mCityWheel.getValue()]),
                            new DistrictBean(districts.length > 0 ? districts[mDistrictWheel.getValue()] : ""));
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
