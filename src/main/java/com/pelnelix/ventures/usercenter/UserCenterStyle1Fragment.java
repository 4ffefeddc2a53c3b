/*
 * Draws the first user center style from the inherited entry lists: the first header entry
 * supplies the background image and a four-column grid of its child items, and the other entries
 * fill a vertical list. The inherited showMemberInfo fills the sign line, login button and avatar.
 * It runs from showView, when the fragment becomes visible, and on each ModifyMemberSuccessEvent.
 * Clicks are throttled and routed to login, personal data or the sign-in screen, depending on the
 * view and the login state.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

public class UserCenterStyle1Fragment extends UserCenterStyleBaseFragment {

    private ImageView ucBackgroundIv;
    private RecyclerView functionRv;
    private RecyclerView headerFunctionRv;
    private TextView signTv;
    private TextView loginBtn;
    private ImageView avatarIv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_style_1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registers here and unregisters in onDestroyView, so each view lifetime registers exactly
        // once; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        initView(view);
        // The login button and avatar pass needLogin=false because their handler branches on login
        // state itself; the sign button is registered as needing login.
        setListener(loginBtn, false);
        setListener(avatarIv, false);
        setListener(view.findViewById(R.id.sign_btn));
        // Views and listeners are bound before the super call, so the fields showView reads are
        // already set when the base class's onViewCreated runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    void showView() {
        // Only the first header entry is used. With none, no background is loaded and no header
        // grid is built, but the other entries and the member info are still shown.
        if (!headerNewFunctionBeans.isEmpty()) {
            NewFunctionBean newFunctionBean = headerNewFunctionBeans.get(0);
            // The same drawable serves as placeholder and error image, so a missing or failing URL
            // leaves the default background in place.
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.bg_user_center_style_1).placeholder(R.drawable.bg_user_center_style_1);
            // requireNonNull throws if the fragment has no context, that is, when it is detached.
            Glide.with(Objects.requireNonNull(getContext())).load(UrlUtil.formatUrl(newFunctionBean.getImg_src())).apply(requestOptions).into(ucBackgroundIv);
            NewFunctionChildAdapter headerFunctionChildAdapter = new NewFunctionChildAdapter(getContext(), this, newFunctionBean.getData(),21);
            headerFunctionRv.setLayoutManager(new GridLayoutManager(getContext(),4));
            headerFunctionRv.setNestedScrollingEnabled(false);
            headerFunctionRv.setAdapter(headerFunctionChildAdapter);
        }

        NewFunctionAdapter newFunctionAdapter = new NewFunctionAdapter(getContext(), this, otherNewFunctionBeans,1);
        functionRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        functionRv.setNestedScrollingEnabled(false);
        functionRv.setAdapter(newFunctionAdapter);

        showMemberInfo(signTv,loginBtn,avatarIv);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipping calls that arrive before the activity is created avoids touching view fields
        // that may still be null.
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
     * Delivered on the main thread whatever thread posts the event, because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMemberInfo(ModifyMemberSuccessEvent event) {
        showMemberInfo(signTv, loginBtn, avatarIv);
    }

    private void initView(View view) {
        ucBackgroundIv = view.findViewById(R.id.uc_background_iv);
        functionRv =  view.findViewById(R.id.function_rv);
        headerFunctionRv =  view.findViewById(R.id.header_function_rv);
        signTv = view.findViewById(R.id.sign_tv);
        loginBtn = view.findViewById(R.id.login_btn);
        avatarIv = view.findViewById(R.id.avatar_iv);
    }
    private void setListener(View view) {
        setListener(view,true);
    }
    @SuppressLint("CheckResult")
    private void setListener(View view,boolean needLogin) {
        // throttleFirst passes the first click and drops the rest within one second: clicks at 0
        // ms, 400 ms and 1200 ms run the handler at 0 and 1200 ms. The returned Disposable is
        // discarded, hence the CheckResult suppression.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // Views registered with needLogin=true send a logged-out user to login before any
            // per-view action.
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
                } else if (view.getId() == R.id.sign_btn) {
                    // Reachable only when logged in, because the sign button is registered with
                    // needLogin=true.
                    startActivity(new Intent(getActivity(), MemberSignInActivity.class));
                }
            }
        });
    }

}
