/*
 * Shows one of three server-held articles in a WebView, picked by the "type" string extra of the
 * launching Intent. onCreate reads the extra and calls one of three fetch methods. Each fetch
 * hands an RxStringCallback to a request model, parses the reply with Gson, and branches on its
 * "code". On 200, the "data" object's "content" is rendered as HTML and its "article" becomes the
 * title; on 501 the stored user is cleared and UserCenterActivity opens; other codes show the
 * reply's "msg"; an unparseable reply or a request error shows a fixed toast.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.HtmlUtil;

public class PcMianzheshenminActivity extends UCBaseActivity implements View.OnClickListener {

    /**
     * Renders the fetched article content as HTML; it is written only from the fetch callbacks.
     */
    private WebView about_us_content_tv;
    /**
     * Intent extra that selects the article: "1", "b", or any other value for the fallback branch.
     */
    private String type;

    private static final String TAG = "PcMianzheshenminActivit";
    private TextView textVi;
    /**
     * Header title; the fallback branch sets it to a fixed string before fetching, and a
     * successful reply overwrites it with the article name.
     */
    private TextView title_tv;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_mianzheshenmin);

        // Read before the branch below, which calls equals on it, so the launching Intent is
        // expected to carry this extra.
        type = getIntent().getStringExtra("type");
        title_tv = (TextView) findViewById(R.id.title_tv);
        about_us_content_tv = (WebView) findViewById(R.id.about_us_content_tv);
        // Comparison is exact and case-sensitive: "1" fetches the privacy article, "b" the relief
        // article, and anything else, for example "B", falls to the about-us branch.
        if (type.equals("1")) {
            getAboutTxt1();
        } else if (type.equals("b")) {
            getAboutTxt();
        } else {
            ((TextView) findViewById(R.id.title_tv)).setText("关于我们");
            // The fixed title stays until a reply arrives; a 200 reply replaces it with the
            // server's "article" value.
            getAboutUsArticle();
        }

    }

    @Override
    public void onClick(View v) {

        // Records the click for tracking before any handling, so a back tap is counted even though
        // finish follows.
        AutoTrackerAgent.onViewClick(v);
        // The base activity sees every click first; only back_rl closes this screen.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRL = findViewById(R.id.base_header_rl);
    }


    /**
     * Fetches the relief article through TMUserAjaxModel, while the other two fetches use the
     * logged-in model; reply handling is otherwise the same as in getAboutTxt1.
     */
    private void getAboutTxt() {

        TMUserAjaxModel tmUserAjaxModel = TMUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getReliefArticle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String string) {
                Log.d(TAG, "onNext: " + string);
                Gson myGson = new Gson();
                // Gson returns null for an empty reply, and the null check below routes that to
                // the network-error toast.
                JsonObject jsonObject = myGson.fromJson(string, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    // Example: {"code":200,"data":{...}} takes the success branch, {"code":501}
                    // the re-login branch, and {"code":400,"msg":"..."} shows that msg.
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        if (jsonObject.has("data")) {
                            JsonObject jsonDf = jsonObject.getAsJsonObject("data");
                            if (jsonDf != null) {

                                // With the asset base URL, relative links in the HTML built by
                                // HtmlUtil.getResultHtml resolve to files under the app's assets
                                // folder; "content" must be present as a string.
                                about_us_content_tv.loadDataWithBaseURL("file:///android_asset/", HtmlUtil.getResultHtml(PcMianzheshenminActivity.this,jsonDf.get("content").getAsString()), "text/html", "utf-8", null);
                                // Hides the header only for these two article names; the text is
                                // still set below, so the hidden view holds the name.
                                if ("免责申明".equals(jsonDf.get("article").getAsString())||"隐私协议".equals(jsonDf.get("article").getAsString())){
                                    title_tv.setVisibility(View.GONE);
                                }
                                title_tv.setText(jsonDf.get("article").getAsString());

                            }
                        }
                    } else if (501 == code) {
                        // Treated as an expired session: a toast, then clearing the saved user,
                        // then opening UserCenterActivity; finish is not called, so this screen
                        // stays on the back stack.
                        Toast.makeText(PcMianzheshenminActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcMianzheshenminActivity.this);
                        startActivity(new Intent(PcMianzheshenminActivity.this, UserCenterActivity.class));
                    } else {
                        // Any code other than 200 and 501 shows the server's "msg", so such
                        // replies must carry that field.
                        Toast.makeText(PcMianzheshenminActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }


                } else {
                    // Covers a null parse result and a reply that lacks "code".
                    Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A transport failure gets the same toast as an unusable reply, so the user sees
                // one message for both.
                Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled request leaves the screen as it is: an empty WebView and the current
            // title.
            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });

    }

    /**
     * Fetches the privacy article through the logged-in model; codes 200, 501 and others are
     * handled as in getAboutTxt.
     */
    private void getAboutTxt1() {

        TMLoginedUserAjaxModel tmUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getPrivacyArticle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String string) {
                Log.d(TAG, "onNext: " + string);
                Gson myGson = new Gson();
                JsonObject jsonObject = myGson.fromJson(string, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        if (jsonObject.has("data")) {
                            JsonObject jsonDf = jsonObject.getAsJsonObject("data");
                            if (jsonDf != null) {


                                about_us_content_tv.loadDataWithBaseURL("file:///android_asset/", HtmlUtil.getResultHtml(PcMianzheshenminActivity.this,jsonDf.get("content").getAsString()), "text/html", "utf-8", null);
                                if ("免责申明".equals(jsonDf.get("article").getAsString())||"隐私协议".equals(jsonDf.get("article").getAsString())){
                                    title_tv.setVisibility(View.GONE);
                                }
                                title_tv.setText(jsonDf.get("article").getAsString());
                            }
                        }
                    } else if (501 == code) {
                        Toast.makeText(PcMianzheshenminActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcMianzheshenminActivity.this);
                        startActivity(new Intent(PcMianzheshenminActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcMianzheshenminActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });

    }


    /**
     * Fetches the about-us article through the logged-in model; unlike the other two fetches it
     * never hides the header.
     */
    private void getAboutUsArticle() {

        TMLoginedUserAjaxModel tmUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this);
        tmUserAjaxModel.getAboutUsArticle(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String string) {
                Log.d(TAG, "onNext: " + string);
                Gson myGson = new Gson();
                JsonObject jsonObject = myGson.fromJson(string, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        if (jsonObject.has("data")) {
                            JsonObject jsonDf = jsonObject.getAsJsonObject("data");
                            if (jsonDf != null) {


                                about_us_content_tv.loadDataWithBaseURL("file:///android_asset/", HtmlUtil.getResultHtml(PcMianzheshenminActivity.this,jsonDf.get("content").getAsString()), "text/html", "utf-8", null);

                                // Overwrites the fixed title set in onCreate with the server's
                                // article name.
                                title_tv.setText(jsonDf.get("article").getAsString());
                            }
                        }
                    } else if (501 == code) {
                        // Same expired-session path as the other fetches: toast, then clearing the
                        // saved user, then opening UserCenterActivity.
                        Toast.makeText(PcMianzheshenminActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcMianzheshenminActivity.this);
                        startActivity(new Intent(PcMianzheshenminActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcMianzheshenminActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {
                // The same fixed toast as for an unusable reply; the title stays as set in
                // onCreate.
                Toast.makeText(PcMianzheshenminActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });

    }
}
