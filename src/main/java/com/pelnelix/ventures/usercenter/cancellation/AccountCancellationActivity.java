/*
 * Account cancellation notice screen, where the cancel button stays disabled until the agreement
 * checkbox is ticked. The agreement link opens the agreement text page, and the button opens the
 * result screen. The screen registers on the default EventBus for its lifetime, so that a done or
 * error event from the cancellation flow closes it on the main thread.
 */
package com.pelnelix.ventures.usercenter.cancellation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.CancellationDoneEvent;
import com.pelnelix.ventures.usercenter.event.CancellationErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCancellationActivity extends UCBaseActivity implements View.OnClickListener {
    private TextView account_cancellation_agreement;
    private CheckBox agree_protocol_rb;
    private Button cancellationBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancellation);
        initView();
        // Registered after the views exist and unregistered in onDestroy, so events only reach
        // this screen between those two points.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        cancellationBtn = findViewById(R.id.account_cancellation_btn);
        agree_protocol_rb = findViewById(R.id.agree_protocol_rb);
        // The checkbox alone drives the enabled state, so unticking it disables the button again.
        agree_protocol_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cancellationBtn.setEnabled(true);
                } else {
                    cancellationBtn.setEnabled(false);
                }
            }
        });
        account_cancellation_agreement = findViewById(R.id.account_cancellation_agreement);
        cancellationBtn.setOnClickListener(this);
        // Disabled from the start because the listener above fires only on later changes, not for
        // the initial unticked state.
        cancellationBtn.setEnabled(false);
        account_cancellation_agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int viewId = view.getId();
        if (viewId == R.id.account_cancellation_btn) {
            // Checked again at click time; the toast is shown if the button is clicked while the
            // box is unticked.
            if (agree_protocol_rb.isChecked()) {
                Intent intent = new Intent();
                intent.setClass(this, AccountCancellationResultActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先同意账号注销须知", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.back_rl) {
            finish();
        } else if (viewId == R.id.account_cancellation_agreement) {
            Intent intent = new Intent();
            intent.setClass(this, AccountCancellationAgrementActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shopCancel(CancellationDoneEvent cde) {
        // Either outcome of the cancellation finishes this screen, so it is no longer on the back
        // stack after the flow ends.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void error(CancellationErrorEvent cde) {
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // The enabled state uses the theme colour with rounded corners, and the disabled state is
        // grey, from createCommonButton(int). cancellationBtn must already be assigned at this
        // point.
        cancellationBtn.setBackground(createCommonButton(themeColor));

        // These header views are tinted only when present in the layout, using the same title text
        // colour as the base header.
        ImageView tool_back_iv = findViewById(R.id.tool_back_iv);
        if (tool_back_iv != null) {
            tool_back_iv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(AccountCancellationActivity.this)));
        }
        TextView login_by_validate_code_tv = findViewById(R.id.login_by_validate_code_tv);
        if (login_by_validate_code_tv != null) {
            login_by_validate_code_tv.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(AccountCancellationActivity.this)));
        }

    }
}
