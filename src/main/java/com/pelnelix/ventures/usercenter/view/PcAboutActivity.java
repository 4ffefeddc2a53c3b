/*
 * Shows the about screen: the installed version name, an optional update row, and rows that open
 * other screens. Each row is bound through an RxView click stream throttled to one tap per second.
 * Three rows open PcMianzheshenminActivity with different "type" extras, and one opens
 * PcFeedInfoActivity. The update row calls checkClientUpdate, which sends the URL-encoded version
 * name with the platform "Android". If the response carries a version and a download link, a
 * dialog opens that hands the link to UpdateService.
 */
package com.pelnelix.ventures.usercenter.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.download.UpdateService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class PcAboutActivity extends UCBaseActivity {

    private RelativeLayout yijianfankui;
    private RelativeLayout mianzhe;
    private RelativeLayout yinsi;
    private RelativeLayout aboutus;
    private RelativeLayout banben_xinxi_update;
    private TextView banben_xinxi_text;
    private TextView line2tv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields false, and the update row and line2tv then keep the visibility
        // they have in the layout.
        showAndroid = getIntent().getBooleanExtra("showAndroid" , false);
        setContentView(R.layout.activity_pc_about);
        TextView titleTV = (TextView)findViewById(R.id.title_tv) ;
        titleTV.setText("关于");
        yijianfankui = (RelativeLayout) findViewById(R.id.yijianfankui);
        mianzhe = (RelativeLayout) findViewById(R.id.mianzhe);
        yinsi = (RelativeLayout) findViewById(R.id.yinsi);
        banben_xinxi_update = (RelativeLayout) findViewById(R.id.banben_xinxi_update);
        line2tv = (TextView) findViewById(R.id.line2_tv);
        aboutus = (RelativeLayout) findViewById(R.id.aboutus);
        banben_xinxi_text = (TextView) findViewById(R.id.banben_xinxi_text);
        String release = TMAndroid.getVersionName(this);
        banben_xinxi_text.setText(release);
        if (showAndroid) {
            banben_xinxi_update.setVisibility(View.VISIBLE);
            line2tv.setVisibility(View.VISIBLE);
        }
        // throttleFirst with one second lets only the first tap in each window through, so a quick
        // double tap cannot start two checks or open two screens.
        RxView.clicks(banben_xinxi_update).throttleFirst(1 , TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        checkClientUpdate();

                    }
                });
        RxView.clicks(mianzhe).throttleFirst(1 , TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity("b");
                    }
                });
        RxView.clicks(yinsi).throttleFirst(1 ,TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity("1");
                    }
                });
        RxView.clicks(aboutus).throttleFirst(1 , TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcMianzheshenminActivity("about");
                    }
                });
        RxView.clicks(yijianfankui).throttleFirst(1 , TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goToPcFeedInfoActivity();
                    }
                });
    }

    /**
     * Only back_rl is dispatched here; every other row is handled by its Rx subscription in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int viewId = v.getId();
        if (viewId == R.id.back_rl) {
            finish();
        }
    }

    /**
     * Set once in onCreate from the launching intent and read only there.
     */
    boolean showAndroid;

    private void checkClientUpdate() {
        TMUserAjaxModel ajaxModel = TMUserAjaxModelImpl.getInstance(this);
        String releaseStr = TMAndroid.getVersionName(this);
        // If encoding throws, releaseStr keeps the raw version name and the request is still sent
        // with it.
        try {
            releaseStr = URLEncoder.encode(releaseStr, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ajaxModel.checkUpdateClient(releaseStr, "Android", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                String downLoadUrl = "";
                String updateContent = "";
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // A null or code-less response shows nothing. A non-200 code or a missing "data"
                // field shows the failure toast. Null data, or data that fails the dialog test
                // below, shows the up-to-date toast.
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code && jsonObject.has("data")) {
                        JsonElement dataE = jsonObject.get("data");

                        if (dataE != null && !dataE.isJsonNull() && !dataE.getAsJsonObject().isJsonNull()) {
                            String title = "";
                            // msg becomes the title only when present and not JSON null; otherwise
                            // title stays empty.
                            if (jsonObject.has("msg") && !jsonObject.get("msg").isJsonNull()) {
                                title = jsonObject.get("msg").getAsString();
                            }
                            JsonObject dataJ = dataE.getAsJsonObject();

                            // update_url and remarks are optional and default to empty.
                            if (dataJ.has("update_url") && !dataJ.get("update_url").isJsonNull()) {
                                downLoadUrl = dataJ.get("update_url").getAsString();
                            }
                            if (dataJ.has("remarks") && !dataJ.get("remarks").isJsonNull()) {
                                updateContent = dataJ.get("remarks").getAsString();
                            }
                            // The dialog opens only when "version" is present and update_url is
                            // not empty.
                            if (dataJ.has("version") && !TextUtils.isEmpty(downLoadUrl)) {
                                showUpdate(title,updateContent,downLoadUrl);
                            }else{
                                Toast.makeText(PcAboutActivity.this,"已经是最新版本了~",Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(PcAboutActivity.this,"已经是最新版本了~",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(PcAboutActivity.this,"检查失败~",Toast.LENGTH_LONG).show();
                    }
                }

            }

            // Transport errors show the same failure toast as a non-200 code.
            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcAboutActivity.this,"检查失败~",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Empty content falls back to a generic update text. A new dialog is built on every call, so
     * each successful check opens its own dialog.
     */
    private void showUpdate(String title,String content,final String downUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        if (TextUtils.isEmpty(content)) {
            content = "新版本更新";
        }
        builder.setMessage(content);
        builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The file name is the current millisecond clock value plus ".apk", so
                    // downloads started in different milliseconds get different names. An
                    // exception from UpdateService is caught and printed, so the toast is skipped
                    // and the click does not crash the activity.
                    final String name = System.currentTimeMillis() + ".apk";
                    UpdateService uService = new UpdateService(PcAboutActivity.this);
                    uService.download(downUrl, name);
                    Toast.makeText(PcAboutActivity.this, "后台下载中...", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog updateDialog = builder.create();
        updateDialog.show();
    }


    /**
     * The three rows call this with different strings, and each string is passed unchanged as the
     * "type" extra for PcMianzheshenminActivity to read.
     */
    public void goToPcMianzheshenminActivity(String str) {
        Intent intent = new Intent();
        intent.putExtra("type",str);
        intent.setClass(this, PcMianzheshenminActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the feedback screen without extras; that screen checks the login token itself on
     * submit.
     */
    public void goToPcFeedInfoActivity() {
        Intent intent = new Intent(this, PcFeedInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout headerRL = (RelativeLayout) findViewById(R.id.base_header_rl);
    }

}
