/*
 * Works out which plate to show, requests that plate's categories, and shows the result in a child
 * fragment. The plate id is chosen from three sources, in order: the plate_id argument, the
 * plantId inside a JSON json_parameter argument, or plateId3 from the stored base config. Only the
 * base-config path also copies the line spacing into the static ServerConfig.textViewLineSpance.
 * When the answer has a non-empty category list, a NewsSubMainFragment receives that list as JSON
 * and replaces whatever sits in fragment_sub_main. The request subscription is kept in
 * disposables, which are cleared in onDestroyView.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceConfigResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NewsSubMainSingleFragment extends TMFragment {

    /**
     * 0 means no plate has been chosen yet; only a positive value taken straight from the
     * arguments skips the fallback sources.
     */
    private int plateId = 0;
    private String parameter;
    private Context context;
    private Disposables disposables = new Disposables();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_sub_main_single_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before loadDatas, because the request reads the user id through this
        // context.
        context = getActivity();

        NewsUtils.initModule(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            plateId = bundle.getInt("plate_id");
            parameter = bundle.getString("json_parameter");
        }

        // Bundle.getInt returns 0 for a missing key, so arguments without plate_id fall through to
        // the JSON or config branch. For example, plate_id 12 loads plate 12 at once.
        if (plateId > 0) {//跳转
            loadDatas();
        } else if (!TextUtils.isEmpty(parameter)){//微件
            try {
                ServiceConfigResp serviceConfigResp = new Gson().fromJson(parameter, ServiceConfigResp.class);
                if (serviceConfigResp != null) {
                    // A null or non-numeric plantId makes parseInt throw, and the catch below
                    // swallows it, so no request is made. Unlike the first branch, a parsed value
                    // of 0 or below is still requested.
                    plateId = Integer.parseInt(serviceConfigResp.plantId);
                    loadDatas();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String tmBaseConfigString = TMSharedPUtil.getTMBaseConfigString(context);
            // Gson returns null for a null or empty config string, which the null check below
            // turns into showing nothing.
            BottomConfig bottomConfig = new Gson().fromJson(tmBaseConfigString, BottomConfig.class);
            if (bottomConfig != null && !TextUtils.isEmpty(bottomConfig.plateId3)) {
                try {

                    plateId = Integer.parseInt(bottomConfig.plateId3); //子栏目id

                    // Only spacings of at least 1.0 replace the shared value; for example 0.8
                    // leaves it as it was.
                    if (bottomConfig.textLineSpace >= 1.0f) {
                        ServerConfig.textViewLineSpance = bottomConfig.textLineSpace;
                    }

                    loadDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void loadDatas() {
        // Asks for the categories of the current user and plateId on an IO thread, and handles the
        // answer on the main thread, where fragment transactions are allowed.
        Disposable subscribe = Api.getInstance().service.getCategoryByPlateId(
                ServerConfig.getUserId(context), plateId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PCategory>() {
                    @Override
                    public void accept(PCategory pCategory) throws Exception {
                        // An empty category list adds no child, so the container stays empty.
                        if (pCategory != null && !pCategory.categoryList.isEmpty()) {
                            NewsSubMainFragment flowHeadFragment = new NewsSubMainFragment();
                            Bundle bundle = new Bundle();

                            Gson gson = new Gson();
                            // The list goes into the Bundle as JSON text under category_list.
                            String gsonString = gson.toJson(pCategory.categoryList);
                            bundle.putString("category_list", gsonString);
                            flowHeadFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction =
                                    getChildFragmentManager().beginTransaction();
                            // replace rather than add, so a second successful load swaps the child
                            // instead of stacking two in the same container.
                            fragmentTransaction.replace(R.id.fragment_sub_main, flowHeadFragment).commit();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        disposables.add(subscribe);
    }

    @Override
    public void onDestroyView() {
        // Releases the pending request before the view is torn down, so a late answer is not
        // handled after onDestroyView.
        disposables.clear();
        super.onDestroyView();
    }
}
