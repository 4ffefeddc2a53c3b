/*
 * Shows the tracking history for one shipment. onCreate reads the company and tracking number from
 * the launching intent under the keys express_company and express_number, displays them, and calls
 * queryExpress. queryExpress sends the company's simple name and the number through
 * TMEPModelManager. It then appends each entry of the response's data array to queryResultBeans,
 * the list passed to the adapter's constructor, and tells the adapter to redraw.
 */
package com.pelnelix.ventures.express.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.adapter.QueryResultAdapter;
import com.pelnelix.ventures.express.bean.ExpressCompanyBean;
import com.pelnelix.ventures.express.bean.QueryResultBean;
import com.pelnelix.ventures.express.model.TMEPModelManager;
import com.pelnelix.ventures.express.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryResultActivity extends TMActivity implements View.OnClickListener {

    private TextView expressCompanyTv;
    private TextView expressNumberTv;

    private RecyclerView queryResultLv;
    private List<QueryResultBean> queryResultBeans;
    private QueryResultAdapter queryResultAdapter;

    /**
     * This is set from the intent extras in onCreate, and queryExpress reads it.
     */
    private ExpressCompanyBean expressCompanyBean;
    private String expressNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_result);

        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.back_rl);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("物流信息");

        expressCompanyTv = (TextView) findViewById(R.id.express_company_tv);
        expressNumberTv = (TextView) findViewById(R.id.express_number_tv);

        queryResultBeans = new ArrayList<>();
        queryResultAdapter = new QueryResultAdapter(this, queryResultBeans);
        queryResultLv = (RecyclerView) findViewById(R.id.query_result_lv);
        queryResultLv.setLayoutManager(new LinearLayoutManager(this));
        queryResultLv.setAdapter(queryResultAdapter);

        Bundle bundle = getIntent().getExtras();
        // queryExpress runs whether or not extras were present and reads expressCompanyBean. The
        // activity therefore expects to be started with both extras, as TMExpressActivity does.
        if (bundle != null) {
            expressCompanyBean = bundle.getParcelable("express_company");
            expressNumber = bundle.getString("express_number");

            expressCompanyTv.setText("快递公司：" + expressCompanyBean.getExpName());
            expressNumberTv.setText("快递单号：" + expressNumber);
        }

        // Color.parseColor throws if the stored theme color is not a parseable color string.
        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        queryExpress();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // super.onClick runs before the id check. Only the back button is handled here.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.back_rl) {
            finish();

        }
    }


    @Override
    protected void onResume() {
        // The translucent status bar is applied again on each resume, not just once in onCreate.
        super.onResume();
        //修改沉浸式状态栏
        StatusBarUtil.translucentStatusBar(QueryResultActivity.this, true);
    }

    private void queryExpress() {
        Map<String, String> requestParam = new HashMap<>();
        // com carries the company's simple name, not the display name shown in the header. nu
        // carries the tracking number exactly as it was received.
        requestParam.put("com", expressCompanyBean.getSimpleName());
        requestParam.put("nu", expressNumber);

        TMEPModelManager.getInstance(this).getExpressInfo(requestParam, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Gson gson = new Gson();
                JsonObject responseJsonObj = gson.fromJson(response, JsonObject.class);
                // A nonzero showapi_res_code means failure. Its showapi_res_error text is shown as
                // a toast and no rows are added.
                int showapi_res_code = responseJsonObj.get("showapi_res_code").getAsInt();
                if (showapi_res_code != 0) {
                    Toast.makeText(QueryResultActivity.this, responseJsonObj.get("showapi_res_error").getAsString(), Toast.LENGTH_LONG).show();
                } else {
                    // Entries are appended in the order the data array gives them, with no
                    // sorting.
                    JsonArray expressList = responseJsonObj.getAsJsonObject("showapi_res_body").getAsJsonArray("data");
                    for (JsonElement element : expressList) {
                        QueryResultBean queryResultBean = gson.fromJson(element, QueryResultBean.class);
                        queryResultBeans.add(queryResultBean);
                    }
                    // The redraw happens once, after all entries are appended, rather than per
                    // row.
                    queryResultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Request failures appear only as a toast with the exception message. The list
                // stays as it was.
                Toast.makeText(QueryResultActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }
}
