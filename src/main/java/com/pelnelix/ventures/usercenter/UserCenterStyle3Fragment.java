/*
 * Builds one style of the user-center screen by inflating its layout and filling it once the base
 * class has split the function list and fetched configuration. The first header item supplies the
 * title, the background image and a four-column grid of entries, and the other items fill a
 * vertical list. Five clickable views share one throttled handler that routes to login, personal
 * data, sign-in, collection or history. Member details are redrawn when the view is filled, when
 * the fragment becomes visible after its activity exists, and on each ModifyMemberSuccessEvent.
 * The fragment registers with EventBus while its view exists.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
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

public class UserCenterStyle3Fragment extends UserCenterStyleBaseFragment {


    /**
     * View fields are null until initView runs inside onViewCreated.
     */
    private ImageView ucBackgroundIv;
    private RecyclerView functionRv;
    private RecyclerView headerFunctionRv;
    private TextView headerTitleTv;
    private TextView pointsTv;
    private LinearLayout collectionHistoryLl;
    private LinearLayout collectionLl;
    private LinearLayout historyLl;
    private TextView collectionTv;
    private TextView historyTv;
    private TextView signTv;
    private TextView loginBtn;
    private ImageView avatarIv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_style_3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Views are bound and listeners attached before super.onViewCreated, because that call
        // starts the config request whose callback calls showView, which reads these fields.
        initView(view);
        // The login button and avatar pass false because the handler itself picks between personal
        // data and login for them.
        setListener(loginBtn, false);
        setListener(avatarIv, false);
        setListener(view.findViewById(R.id.sign_btn), true);
        setListener(collectionLl, true);
        setListener(historyLl, true);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    void showView() {
        // Only the first header item is used; with no header items the header area keeps its
        // layout defaults and only the lower list is filled.
        if (!headerNewFunctionBeans.isEmpty()) {
            NewFunctionBean header = headerNewFunctionBeans.get(0);
            // A null or empty title hides the view rather than showing blank space.
            if (TextUtils.isEmpty(header.getTitle())) {
                headerTitleTv.setVisibility(View.GONE);
            } else {
                headerTitleTv.setVisibility(View.VISIBLE);
                headerTitleTv.setText(header.getTitle());
            }
            // The same drawable serves as placeholder and as error image, so a failed or empty
            // image URL still shows a background.
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.bg_user_center_style_3)
                    .placeholder(R.drawable.bg_user_center_style_3);
            // showView can run from an asynchronous config callback, and requireNonNull throws if
            // the fragment has no context by then.
            Glide.with(Objects.requireNonNull(getContext()))
                    .load(UrlUtil.formatUrl(header.getImg_src()))
                    .apply(requestOptions)
                    .into(ucBackgroundIv);
            NewFunctionChildAdapter headerFunctionChildAdapter = new NewFunctionChildAdapter(getContext(), this, header.getData(), 21);
            // Header entries are laid out four per row; six entries give one row of four and one
            // of two.
            headerFunctionRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            // Turning off nested scrolling keeps this list from taking part in nested scrolling
            // with its parent.
            headerFunctionRv.setNestedScrollingEnabled(false);
            headerFunctionRv.setAdapter(headerFunctionChildAdapter);
        }
        NewFunctionAdapter functionAdapter = new NewFunctionAdapter(getContext(), this, otherNewFunctionBeans, 1);
        functionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        functionRv.setNestedScrollingEnabled(false);
        functionRv.setAdapter(functionAdapter);
        // Member details are filled after both lists so the sign text, name and avatar match the
        // current stored user.
        showMemberInfo(signTv, loginBtn, avatarIv);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isActivityCreated is set in the base onActivityCreated, which runs after onViewCreated
        // has bound the fields, so the guard keeps an early visibility hint from reaching unbound
        // views.
        if (isVisibleToUser && isActivityCreated) {
            showMemberInfo(signTv, loginBtn, avatarIv);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register call in onViewCreated, so a recreated view
        // registers again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The base class posts ModifyMemberSuccessEvent after clearing the stored user, and delivery
     * on the main thread lets the redraw touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMemberInfo(ModifyMemberSuccessEvent event) {
        showMemberInfo(signTv, loginBtn, avatarIv);
    }

    private void initView(View view) {
        ucBackgroundIv = view.findViewById(R.id.uc_background_iv);
        functionRv = view.findViewById(R.id.function_rv);
        headerFunctionRv = view.findViewById(R.id.header_function_rv);
        headerTitleTv = view.findViewById(R.id.header_title_tv);
        pointsTv = view.findViewById(R.id.points_tv);
        collectionHistoryLl = view.findViewById(R.id.collection_history_ll);
        collectionLl = view.findViewById(R.id.collection_ll);
        historyLl = view.findViewById(R.id.history_ll);
        collectionTv = view.findViewById(R.id.collection_tv);
        historyTv = view.findViewById(R.id.history_tv);
        signTv = view.findViewById(R.id.sign_tv);
        loginBtn = view.findViewById(R.id.login_btn);
        avatarIv = view.findViewById(R.id.avatar_iv);
    }

    @SuppressLint("CheckResult")
    private void setListener(View view, boolean isNeedLogin) {
        // throttleFirst passes the first click and drops the rest for one second; taps at 0 ms,
        // 400 ms and 1200 ms run the handler for the first and third.
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // For sign-in, collection and history a logged-out tap opens login and stops
                    // there.
                    if (isNeedLogin && !this.isLogin()) {
                        this.login();
                        return;
                    }
                    // One lambda serves all five views, so the action is chosen by the clicked
                    // view's id.
                    if (view.getId() == R.id.login_btn || view.getId() == R.id.avatar_iv) {
                        if (isLogin()) {
                            this.personalData();
                        } else {
                            this.login();
                        }
                    } else if (view.getId() == R.id.sign_btn) {
                        startActivity(new Intent(getActivity(), MemberSignInActivity.class));
                    } else if (view.getId() == R.id.collection_ll) {
                        this.goToUserCollectionActivity();
                    } else if (view.getId() == R.id.history_ll) {
                        this.goToPcUserHistoryActivity();
                    }
                });
    }

    @Override
    protected void showMemberInfo(TextView signTv, TextView loginBtn, ImageView avatarIv) {
        // The callback runs after the base class has parsed the member-info response into
        // MemberInfo, so the points shown are current. If that response had code 501 the stored
        // user is already cleared, isLogin returns false, and the rows are hidden.
        super.showMemberInfo(signTv, loginBtn, avatarIv, () -> {
            if (isLogin()) {
                collectionHistoryLl.setVisibility(View.VISIBLE);
                pointsTv.setVisibility(View.VISIBLE);
                pointsTv.setText(String.valueOf(MemberInfo.getInstance().getPoint()));
                requestCollectionAndHistory(collectionTv, historyTv);
            } else {
                collectionHistoryLl.setVisibility(View.GONE);
                pointsTv.setVisibility(View.GONE);
            }
        });
    }
}
