/*
 * Lets the user pick a courier company and enter a tracking number, then opens the query result
 * screen with both values. onViewCreated wires the header, the company row and the query button to
 * onClick, and paints them in theme colours read from shared preferences. Choosing a company opens
 * ExpressCompanyActivity for a result, and onActivityResult stores the returned bean in
 * expressCompanyBean. queryExpress reads that bean, so a query only passes validation after a
 * company has been returned.
 */
package com.pelnelix.ventures.express.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.bean.ExpressCompanyBean;
import com.pelnelix.ventures.tools.TMThemeManager;

public class TMExpressFragment extends TMFragment implements View.OnClickListener {
    //常量
    private static int REQ_CHOOSE_EXPRESS_COMPANY_CODE = 1;

    private View mContentView;
    //控件
    private TextView expressCompanyTv;
    //快递公司，选择布局
    private LinearLayout expressCompanyLl;
    //查询按钮
    private Button queryBtn;
    //快递单号
    private EditText expressNumberEt;
    //data
    //快递公司
    private ExpressCompanyBean expressCompanyBean;

    /**
     * Both colours are parsed once per view creation from the stored colour strings;
     * nightThemeColor is stored here but not applied in this class.
     */
    private int themeColor;
    private int nightThemeColor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tm_express, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentView = view;
        // Color.parseColor throws IllegalArgumentException if the stored string is not a colour it
        // recognises, so the preference must hold a valid value.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(getActivity()));

        //标题
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText("快递查询");
        RelativeLayout back_rl;

        back_rl = (RelativeLayout) view.findViewById(R.id.back_rl);

        back_rl.setVisibility(View.VISIBLE);
        back_rl.setOnClickListener(this);

        expressCompanyTv = (TextView) view.findViewById(R.id.express_company_tv);
        expressCompanyLl = (LinearLayout) view.findViewById(R.id.express_company_ll);
        queryBtn = (Button) view.findViewById(R.id.query_btn);
        expressNumberEt = (EditText) view.findViewById(R.id.express_number_et);

        expressCompanyLl.setOnClickListener(this);
        queryBtn.setOnClickListener(this);
        view.findViewById(R.id.base_header_rl).setBackgroundColor(themeColor);
        queryBtn.setBackgroundColor(themeColor);

        // The global theme mode is set from the stored night flag before onThemeChanged runs, so
        // the inherited hook sees the current mode.
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(getActivity()) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
    }

    @Override
    public void onClick(View view) {
        // Each click goes to the tracker and the base class first, then is dispatched by view id.
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.express_company_ll) {
            //选择快递公司
            chooseExpressCompany();
        } else if (id == R.id.query_btn) {
            //查询快递
            queryExpress();
        } else if (id == R.id.back_rl) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves any earlier selection and label unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    // The picker returns the bean under the key "expressCompany", which is not the
                    // "express_company" key used later when starting the result screen.
                    expressCompanyBean = data.getExtras().getParcelable("expressCompany");
                    expressCompanyTv.setText(expressCompanyBean.getExpName());
                    break;
            }
        }
    }

    /**
     * 选择快递公司
     */
    private void chooseExpressCompany() {
        // The request code routes the picked company back to onActivityResult.
        startActivityForResult(new Intent(getActivity(), ExpressCompanyActivity.class), REQ_CHOOSE_EXPRESS_COMPANY_CODE);
    }

    /**
     * 查询快递
     */
    private void queryExpress() {
        boolean checkResult = checkQueryItem();
        if (checkResult) {
            // The number is trimmed again here because validation returns only a boolean, not the
            // cleaned text.
            String expressNumber = expressNumberEt.getText().toString().trim();
            Bundle bundle = new Bundle();
            // The result screen receives the company as a Parcelable and the number as a String in
            // one Bundle.
            bundle.putParcelable("express_company", expressCompanyBean);
            bundle.putString("express_number", expressNumber);
            Intent intent = new Intent(getActivity(), QueryResultActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 校验查询条件
     */
    private boolean checkQueryItem() {
        boolean result = false;
        String expressNumber = expressNumberEt.getText().toString().trim();
        // The company is checked before the number, so with both missing only the company tip is
        // shown; a number of only spaces trims to "" and triggers the number tip.
        if (expressCompanyBean == null) {
            Toast.makeText(getActivity(), getString(R.string.tm_ep_company_tip), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(expressNumber)) {
            Toast.makeText(getActivity(), getString(R.string.tm_ep_express_number_tip), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

}
