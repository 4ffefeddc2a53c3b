/*
 * Shows one discount category as a sortable card list inside a pull-to-refresh SpringView. The
 * category id comes from the "fragment_id" argument set through newInstance and reaches the
 * presenter before start(), so the first request already carries it. A tap on the default label or
 * the price area recolours the labels, updates the sort indicator and sends the sort type to the
 * presenter. The presenter calls back into setAdapter and stopRefresh.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.normal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountBaseFragment;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.common.SortView;

/**
 * 普通分类数据展示view
 */
public class DiscountNormalFragment extends DiscountBaseFragment
        implements DiscountNormalContract.View {
    private View mView;
    private DiscountNormalContract.Presenter presenter;

    private RecyclerView contentRv;
    private TextView commonTv;
    private TextView priceTv;

    private int type = 1;   //1默认排序，2、3为价格排序

    private SpringView springView;
    private SortView sortView;

    private int themeColor;

    /**
     * The bundle should hold an int under "fragment_id"; if there is no bundle or no key, the
     * presenter keeps id 0.
     */
    public static DiscountNormalFragment newInstance(Bundle bundle) {
        DiscountNormalFragment normalFragment = new DiscountNormalFragment();
        normalFragment.setArguments(bundle);
        return normalFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discount_normal, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The theme colour string from shared preferences is parsed once; Color.parseColor throws
        // IllegalArgumentException for a malformed string.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));

        presenter = new DiscountNormalPresenter(this, getActivity());
        // setId must come before start() below, because start() sends the first request with the
        // current id.
        if (getArguments() != null) {
            presenter.setId(getArguments().getInt("fragment_id"));
        }

        contentRv = view.findViewById(R.id.discount_normal_rv);
        contentRv.setNestedScrollingEnabled(false);

        commonTv = view.findViewById(R.id.order_common_tv);
        commonTv.setOnClickListener(this);
        // The default label starts highlighted to match type 1 and the presenter's initial order
        // of 1.
        commonTv.setTextColor(themeColor);

        priceTv = view.findViewById(R.id.order_price_tv);
        // Clicks go to the price label's container, so onClick tests for order_price_ll, not
        // order_price_tv.
        view.findViewById(R.id.order_price_ll)
                .setOnClickListener(this);

        sortView = view.findViewById(R.id.sort_view);
        sortView.setColor(themeColor);

        springView = view.findViewById(R.id.springview);
        springView.setFooter(new DefaultFooter(getActivity()));
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.refresh();
                }
            }

            @Override
            public void onLoadmore() {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        });

        presenter.start();
    }

    @Override
    public void setAdapter(DiscountCardAdapter discountCardAdapter) {
        contentRv.setAdapter(discountCardAdapter);
        contentRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Same card spacing as the hot tab, but with a first-item space of 2.
        DiscountCardAdapter.DiscountCardDecoration decoration = new DiscountCardAdapter.DiscountCardDecoration(4);
        decoration.setFirstSpace(2);
        contentRv.addItemDecoration(decoration);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to AutoTrackerAgent before it is handled.
        AutoTrackerAgent.onViewClick(v);

        if (v.getId() == R.id.order_common_tv) {
            // The default sort always sets type to 1, and the presenter skips the reload when its
            // order is already 1.
            type = 1;
            commonTv.setTextColor(themeColor);
            priceTv.setTextColor(getResources().getColor(R.color.grey_text));
            presenter.setOrderType(1);
            sortView.changeType(1);
        } else if (v.getId() == R.id.order_price_ll) {
            priceTv.setTextColor(themeColor);
            commonTv.setTextColor(getResources().getColor(R.color.grey_text));
            // Repeated price taps alternate between 2 and 3. From 1 or 3 a tap gives 2, the next
            // gives 3, then 2 again, and each change reloads through setOrderType.
            if (type == 2) {
                type = 3;
            } else {
                type = 2;
            }
            presenter.setOrderType(type);
            sortView.changeType(type);
        }
    }

    @Override
    public void stopRefresh() {
        // Ends both the refresh and the load-more animations, whichever one is running.
        springView.onFinishFreshAndLoad();
    }
}
