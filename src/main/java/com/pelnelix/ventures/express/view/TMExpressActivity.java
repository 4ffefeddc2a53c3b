/*
 * The entry screen for a tracking lookup. The user picks a company in ExpressCompanyActivity,
 * which returns its result through onActivityResult, and types a tracking number. The query button
 * then opens QueryResultActivity with both values in the extras. checkQueryItem blocks the query
 * with a toast until a company has been chosen and the trimmed number is non-empty.
 */
package com.pelnelix.ventures.express.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.bean.ExpressCompanyBean;

public class TMExpressActivity extends TMActivity implements View.OnClickListener {

    private LinearLayout expressCompanyLl;
    private TextView expressCompanyTv;
    private Button queryBtn;
    private EditText expressNumberEt;

    /**
     * This is null until a company is picked. It is set only in onActivityResult and kept until
     * the next successful pick.
     */
    private ExpressCompanyBean expressCompanyBean;

    /**
     * The same request code is passed to startActivityForResult and checked again in
     * onActivityResult.
     */
    private static int REQ_CHOOSE_EXPRESS_COMPANY_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_express);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("快递查询");
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.back_rl);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        expressCompanyTv = (TextView) findViewById(R.id.express_company_tv);
        expressCompanyLl = (LinearLayout) findViewById(R.id.express_company_ll);
        queryBtn = (Button) findViewById(R.id.query_btn);
        expressNumberEt = (EditText) findViewById(R.id.express_number_et);

        expressCompanyLl.setOnClickListener(this);
        queryBtn.setOnClickListener(this);

        findViewById(R.id.base_header_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        // The query button shares the header's theme color. Both calls throw if the stored value
        // is not a parseable color.
        queryBtn.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));

    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.express_company_ll) {
            chooseExpressCompany();

        } else if (i == R.id.query_btn) {
            queryExpress();

        } else if (i == R.id.back_rl) {
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed. If the picker closes without setting a result, resultCode is
        // RESULT_CANCELED and data carries no company.
        if (RESULT_OK == resultCode && requestCode == REQ_CHOOSE_EXPRESS_COMPANY_CODE) {
            // This reads the "expressCompany" key that ExpressCompanyActivity.onItemClick writes.
            expressCompanyBean = data.getExtras().getParcelable("expressCompany");
            expressCompanyTv.setText(expressCompanyBean.getExpName());
        }
    }

    private void chooseExpressCompany() {
        Intent intent = new Intent(this, ExpressCompanyActivity.class);
        startActivityForResult(intent, REQ_CHOOSE_EXPRESS_COMPANY_CODE);

    }


    private void queryExpress() {
        boolean checkResult = checkQueryItem();
        if (checkResult) {
            // The number is read and trimmed again after validation, matching what checkQueryItem
            // tested. For example, " 123 " is sent as "123".
            String expressNumber = expressNumberEt.getText().toString().trim();

            Bundle bundle = new Bundle();
            // The keys express_company and express_number must match the ones QueryResultActivity
            // reads in onCreate.
            bundle.putParcelable("express_company", expressCompanyBean);
            bundle.putString("express_number", expressNumber);

            Intent intent = new Intent(TMExpressActivity.this, QueryResultActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The company is checked before the number, so when neither is set only the company tip
     * appears. The method returns true only when both are present.
     */
    private boolean checkQueryItem() {
        String expressNumber = expressNumberEt.getText().toString().trim();
        boolean queryFlag = false;
        if (expressCompanyBean == null) {
            Toast.makeText(this, getString(R.string.tm_ep_company_tip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(expressNumber)) {
            Toast.makeText(this, getString(R.string.tm_ep_express_number_tip), Toast.LENGTH_SHORT).show();
        } else {
            queryFlag = true;
        }
        return queryFlag;
    }

}
