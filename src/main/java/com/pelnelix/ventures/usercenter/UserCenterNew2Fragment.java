/*
 * Hosts the user center page. Each time its view is created it fetches the member page
 * configuration, decodes a JSON list of function entries stored as a string inside that response,
 * and swaps a style fragment picked from the header entries into the fl_user_center_style
 * container. An empty or failed response, a missing value, or no recognised header style swaps in
 * the default fragment instead, which receives the back-button flag. When the page becomes visible
 * after its activity exists, it posts a ModifyMemberSuccessEvent so the subscribed style fragments
 * redraw the member info.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.TMUserAjaxModel;
import com.pelnelix.ventures.usercenter.server.bean.MemberPageOneBean;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserCenterNew2Fragment extends TMFragment {

    public static final int REQUEST_NOTICE_CODE = 291;
    private TextView backTv;
    private boolean showBackButton;
    /**
     * Set only in onActivityCreated, and read by setUserVisibleHint, which can be called before
     * the fragment is attached.
     */
    private boolean isActivityCreated = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posts only once the activity exists. The event carries getMemberNewMessage=true and
        // reaches every registered subscriber, such as the style fragments' refreshMemberInfo.
        if (isActivityCreated) {
            if (isVisibleToUser) {
                ModifyMemberSuccessEvent event = new ModifyMemberSuccessEvent();
                event.setGetMemberNewMessage(true);
                EventBus.getDefault().post(event);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_style, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every view creation so that a recreated view without arguments does not keep an
        // earlier true value; loadDefaultUserCenter later forwards this value.
        showBackButton = false;
        backTv = view.findViewById(R.id.back_tv);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showBackButton = bundle.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON);
            if (showBackButton) {
                backTv.setVisibility(View.VISIBLE);
                // Back finishes the hosting activity rather than popping a fragment.
                backTv.setOnClickListener(v -> getActivity().finish());
            }
        }
        // Runs on every view creation, so a recreated view fetches the configuration again and
        // replaces the child fragment.
        getMemberPageOne();

    }

    private void getMemberPageOne() {
        TMUserAjaxModel tmAppAjaxModel = TMUserAjaxModelImpl.getInstance(getContext());
        tmAppAjaxModel.getMemberPageOne(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // An empty body or a literal empty JSON array means there is no configuration, so
                // the default page is shown without any parsing.
                if (response.equals("[]") || response.equals("[ ]") || TextUtils.isEmpty(response)) {
                    loadDefaultUserCenter();
                } else {
                    TMLog.i(TAG, "getMemberPageOne" + response);
                    Gson gson = new Gson();
                    // Decoding takes two stages: the outer object's data.value is itself a JSON
                    // string, and it is decoded below into the entry list.
                    MemberPageOneBean memberPageOneBean = gson.fromJson(response, MemberPageOneBean.class);
                    if (memberPageOneBean != null && memberPageOneBean.getData() != null&& memberPageOneBean.getData().getValue() != null){
                        String value = memberPageOneBean.getData().getValue();
                        List<NewFunctionBean> newFunctionBeans = gson.fromJson(value, new TypeToken<List<NewFunctionBean>>() {
                        }.getType());
                        // fromJson gives null when value holds no JSON, for example an empty
                        // string, and that case also falls back to the default page.
                        if (newFunctionBeans == null) {
                            loadDefaultUserCenter();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // The whole list, header entries included, goes to the chosen style
                        // fragment; the cast relies on Gson building an ArrayList for a List type.
                        bundle.putSerializable(TMUCConstant.BundleParam.USER_CENTER_FUNCTION_LIST, (Serializable) newFunctionBeans);
                        // The style of the last "header" entry decides which fragment is shown
                        UserCenterStyleBaseFragment fragment = null;
                        for (NewFunctionBean function : newFunctionBeans) {
                            if ("header".equals(function.getType())) {
                                String styleType = function.getStyle_type();
                                // A null style_type becomes "" so the switch cannot throw. A
                                // header with no matching case keeps whatever an earlier header
                                // chose, so headers styled style2 then style9 still give Style2.
                                switch (styleType == null ? "" : styleType) {
                                    case "style1":
                                        fragment = new UserCenterStyle1Fragment();
                                        break;
                                    case "style2":
                                        fragment = new UserCenterStyle2Fragment();
                                        break;
                                    case "style3":
                                        fragment = new UserCenterStyle3Fragment();
                                        break;
                                }
                            }
                        }
                        // With no header entry, or none with a known style, fragment stays null
                        // and the default page is shown.
                        if (fragment != null) {
                            fragment.setArguments(bundle);
                            // commitAllowingStateLoss lets the swap happen even if the response
                            // arrives after the host has saved its state, where commit would
                            // throw.
                            getChildFragmentManager().beginTransaction().replace(R.id.fl_user_center_style, fragment).commitAllowingStateLoss();
                        }else {
                            loadDefaultUserCenter();
                        }
                    }else {
                        loadDefaultUserCenter();
                    }
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Errors and cancellations are only logged; the user still gets the default page.
                Log.i(TAG, "getMemberPageOne", e);

                loadDefaultUserCenter();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                Log.i(TAG, "getMemberPageOne", e);

                loadDefaultUserCenter();
            }

        });
    }

    /**
     * Hides this fragment's own back button and forwards the flag through the default fragment's
     * arguments. It then replaces whatever child is in the container, so repeated calls leave a
     * single default fragment.
     */
    private void loadDefaultUserCenter() {
        backTv.setVisibility(View.GONE);
        UserCenterNew2DefaultFragment userCenterNew2DefaultFragment = new UserCenterNew2DefaultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, showBackButton);
        userCenterNew2DefaultFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_user_center_style, userCenterNew2DefaultFragment).commitAllowingStateLoss();
    }


}
