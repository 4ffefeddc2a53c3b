/*
 * Holds the shared logic behind user-center style fragments: splitting the function list, reading
 * server configuration, and showing and refreshing the logged-in member. onViewCreated splits the
 * argument list into header and other items and requests configuration; the config response sets
 * feature flags and then calls the subclass's showView, which also runs on a config error.
 * showMemberInfo reads the stored user, loads the avatar and starts sign-in and member-info
 * requests. parsingMessageData updates the MemberInfo singleton and may clear the stored user,
 * announcing it with ModifyMemberSuccessEvent. The config flags feed the extras of personalData
 * and the phone-binding check.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.event.RefreshPushStateEvent;
import com.pelnelix.ventures.usercenter.server.TMLoginedUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.LoginStateUtil;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class UserCenterStyleBaseFragment extends TMFragment {

    protected static final String TAG = UserCenterStyleBaseFragment.class.getSimpleName();
    /**
     * Becomes true in onActivityCreated; subclasses read it to know their views are bound.
     */
    protected boolean isActivityCreated = false;
    /**
     * The config flags start at these defaults and getConfig only moves each one away from its
     * default, never back, so a key missing from the response leaves the default in place.
     */
    protected boolean cantEditInformation = false;
    protected boolean showChannel = false;
    protected boolean use_newinvite_acinfo = false;
    protected boolean useInvite = true;
    protected boolean appBindMobile = false;
    private String inviteTitle = "";
    /**
     * Set by parsingMessageData from the member's mobile field and read by checkNeedBindPhone.
     */
    protected boolean noPhone;
    boolean is_bind_phine = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    protected List<NewFunctionBean> newFunctionBeans;
    protected List<NewFunctionBean> headerNewFunctionBeans;
    protected List<NewFunctionBean> otherNewFunctionBeans;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are created fresh each time a view is created, so a recreated view does not
        // keep items from an earlier one.
        newFunctionBeans = new ArrayList<>();
        headerNewFunctionBeans = new ArrayList<>();
        otherNewFunctionBeans = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            newFunctionBeans.clear();
            otherNewFunctionBeans.clear();
            // The function list comes from the arguments as a Serializable and is cast unchecked;
            // a null list leaves all three lists empty.
            List<NewFunctionBean> functionList = (List<NewFunctionBean>) bundle.getSerializable(TMUCConstant.BundleParam.USER_CENTER_FUNCTION_LIST);
            if (functionList != null) {
                newFunctionBeans.addAll(functionList);
                for (NewFunctionBean function : newFunctionBeans) {
                    // The type comparison is exact and case-sensitive, and an item with a null
                    // type goes to the other list.
                    if ("header".equals(function.getType())) {
                        headerNewFunctionBeans.add(function);
                    } else {
                        otherNewFunctionBeans.add(function);
                    }
                }
            }
            // getConfig runs only when arguments are present, and its callback is the path that
            // calls showView here, so without arguments showView is not called from this method.
            getConfig();
        }
    }



    /**
     * Logged in means a user is stored and that user's member code is non-empty.
     */
    protected boolean isLogin() {
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        return tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code());
    }

    protected void goToPcUserHistoryActivity() {
        startActivity(new Intent(getActivity(), PcUserHistoryActivity.class));
    }

    protected void goToUserCollectionActivity() {
        startActivity(new Intent(getActivity(), UserCollectionActivity.class));
    }

    protected void login() {

        startActivity(new Intent(getActivity(), LoginByValidateCodeActivity.class));
    }

    protected void personalData() {
        Intent intent = new Intent(getActivity(),PersonalDataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("editInformation",cantEditInformation);
        bundle.putBoolean("showChannel",showChannel);
        // The new-invite extra is true only when both flags allow it; use_newinvite_acinfo "1"
        // with useInvite "0" gives false.
        bundle.putBoolean("showNewInvite",use_newinvite_acinfo&& useInvite);
        bundle.putString("inviteTitle",inviteTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void requestCollectionAndHistory(TextView collectionTv, TextView historyTv) {
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (tmUser != null) {
            TMEncryptBean tmEncryptBean = new TMEncryptBean();
            TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
            // The response needs "code" and "data", and "data" needs both counts, or the TextViews
            // keep their previous text; the value of "code" is not checked.
            tMUserAjaxModel.getStarAndFoot(tmUser.getMember_code(), new RxStringCallback() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    JsonObject message = gson.fromJson(response, JsonObject.class);
                    if (message != null && message.has("code") && message.has("data")) {
                        JsonObject data = message.get("data").getAsJsonObject();
                        if (data.has("starNum") && data.has("footprintNum")) {
                            collectionTv.setText(data.get("starNum").getAsString());
                            historyTv.setText(data.get("footprintNum").getAsString());
                        }
                    }
                }

                // Errors and cancels leave the counts unchanged.
                @Override
                public void onError(Object tag, Throwable e) {

                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

    /**
     * Callers pass only messages that contain "code".
     */
    protected void parsingMessageData(JsonObject message) {
        int code = message.get("code").getAsInt();
        if (200 == code) {
            if (message.has("data")) {
                JsonObject dataObj = message.getAsJsonObject("data");
                // The data object is handed to the MemberInfo singleton before the null check, and
                // subclasses read points and other fields from that singleton afterwards.
                MemberInfo.getInstance().parsingMessage(dataObj);
                if (dataObj != null) {
                    // A JSON null or an empty string both count as no phone, which then triggers
                    // the binding check.
                    if (dataObj.get("mobile").isJsonNull() || TextUtils.isEmpty(dataObj.get("mobile").getAsString())) {
                        noPhone = true;
                        checkNeedBindPhone();
                    }else {
                        noPhone = false;
                    }
                }

            // MemberPointChangeEvent is posted only when the response had a data object.
            EventBus.getDefault().post(new MemberPointChangeEvent());
            }
        } else if (501 == code) {
            // Code 501 clears the stored user and posts ModifyMemberSuccessEvent so subscribed
            // screens redraw as logged out.
            Toast.makeText(getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
            TMSharedPUtil.clearTMUser(Objects.requireNonNull(getActivity()));
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        } else {
            // For any other code the server's "msg" text is shown.
            Toast.makeText(getActivity(), message.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This check is called both after the config loop and after member info is parsed, so
     * whichever response arrives last sees the other's flag. Logout happens only when all four
     * hold: no phone, is_bind_phine still true, appBindMobile set, and the login state is NO.
     */
    private void checkNeedBindPhone() {
        if (noPhone && is_bind_phine && appBindMobile && (LoginStateUtil.getInstance().getCurrentState() == LoginStateUtil.IS_LOGIN_STATE.NO)) {
            logout();
        }
    }

    /**
     * Logging out clears the stored user and posts ModifyMemberSuccessEvent, the same event the
     * 501 path uses.
     */
    private void logout() {
        TMSharedPUtil.clearTMUser(getActivity());
        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
    }

    protected void requestMemberPointSign(TextView signTv) {
        TMEncryptBean tmEncryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
        // The member code is read straight from the stored user, so this method relies on being
        // called only when a user exists, as showMemberInfo does.
        tMUserAjaxModel.getMemberPointSign(TMSharedPUtil.getTMUser(getActivity()).getMember_code(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                if (loginMessage != null && loginMessage.has("code")) {
                    int code = loginMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (loginMessage.has("data")) {
                            JsonObject dataObj = loginMessage.getAsJsonObject("data");
                            // Sign data is stored in the MemberPointSign singleton before
                            // refreshSignIn reads it back from there.
                            MemberPointSign.getMemberPointSign().setMessage(dataObj);
                            refreshSignIn(signTv);
                        }
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshSignIn(TextView signTv) {
        // The text is picked from isTodayIsSign; in the other branch it is built around
        // getSignNum().
        MemberPointSign memberPointSign = MemberPointSign.getMemberPointSign();
        if (memberPointSign.isTodayIsSign()) {
            signTv.setText("今天还没签到哦");
        } else {
            signTv.setText("已连续签到" + memberPointSign.getSignNum() + "天");
        }
    }

    /**
     * Called from the config callback on success and on error, from refreshPushStateEvent, and
     * from onActivityResult.
     */
    abstract void showView();

    protected void showMemberInfo(TextView signTv, TextView loginBtn, ImageView avatarIv) {
        // Passing no listener means nothing extra runs after member info is parsed.
        showMemberInfo(signTv, loginBtn, avatarIv, null);
    }

    protected void showMemberInfo(TextView signTv, TextView loginBtn, ImageView avatarIv, RefreshUserListener refreshUserListener) {
        TMUser tmUser = TMSharedPUtil.getTMUser(Objects.requireNonNull(getActivity()));
        // The sign text is hidden first and shown again only for a logged-in user, so a logged-out
        // redraw hides it.
        signTv.setVisibility(View.GONE);

        if (tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code())) {
            signTv.setVisibility(View.VISIBLE);
            // The nickname is shown when non-empty, otherwise the member name.
            loginBtn.setText(
                    TextUtils.isEmpty(tmUser.getMember_nickname()) ?
                            tmUser.getMember_name() :
                            tmUser.getMember_nickname());

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_user_center_default_avatar_style_1)
                    .error(R.drawable.ic_user_center_default_avatar_style_1);
            Glide.with(getActivity())
                    .load(UrlUtil.formatUrl(tmUser.getHead_pic()))
                    .apply(requestOptions)
                    .into(avatarIv);
            //获取会员签到信息
            requestMemberPointSign(signTv);
            // The sign-in request and the member-info request are started one after the other
            // without waiting, so their callbacks can arrive in either order.
            TMEncryptBean tmEncryptBean = new TMEncryptBean();
            TMLoginedUserAjaxModel tMUserAjaxModel = TMLoginedUserAjaxModelImpl.getInstance(getActivity(), tmEncryptBean.getEncryptHeader());
            tMUserAjaxModel.getMemberInfoNew(tmUser.getMember_code(), new RxStringCallback() {
                @Override
                public void onNext(Object tag, String response) {
                    Log.d(TAG, "onNext: " + response);
                    Gson gson = new Gson();
                    JsonObject loginMessage = gson.fromJson(response, JsonObject.class);
                    if (loginMessage != null && loginMessage.has("code")) {
                        // The listener runs only after parsingMessageData, so it sees updated
                        // MemberInfo and any user cleared by a 501.
                        parsingMessageData(loginMessage);
                        if (refreshUserListener != null) {
                            refreshUserListener.refreshCallback();
                        }
                    } else {
                        // A response that cannot be parsed or has no "code" shows a network error
                        // toast and skips the listener.
                        Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Object tag, Throwable e) {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        } else {
            // A logged-out user gets the default avatar and fixed login text, and no request is
            // made.
            avatarIv.setImageResource(R.drawable.ic_user_center_default_avatar_style_1);
            loginBtn.setText("注册/登录");
        }
    }

    /**
     * Expects a response shaped as code 200 with data.data, an array of key/value objects. Each
     * showView call from here comes after the flags are set, whether the array was read or
     * missing.
     */
    private void getConfig(){

        TMUserAjaxModel tMUserAjaxModel = TMUserAjaxModelImpl.getInstance(getActivity());
        tMUserAjaxModel.getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {

                Log.d(TAG, "getConfigs: " + response);
                Gson gson = new Gson();
                JsonObject configMessage = gson.fromJson(response, JsonObject.class);
                if (configMessage != null && configMessage.has("code")) {
                    int code = configMessage.get("code").getAsInt();
                    if (200 == code) {
                        if (configMessage.has("data")){
                            JsonObject data = configMessage.getAsJsonObject("data");
                            if(data.has("data")){
                                JsonArray dataList = data.getAsJsonArray("data");
                                if(dataList != null && dataList.size()>0){
                                    for(int i =0 ;i<dataList.size();i++ ){
                                        // For editInformation, only the value "0" sets the flag;
                                        // for example {key: "editInformation", value: "0"} makes
                                        // cantEditInformation true.
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0") ){
                                            cantEditInformation = true;
                                        }
                                        // The useoldinvite key with value "1" turns on
                                        // showChannel.
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("useoldinvite") && !TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString()) && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                            showChannel = true;
                                        }
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("useInvite") && !TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString()) && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0")){
                                            useInvite = false;
                                        }
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("use_newinvite_acinfo") && !TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString()) && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1")){
                                            use_newinvite_acinfo = true;
                                        }
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("1") ){
                                            appBindMobile = true;
                                        }
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("is_bind_phine") && dataList.get(i).getAsJsonObject().get("value").getAsString().equals("0") ){
                                            is_bind_phine = false;
                                        }
                                        // A non-empty inviteTitle value is copied, so with
                                        // duplicate entries the last one wins, while the boolean
                                        // flags stay set once set.
                                        if(dataList.get(i).getAsJsonObject().get("key").getAsString().equals("inviteTitle") && !TextUtils.isEmpty(dataList.get(i).getAsJsonObject().get("value").getAsString())){
                                            inviteTitle = dataList.get(i).getAsJsonObject().get("value").getAsString();
                                        }
                                    }
                                    // This runs once after all entries are read, so the order of
                                    // the entries does not matter.
                                    checkNeedBindPhone();
                                }
                            }
                        }
                        // The view is shown on code 200 even when data or its array is missing,
                        // with the flags left as they were.
                        showView();
                    } else {

                        // A non-200 code or an unparsable response reuses the error path, which
                        // still calls showView.
                        onError(null,null);
                    }
                }else {
                    onError(null,null);
                }

            }

            @Override
            public void onError(Object tag, Throwable e) {
                showView();
            }

            // A cancelled config request leaves showView uncalled.
            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPushStateEvent(RefreshPushStateEvent refreshPushStateEvent) {
        TMLog.i(TAG, "refreshPushStateEvent: ");
        showView();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 291 triggers a redraw; other results are left to the superclass.
        if(requestCode == 291){
            showView();
        }
    }
    /**
     * Lets a subclass run extra UI updates once member info has been parsed.
     */
    public interface RefreshUserListener {
        void refreshCallback();
    }
}
