/*
 * Draws the second user center style. As in the first style, the first header entry supplies a
 * background image and a four-column child grid, and the other entries fill a vertical list. Here
 * the header also sets an optional title and the personal data button's text. The showMemberInfo
 * override adds a callback that shows the personal data button and the collection/history row only
 * for a logged-in user, then passes collectionTv and historyTv to requestCollectionAndHistory.
 * Every refresh path calls the three-argument showMemberInfo, so all of them pass through that
 * override: showView, the visibility change and ModifyMemberSuccessEvent.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coorchice.library.SuperTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;
import com.pelnelix.ventures.usercenter.view.adapter.NewFunctionAdapter;
import com.pelnelix.ventures.usercenter.view.adapter.NewFunctionChildAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterStyle2Fragment extends UserCenterStyleBaseFragment {

    private ImageView ucBackgroundIv;
    private RecyclerView functionRv;
    private RecyclerView headerFunctionRv;
    private SuperTextView personalDataBtn;
    private TextView signTv;
    private TextView loginBtn;
    private ImageView avatarIv;
    /**
     * Shown or hidden as a whole by login state; collectionLl and historyLl are the clickable
     * parts, and collectionTv and historyTv receive the requested values.
     */
    private LinearLayout collectionHistoryLl;
    private TextView headerTitleTv;
    private LinearLayout collectionLl;
    private LinearLayout historyLl;
    private TextView collectionTv;
    private TextView historyTv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_style_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so a recreated view does not register the
        // same subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().register(this);
        initView(view);
        // Only loginBtn and avatarIv skip the login check; clicks on personal data, collection and
        // history send a logged-out user to login first.
        setListener(loginBtn, false);
        setListener(avatarIv, false);
        setListener(personalDataBtn);
        setListener(collectionLl);
        setListener(historyLl);
        // Runs after the views and listeners are bound, so showView sees initialised fields if the
        // base class calls it here.
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    void showView() {
        if (!headerNewFunctionBeans.isEmpty()) {
            NewFunctionBean newFunctionBean = headerNewFunctionBeans.get(0);
            // A null or empty title hides the header title view instead of leaving a blank line.
            if (TextUtils.isEmpty(newFunctionBean.getTitle())) {
                headerTitleTv.setVisibility(View.GONE);
            } else {
                headerTitleTv.setVisibility(View.VISIBLE);
                headerTitleTv.setText(newFunctionBean.getTitle());
            }
            // The button text is replaced only by a non-empty desc_text; otherwise the button
            // keeps its current text.
            if (newFunctionBean.getType().equals("header") && !TextUtils.isEmpty(newFunctionBean.getDesc_text())) {
                personalDataBtn.setText(newFunctionBean.getDesc_text());
            }
            // Using one drawable as both placeholder and error image leaves the default background
            // when the URL is missing or fails to load.
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.bg_user_center_style_2).placeholder(R.drawable.bg_user_center_style_2);
            Glide.with(Objects.requireNonNull(getContext())).load(UrlUtil.formatUrl(newFunctionBean.getImg_src())).apply(requestOptions).into(ucBackgroundIv);

            NewFunctionChildAdapter headerFunctionChildAdapter = new NewFunctionChildAdapter(getContext(), this, newFunctionBean.getData(), 21);
            headerFunctionRv.setLayoutManager(new GridLayoutManager(getContext(),4));
            headerFunctionRv.setNestedScrollingEnabled(false);
            headerFunctionRv.setAdapter(headerFunctionChildAdapter);
        }
        NewFunctionAdapter newFunctionAdapter = new NewFunctionAdapter(getContext(), this, otherNewFunctionBeans, 1);
        functionRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        functionRv.setNestedScrollingEnabled(false);
        functionRv.setAdapter(newFunctionAdapter);

        showMemberInfo(signTv, loginBtn, avatarIv);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Guarded so that no view field is touched before the activity is created.
        if (isVisibleToUser && isActivityCreated) {
            showMemberInfo(signTv, loginBtn, avatarIv);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it updates views, and it goes through the showMemberInfo
     * override below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMemberInfo(ModifyMemberSuccessEvent event) {
        showMemberInfo(signTv, loginBtn, avatarIv);
    }


    private void initView(View view) {
        ucBackgroundIv = view.findViewById(R.id.uc_background_iv);
        functionRv =  view.findViewById(R.id.function_rv);
        headerFunctionRv =  view.findViewById(R.id.header_function_rv);
        headerTitleTv =  view.findViewById(R.id.header_title_tv);
        collectionLl = view.findViewById(R.id.collection_ll);
        historyLl = view.findViewById(R.id.history_ll);
        collectionTv = view.findViewById(R.id.collection_tv);
        historyTv = view.findViewById(R.id.history_tv);
        collectionHistoryLl = view.findViewById(R.id.collection_history_ll);
        personalDataBtn =  view.findViewById(R.id.personal_data_btn);
        signTv = view.findViewById(R.id.sign_tv);
        loginBtn = view.findViewById(R.id.login_btn);
        avatarIv =view.findViewById(R.id.avatar_iv);
    }

    private void setListener(View view) {
        setListener(view,true);
    }

    @SuppressLint("CheckResult")
    private void setListener(View view, boolean needLogin) {
        // Clicks on the same view within one second of a handled click are dropped; for example,
        // clicks at 0 ms and 700 ms run the handler once.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            if (needLogin && !isLogin()) {
                login();
            } else {
                if (view.getId() == R.id.login_btn) {
                    if (isLogin()){
                        personalData();
                    }else{
                        login();
                    }
                } else if (view.getId() == R.id.avatar_iv) {
                    if (isLogin()){
                        personalData();
                    }else{
                        login();
                    }
                } else if (view.getId() == R.id.personal_data_btn) {
                    // Calls personalData without checking login again, because with needLogin=true
                    // a logged-out user has already been sent to login.
                    personalData();
                }else if (view.getId() == R.id.collection_ll){
                    goToUserCollectionActivity();
                }else if (view.getId() == R.id.history_ll){
                    goToPcUserHistoryActivity();
                }

            }
        });
    }


    @Override
    protected void showMemberInfo(TextView signTv, TextView loginBtn, ImageView avatarIv) {
        // Delegates to the base four-argument overload, with a callback that applies this style's
        // login-dependent views.
        super.showMemberInfo(signTv, loginBtn, avatarIv, () -> {
            if (isLogin()) {
                personalDataBtn.setVisibility(View.VISIBLE);
                collectionHistoryLl.setVisibility(View.VISIBLE);
                // Values are requested only for a logged-in user and written into collectionTv and
                // historyTv.
                requestCollectionAndHistory(collectionTv,historyTv);
            } else {
                personalDataBtn.setVisibility(View.GONE);
                collectionHistoryLl.setVisibility(View.GONE);
                // On logout the avatar is reset to the default drawable, so an image from a
                // previous login does not remain.
                avatarIv.setImageResource(R.drawable.ic_user_center_default_avatar_style_1);
            }
        });
    }
}
