/*
 * Shows a grid of plate-prefix abbreviations built from the cached city JSON. The tapped
 * abbreviation is returned to the caller under short_name, and the screen closes. The list is
 * built once in onCreate, and tapping an empty cell does nothing.
 */
package com.pelnelix.ventures.violation.inquiry.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.CityBean;
import com.pelnelix.ventures.violation.inquiry.utils.StatusBarUtil;
import com.pelnelix.ventures.violation.inquiry.utils.TMVISharePUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortNameListActivity extends Activity {
    private GridView gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.csy_activity_shortname);
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        ((TextView) findViewById(R.id.title_tv)).setText("选择车牌所在地");
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.back_rl);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                finish();
            }
        });

        gv = (GridView) findViewById(R.id.gv_1);
        // getData runs synchronously while the screen is being created, parsing the whole cached
        // string each time the screen opens.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.csy_listitem_shortname, getData());
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String txt = adapter.getItem(position);
                // Empty abbreviations are ignored, so an empty short_name is never returned.
                if (txt.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("short_name", txt);
                    // Result code 0 has the same value as Activity.RESULT_CANCELED, so the caller
                    // can tell success only from the short_name extra, not from the code.
                    setResult(0, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // status bar sets transparency
        StatusBarUtil.translucentStatusBar(this, true);
    }


    /**
     * data
     *
     * @return data
     */
    private List<String> getData() {
        List<String> shortNameList = new ArrayList<>();
        Gson gson = new Gson();
        String cities = TMVISharePUtil.getTMCities(this);
        JsonObject citiesJsonObj = gson.fromJson(cities, JsonObject.class);
        // Treats every top-level member of the cached object as a province holding a citys array.
        // This gives one grid cell per member, in the order the members appear.
        Set<Map.Entry<String, JsonElement>> provinceEntry = citiesJsonObj.entrySet();
        for (Map.Entry<String, JsonElement> entry : provinceEntry) {
            // Only the first city of each province supplies the abbreviation. A member that is not
            // an object, or that has no citys array or an empty one, makes this line throw.
            CityBean cityBean = gson.fromJson(entry.getValue().getAsJsonObject().getAsJsonArray("citys").get(0).getAsJsonObject(), CityBean.class);
            shortNameList.add(cityBean.getAbbr());
        }
        return shortNameList;
    }
}
