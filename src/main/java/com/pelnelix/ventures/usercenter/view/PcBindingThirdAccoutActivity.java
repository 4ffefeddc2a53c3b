/*
 * Shows one row per social platform (Weibo, WeChat, QQ), each with a switch that reflects whether
 * the saved user has that account linked, an optional reward badge and the linked nickname.
 * Turning a switch on runs LoginUtil.Login for that platform, passes the returned profile map
 * through thirdMHandler, and posts it to bindOtherLoginInfo. Turning a switch off asks for
 * confirmation and then calls cancelBindInfo. Both success paths call getMemberInfoCommon, which
 * saves the fresh user, updates MemberInfo and redraws the rows through refreshMessage. The
 * listeners, showMemberInfo and many failure paths share the autoChange, point and per-platform
 * point fields, so a redraw never starts a new login or unbind.
 */
package com.pelnelix.ventures.usercenter.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.login.LoginConstant;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.PointConfig;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PcBindingThirdAccoutActivity extends UCBaseActivity {

    private TextView qq_name;
    private SwitchCompat qq_switch;

    private TextView wechat_name;
    private SwitchCompat wechat_switch;
    private SwitchCompat weibo_switch;
    private TextView weibo_name;

    /**
     * Profile map from the last successful LoginUtil.Login. It is written in onComplete and read
     * when thirdMHandler handles message 0, so it only carries data between those two steps.
     */
    private HashMap<String, Object> thirdhashMap;
    private TMUser tmUser;


    /**
     * Bound flags are derived from tmUser by refreshMessage, and showMemberInfo copies them onto
     * the switches.
     */
    private Boolean weibo_switch_bind = false;
    private Boolean wechat_switch_bind = false;
    private Boolean qq_switch_bind = false;

    /**
     * Reward points for each unbound platform are set by showMemberInfo and are 0 when no badge is
     * shown. point holds the value for the switch last toggled, and the bind success path shows a
     * reward dialog only when it is above 0.
     */
    private int weibo_point = 0;
    private int wechat_point = 0;
    private int qq_point = 0;
    private int point = 0;

    /**
     * True while showMemberInfo sets the switches itself, so the listeners skip the login or
     * unbind flow. setChecked only notifies listeners when the state actually changes.
     */
    private boolean autoChange = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_bind_third_accout);

        RelativeLayout rlWeiXin = findViewById(R.id.rl_weixin_bind);
        RelativeLayout rlQQ = findViewById(R.id.rl_qq_bind);
        RelativeLayout rlWeibo = findViewById(R.id.rl_weibo_bind);
        // Each platform row and its separator are made visible only when that platform's app id is
        // configured; Weibo has no separator to show.
        if(!TextUtils.isEmpty(LoginConstant.WX_APP_ID)){
            Log.i("shareConfig", "WX_APP_ID: " + LoginConstant.WX_APP_ID);
            rlWeiXin.setVisibility(View.VISIBLE);
            findViewById(R.id.line13_tv).setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(LoginConstant.QQ_APP_ID)){
            Log.i("shareConfig", "QQ_APP_ID: " + LoginConstant.QQ_APP_ID);
            rlQQ.setVisibility(View.VISIBLE);
            findViewById(R.id.line14_tv).setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(LoginConstant.WB_APP_ID)){
            Log.i("shareConfig", "WB_APP_ID: " + LoginConstant.WB_APP_ID);
            rlWeibo.setVisibility(View.VISIBLE);
        }
        //标题
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("社交账号绑定");

        // tmUser must be loaded and every switch and name view found before refreshMessage runs,
        // because it reads the user and writes to those views.
        tmUser = TMSharedPUtil.getTMUser(this);
        weibo_switch = (SwitchCompat) findViewById(R.id.weibo_switch);
        wechat_switch = (SwitchCompat) findViewById(R.id.wechat_switch);
        qq_switch = (SwitchCompat) findViewById(R.id.qq_switch);
        wechat_name = (TextView) findViewById(R.id.wx_bind_name);
        weibo_name = (TextView) findViewById(R.id.wb_bind_name);
        qq_name = (TextView) findViewById(R.id.qq_bind_name);
        refreshMessage();


        // The type code passed to thirdTMLoginUtil is 3 for Weibo, 2 for WeChat and 1 for QQ, and
        // thirdTMLoginUtilCancel uses the same codes to pick the openid fields. point is set first
        // so that a later bind success knows which reward to show.
        weibo_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!autoChange) {
                    point = weibo_point;
                    thirdTMLoginUtil(isChecked, 3);
                }
            }
        });
        wechat_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!autoChange) {
                    point = wechat_point;
                    thirdTMLoginUtil(isChecked, 2);
                }
            }
        });
        qq_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!autoChange) {
                    point = qq_point;
                    thirdTMLoginUtil(isChecked, 1);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The click is reported to AutoTrackerAgent before handling, and only the back button is
        // acted on.
        AutoTrackerAgent.onViewClick(view);
        int viewId = view.getId();

        //返回
        if (viewId == R.id.back_rl) {
            this.finish();
        }
    }

    /**
     * A platform counts as bound when the saved user's id for it is non-empty, so an empty or null
     * id leaves the switch off. This runs after each server refresh and on many failure paths, so
     * the switches snap back to the stored state.
     */
    private void refreshMessage(){
        if(!TextUtils.isEmpty(tmUser.getWb())){
            weibo_switch_bind = true;
        }else {
            weibo_switch_bind = false;
        }

        if(!TextUtils.isEmpty(tmUser.getWx())){
            wechat_switch_bind = true;
        }else {
            wechat_switch_bind = false;
        }

        if(!TextUtils.isEmpty(tmUser.getQq())){
            qq_switch_bind = true;
        }else {
            qq_switch_bind = false;
        }
        showMemberInfo();
    }

    /**
     * 更新个人信息
     */
    public void showMemberInfo() {
        // autoChange must be set before the setChecked calls and cleared only at the end;
        // otherwise changing a switch here would launch a login or the unbind dialog.
        autoChange = true;
        weibo_switch.setChecked(weibo_switch_bind);
        wechat_switch.setChecked(wechat_switch_bind);
        qq_switch.setChecked(qq_switch_bind);
        MemberInfo memberInfo = MemberInfo.getInstance();
        PointConfig pointConfig = memberInfo.getPointConfig();

        // The badge appears only for an unbound platform whose edit time is 0, with the
        // perfect-information switch on and a positive configured reward. Example: Weibo not
        // bound, getWbEditTime() 0, switch on and getWb() 5 give a visible "+5" and weibo_point 5;
        // once bound, the else branch hides the badge and resets weibo_point to 0.
        if (!weibo_switch_bind && memberInfo.getWbEditTime() == 0
                && pointConfig.isPerfectInformationSwitch()
                && pointConfig.getWb() > 0) {

            findViewById(R.id.weibo_point_ll).setVisibility(View.VISIBLE);
            weibo_point = pointConfig.getWb();
            ((TextView) findViewById(R.id.weibo_point)).setText("+" + pointConfig.getWb());
        } else {
            findViewById(R.id.weibo_point_ll).setVisibility(View.GONE);
            weibo_point = 0;
        }

        if (!wechat_switch_bind && memberInfo.getWxEditTime() == 0
                && pointConfig.isPerfectInformationSwitch()
                && pointConfig.getWx() > 0) {

            findViewById(R.id.wechat_point_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.wechat_point)).setText("+" + pointConfig.getWx());
            wechat_point = pointConfig.getWx();
        } else {
            findViewById(R.id.wechat_point_ll).setVisibility(View.GONE);
            wechat_point = 0;
        }

        if (!qq_switch_bind && memberInfo.getQqEditTime() == 0
                && pointConfig.isPerfectInformationSwitch()
                && pointConfig.getQq() > 0) {

            findViewById(R.id.qq_point_ll).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.qq_point)).setText("+" + pointConfig.getQq());
            qq_point = pointConfig.getQq();
        } else {
            findViewById(R.id.qq_point_ll).setVisibility(View.GONE);
            qq_point = 0;
        }

        // The nickname from MemberInfo is shown only while the platform is bound and the name is
        // non-empty; otherwise the placeholder text is used.
        if (weibo_switch_bind && !TextUtils.isEmpty(memberInfo.getWbName())) {
            weibo_name.setText(memberInfo.getWbName());
        } else {
            weibo_name.setText("未绑定");
        }

        if (qq_switch_bind && !TextUtils.isEmpty(memberInfo.getQqName())) {
            qq_name.setText(memberInfo.getQqName());
        } else {
            qq_name.setText("未绑定");
        }

        if (wechat_switch_bind && !TextUtils.isEmpty(memberInfo.getWxName())) {
            wechat_name.setText(memberInfo.getWxName());
        } else {
            wechat_name.setText("未绑定");
        }
        autoChange = false;
    }

    /**
     * Turning a switch on starts the third-party login, and turning it off asks for confirmation
     * first. On a login error or cancel, refreshMessage turns the switch back off because tmUser
     * has not changed.
     */
    private void thirdTMLoginUtil(Boolean isChecked, int type) {
        if (true == isChecked) {
            LoginUtil.Login(type, this, new LoginUtil.LoginListener() {
                @Override
                public void onComplete(int type, HashMap<String, Object> hashMap) {
                    // The result is stored in thirdhashMap and handed to thirdMHandler, so the
                    // bind request starts on the looper that the handler was created on.
                    thirdhashMap = hashMap;
                    Message message = new Message();
                    message.what = 0;
                    thirdMHandler.sendMessage(message);
                }

                @Override
                public void onError(int type, String throwable) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                    refreshMessage();
                }

                @Override
                public void onCancel(int type) {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                    refreshMessage();
                }
            });
        } else {
            // Only the positive button unbinds. The negative button calls refreshMessage to turn
            // the switch back on, since nothing changed on the server.
            new AlertDialog.Builder(PcBindingThirdAccoutActivity.this).setMessage("解绑后将无法使用三方登录，你确定要解绑吗")
                    .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelBindInfo(type);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    refreshMessage();
                }
            }).show();
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the activity. Message 0 passes the stored thirdhashMap to thirdTMLoginUtilCancel, and other
     * codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler thirdMHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    thirdTMLoginUtilCancel(thirdhashMap);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the bind request from the login map: uid, type, nickname from "member_name", head
     * picture and sex, plus the member and site codes. The map's "type" and "sex" values are cast
     * to Integer, and "type" is unboxed for the comparisons, so it must be present. Type 2 adds
     * the WeChat openid under two keys, while types 1 and 3 reuse uid as the QQ or Weibo openid.
     */
    private void thirdTMLoginUtilCancel(HashMap<String, Object> hashMap) {

        TMEncryptBean encryptBean = new TMEncryptBean();
        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("uid", (String) hashMap.get("uid"));
        codeJson.addProperty("type", (Integer) hashMap.get("type"));
        codeJson.addProperty("member_nickname", (String) hashMap.get("member_name"));
        if ((Integer) hashMap.get("type") == 2) {
            codeJson.addProperty("openid", (String) hashMap.get("openid"));
            codeJson.addProperty("wxopenid", (String) hashMap.get("openid"));
        } else if ((Integer) hashMap.get("type") == 1) {
            codeJson.addProperty("qqopenid", (String) hashMap.get("uid"));
        } else if ((Integer) hashMap.get("type") == 3) {
            codeJson.addProperty("wbopenid", (String) hashMap.get("uid"));
        }
        codeJson.addProperty("head_pic", (String) hashMap.get("head_pic"));
        codeJson.addProperty("sex", (Integer) hashMap.get("sex"));
        codeJson.addProperty("member_code", tmUser.getMember_code());
        codeJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(PcBindingThirdAccoutActivity.this).getSiteCode());

        // Each request gets a new TMEncryptBean header, which is passed to the model singleton
        // lookup.
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, encryptBean.getEncryptHeader());
        tMUserAjaxModel.bindOtherLoginInfo(codeJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    // On 200 the profile is reloaded before the reward dialog, which uses the
                    // point saved when the switch was toggled. On 501 the stored user is cleared,
                    // listeners are told through ModifyMemberSuccessEvent, and UserCenterActivity
                    // is opened. Any other code shows the reply's "msg" as a string, and
                    // refreshMessage turns the switch back off.
                    if (200 == code) {
                        getMemberInfoCommon();
                        if (point > 0) {
                            showRewardDialog(DIALOG_GIFT_PICTURE, point, "绑定成功", null);
                        }
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        refreshMessage();
                    }
                } else {
                    // A body that does not parse to an object, or that lacks "code", is treated as
                    // a network error.
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    refreshMessage();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                refreshMessage();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Sends a bind request shaped like the one in thirdTMLoginUtilCancel, but with a fixed uid,
     * nickname, picture and sex, and the given type. Non-200 replies only show a toast; nothing
     * here calls refreshMessage, and no reward dialog is shown.
     */
    private void thirdTMLoginUtilCancel1(int type) {

        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("uid", "4131654545");
        codeJson.addProperty("type", type);
        codeJson.addProperty("member_nickname", "测试昵称");
        codeJson.addProperty("head_pic", "http://www.sample-site.example/public/images/logo.png");
        codeJson.addProperty("sex", 1);
        codeJson.addProperty("member_code", tmUser.getMember_code());
        codeJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(PcBindingThirdAccoutActivity.this).getSiteCode());
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.bindOtherLoginInfo(codeJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        getMemberInfoCommon();
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the member by member_code and, on 200 with a data object, replaces the saved user.
     * The success paths of both binding and unbinding end here, so this is where the switches
     * reach their new state.
     */
    public void getMemberInfoCommon() {

        // 实例化
        TMEncryptBean tmEncryptBean = new TMEncryptBean();

        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.getMemberInfoNew(tmUser.getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {

                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        if (thirdLoginAll.has("data")) {
                            JsonObject dataObj = thirdLoginAll.getAsJsonObject("data");
                            if (null != dataObj) {
                                // create_time is removed before Gson maps data to TMUser, and the
                                // local token and create_time are copied onto the new user. The
                                // saved record therefore keeps those two values from before the
                                // refresh.
                                dataObj.remove("create_time");
                                TMUser tMUserInner = gson.fromJson(dataObj.toString(), TMUser.class);
                                String token = tmUser.getToken();
                                tMUserInner.setToken(token);
                                int create_time = tmUser.getCreate_time();
                                tMUserInner.setCreate_time(create_time);
                                // 保存
                                TMSharedPUtil.saveTMUser(PcBindingThirdAccoutActivity.this, tMUserInner);
                                EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                Toast.makeText(PcBindingThirdAccoutActivity.this, "成功", Toast.LENGTH_LONG).show();
                                // Order matters here: tmUser is reloaded and MemberInfo updated
                                // before refreshMessage, because refreshMessage reads the bound
                                // ids from tmUser and showMemberInfo reads names, edit times and
                                // the point config from MemberInfo.
                                tmUser = TMSharedPUtil.getTMUser(PcBindingThirdAccoutActivity.this);
                                MemberInfo.getInstance().parsingMessage(dataObj);
                                refreshMessage();
                            }
                        }

                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        refreshMessage();
                    }
                } else {
                    // Unreadable replies, network errors and cancellation here leave the switches
                    // as they are, with no redraw.
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlinks the platform with the given type code for the current member and site. On 200 it
     * reloads the profile, which turns the switch off through refreshMessage. On other codes,
     * unreadable replies or errors, refreshMessage restores the still-bound switch.
     */
    public void cancelBindInfo(int type) {

        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        JsonObject codeJson = new JsonObject();
        codeJson.addProperty("type", type);
        codeJson.addProperty("member_code", tmUser.getMember_code());
        codeJson.addProperty("site_code", TMSharedPUtil.getTMBaseConfig(PcBindingThirdAccoutActivity.this).getSiteCode());

        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(this, tmEncryptBean.getEncryptHeader());
        tMUserAjaxModel.cancelBindInfo(codeJson.toString(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject thirdLoginAll = gson.fromJson(response, JsonObject.class);
                if (thirdLoginAll != null && thirdLoginAll.has("code")) {
                    int code = thirdLoginAll.get("code").getAsInt();
                    if (200 == code) {
                        getMemberInfoCommon();
                    } else if (501 == code) {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcBindingThirdAccoutActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        startActivity(new Intent(PcBindingThirdAccoutActivity.this, UserCenterActivity.class));
                    } else {
                        Toast.makeText(PcBindingThirdAccoutActivity.this, thirdLoginAll.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                        refreshMessage();
                    }
                } else {
                    Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                    refreshMessage();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                refreshMessage();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Toast.makeText(PcBindingThirdAccoutActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Tints the three switches with the theme colour. The switch fields must already be assigned,
     * since setSwitchColor reads their thumb and track drawables.
     */
    @Override
    protected void initTheme() {
        super.initTheme();

        RelativeLayout baseHeaderRL = (RelativeLayout) findViewById(R.id.base_header_rl);

        setSwitchColor(weibo_switch);
        setSwitchColor(qq_switch);
        setSwitchColor(wechat_switch);
    }

    /**
     * The thumb uses themeColor when checked and a fixed colour otherwise, and the track uses an
     * alpha-adjusted variant of themeColor when checked.
     */
    private void setSwitchColor(SwitchCompat switchCompat) {
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{},
                        },
                        new int[]{
                                themeColor,
                                0xfff1f1f1,
                        }
                )
        );
        // shift the alpha byte by 0x4D to get a translucent track color
        int transparentThemeColor = themeColor;
        // The comparison is on a signed int, so any colour with alpha 0x80 or above is negative
        // and takes the add branch, where the alpha byte wraps. Example: 0xFF3366CC plus
        // 0x4D000000 gives 0x4C3366CC, while 0x7F123456 takes the subtract branch and gives
        // 0x32123456.
        if (transparentThemeColor > 0x4D000000) {
            transparentThemeColor = transparentThemeColor - 0x4D000000;
        } else {
            transparentThemeColor = transparentThemeColor + 0x4D000000;
        }
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{},
                        },
                        new int[]{
                                transparentThemeColor,
                                0x4d2f2f2f,
                        }
                )
        );
    }
}
