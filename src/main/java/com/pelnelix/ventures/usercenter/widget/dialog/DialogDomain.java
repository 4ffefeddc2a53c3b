/*
 * Lets the user type a server address, saves it and restarts the app. The address must start with
 * "http". It is stored in the private "domain" preferences as a JSON string holding the url and a
 * hasUsed flag set to false. The app's launch activity is then scheduled to start one second later
 * and the process ends. onCreate inflates the layout and calls initView, which wires the OK and
 * Cancel handlers; show() then centres the window at full width.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

/**
 * 域名地址的输入
 */

public class DialogDomain extends Dialog implements View.OnClickListener {


    private EditText et_domain;
    private TextView tvOk;
    private TextView tvCancel;
    private Gson gson = new Gson();


    /**
     * Context from the constructor, used for the preferences, the package manager and the alarm
     * service.
     */
    private Context mContext;

    public DialogDomain(Context context) {
        super(context, R.style.TMHealthDialog);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_domain);
        initView();
    }

    private void initView() {

        et_domain = findViewById(R.id.et_domain);
        tvOk=  findViewById(R.id.ok_btn);
        tvCancel= findViewById(R.id.cancel_btn);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if(!TextUtils.isEmpty(et_domain.getText()) && et_domain.getText().toString().startsWith("http")) {

                    SharedPreferences sp = mContext.getSharedPreferences("domain", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();

                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("url", et_domain.getText().toString());
                    jsonObject.addProperty("hasUsed", false);
                    editor.putString("domain", gson.toJson(jsonObject));

                    // apply() would write in the background and could still be pending when
                    // System.exit below kills the process.
                    editor.commit();  //同步保存，进程随后退出

                    // The launch intent of this same package is wrapped in a one-shot
                    // PendingIntent, so the alarm can start the app after this process is gone.
                    Intent intent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(mContext.getPackageName());
                    PendingIntent restartIntent =
                            PendingIntent.getActivity(mContext, 0, intent,
                                    PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) mContext.getSystemService(android.content.Context.ALARM_SERVICE);
                    // RTC alarm set for 1000 ms after the current wall-clock time.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);

                    System.exit(0);


                }


                // Reached only when validation fails, because a valid address ends the process
                // above; nothing is saved in that case.
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }


    @Override
    public void show() {
        // Window attributes are set after super.show(): full width, content height, and a touch
        // outside the dialog cancels it.
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
    }

}
