/*
 * Gates a plate's sub-plates behind an authorization code checked with the server. On lazy load,
 * the stored code for plateId, or "default" if none is stored, is sent to checkAuthorizeCode. An
 * accepted result (200 or 201) closes any dialog and fetches the plate list, which builds a
 * ViewPager with a bound MagicIndicator of outlined titles. A 500 error opens AuthCodeDialog,
 * whose entries call checkAuth again; cancelling hands control back through the parent fragment's
 * or activity's callback. All requests go into disposables, which are cleared in onDestroyView.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMPoliticalAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsNavigateCallback;
import com.pelnelix.ventures.tm_qing_news.common.AuthCodeUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.network.NetDataUtil;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.AuthCodeDialog;
import com.pelnelix.ventures.tm_qing_news.widget.PagerTitleView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class TMPoliticalInfoFragment extends LazyFragment {

    /**
     * Sent when AuthCodeUtils has no code stored for this plate.
     */
    private static final String DEFAULT_AUTHORIZE_CODE = "default";

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    private Disposables disposables = new Disposables();
    private int plateId;
    private int mThemeColor;
    /**
     * Created on first need and reused for later prompts.
     */
    private AuthCodeDialog dialog;

    /**
     * The code last accepted with status 200, or the one loaded in onViewCreated.
     */
    private String authorizeCode;
    private int userId;
    /**
     * Set true when a prompt is requested and false when dismissDialog runs.
     */
    private boolean dialogCancel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_political_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mMagicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.political_view_pager);

        // Stored here for later use in getIndexList.
        userId = ServerConfig.getUserId(view.getContext());

        Bundle bundle = getArguments();

        // Without arguments, plateId stays 0 and authorizeCode stays null.
        if (bundle != null) {
            plateId = bundle.getInt("plate_id");
            authorizeCode = AuthCodeUtils.getCode(getContext(), plateId);
            authorizeCode = TextUtils.isEmpty(authorizeCode) ? DEFAULT_AUTHORIZE_CODE : authorizeCode;
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        TmDevkit.init(getContext());
        mThemeColor = ServerConfig.getThemeColor(getContext());
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * formDialog is true when the code was typed into the dialog, and then a 500 error also shows
     * a toast.
     */
    private void checkAuth(boolean formDialog, String authorizeCode) {
        Disposable d = Api.getInstance().service.checkAuthorizeCode(plateId, authorizeCode)
                .subscribeOn(Schedulers.io())
                .map(baseResult -> {
                    if (baseResult != null && baseResult.code == 200) {
                        if (!TextUtils.isEmpty(authorizeCode) && !TextUtils.equals(this.authorizeCode, authorizeCode)) {
                            AuthCodeUtils.saveCode(getContext(), plateId, authorizeCode);
                        }
                        this.authorizeCode = authorizeCode;
                    }
                    return baseResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // Status 201 also counts as a pass, but the map step saved and adopted the
                    // code only for 200.
                    if (baseResult != null && (baseResult.code == 200 || baseResult.code == 201)) {
                        dismissDialog();
                        getFirstData();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // A 500 error opens the prompt, and the first silent check shows no toast. Any
                    // other error only shows a toast with the server message.
                    if (NetDataUtil.getErrorCode(throwable) == 500) {
                        showDialog();
                        // 弹框情况下输入错误需要弹toast提示
                        if (formDialog) {
                            ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                        }
                    } else {
                        ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                    }
                });
        disposables.add(d);
    }

    /**
     * 取消对话框
     */
    private void dismissDialog() {
        dialogCancel = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void loadLazyData() {
        // The first lazy load starts with the auth check; data is requested only after it passes.
        refresh();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    private void refresh() {
        checkAuth(false, authorizeCode);
    }

    private void showDialog() {
        dialogCancel = true;
        // The dialog appears only while the fragment is visible to the user. Otherwise, only
        // dialogCancel is set.
        if (getUserVisibleHint()) {
            if (dialog == null) {
                dialog = new AuthCodeDialog(getContext()).setOnAuthCodeListener(new AuthCodeDialog.OnAuthCodeListener() {
                    @Override
                    public void onAuthCancel() {
                        // Cancelling closes the dialog and then either scrolls the parent to item
                        // 0 or finishes navigation, depending on which callback the host
                        // implements. With neither, only the dismissal happens.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (getParentFragment() instanceof TMNewsMainCallback) {
                            ((TMNewsMainCallback) getParentFragment()).scrollItem(0, true);
                        } else if (getActivity() instanceof TMNewsNavigateCallback) {
                            ((TMNewsNavigateCallback) getActivity()).finishNavigate();
                        }
                    }

                    @Override
                    public void onAuthEnsure(String authCode) {
                        // The dialog stays open until an accepted result calls dismissDialog.
                        checkAuth(true, authCode);
                    }
                });
            }
            dialog.show();
        }
    }

    private void getFirstData() {
        // Requests page 1 for this plate, user and area code. A null plateList leaves the pager
        // unbuilt.
        Disposable d = Api.getInstance().service.getIndexList(plateId, userId, ServerConfig.areaCode, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (items.plateList != null) {
                        initIndicatorAndViewpager(items.plateList);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtils.showToast(getContext(), NetDataUtil.getMessage(throwable));
                });

        disposables.add(d);
    }

    private void initIndicatorAndViewpager(List<Plates.Plate> plateList) {
        TMPoliticalAdapter adapter = new TMPoliticalAdapter(getChildFragmentManager(), plateList);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);

        GradientDrawable gd = new GradientDrawable();//new一个背景色对象
        gd.setShape(GradientDrawable.RECTANGLE);//设置矩形
        gd.setColor(Color.TRANSPARENT);//设置背景填充色
        gd.setStroke(3, mThemeColor);//设置边框宽度和颜色
        float radius = 8f;
        // Eight values give the x and y radius of each of the four corners, all 8 px.
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius,});
        //设置四个角的半径，按照左上→右上→右下→左下顺序

        mMagicIndicator.setBackground(gd);//设置背景对象

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new PoliticalAdapter(plateList));
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding keeps the title selection in step with swipes; title clicks in turn move the
        // pager.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private class PoliticalAdapter extends CommonNavigatorAdapter {
        private List<Plates.Plate> mPlateList;

        private PoliticalAdapter(List<Plates.Plate> plateList) {
            mPlateList = plateList;
        }

        @Override
        public int getCount() {
            return mPlateList == null ? 0 : mPlateList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            PagerTitleView textView = new PagerTitleView(context, mThemeColor);
            // 120 px of horizontal padding on each side of every title.
            textView.setPadding(120, 0, 120, 0);
            Typeface oldTypeface = Typeface.create(textView.getTypeface(), Typeface.BOLD);
            textView.setTypeface(oldTypeface);

            // Unselected titles are dark gray and the selected one is white.
            textView.setNormalColor(Color.parseColor("#323232"));
            textView.setSelectedColor(Color.WHITE);
            textView.setText(mPlateList.get(index).plateName);
            textView.setOnClickListener(v -> mViewPager.setCurrentItem(index));
            return textView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // No indicator line is drawn; the selection is shown only by the title views.
            return null;
        }
    }
}
