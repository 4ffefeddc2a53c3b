/*
 * Shows the coupon mall home page as the view half of a view–presenter pair. onViewCreated finds
 * the title list and pager, wires the search row and the page-change callback, then creates and
 * starts the presenter, which calls back into the setters here to install adapters and change
 * pages. Swipes flow back to the presenter so the title strip can follow.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountFragmentPagerAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountTitleAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.search.DiscountSearchActivity;

/**
 * 优惠券商城首页：搜索入口、分类标题条，下面每个分类一页（热门或普通分类）。
 * 由类名打开（会员中心入口的原生组件，经 FindThreeFragmentActivity）
 */
public class DiscountHomeFragment extends TMFragment implements DiscountHomeContract.View {

    /**
     * Created anew in each onViewCreated, so it is null until the first view exists.
     */
    private DiscountHomeContract.Presenter presenter;
    private RecyclerView titleRv;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discount_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleRv = view.findViewById(R.id.discount_home_title_rv);
        viewPager = view.findViewById(R.id.discount_home_vp);
        // This works because TMFragment is a click listener; the tap arrives in onClick below.
        view.findViewById(R.id.discount_home_search_ll).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The presenter field is assigned before start runs, so page changes caused by
                // start already find it.
                presenter.setSelectTitlePosition(position);
            }
        });

        presenter = new DiscountHomePresenter(this, getActivity(), this);
        // Must come after the views are found, because start can call the setters that use titleRv
        // and viewPager.
        presenter.start();
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; only the search row is handled here.
        super.onClick(view);
        if (view.getId() == R.id.discount_home_search_ll) {
            startActivity(new Intent(getActivity(), DiscountSearchActivity.class));
        }
    }

    @Override
    public void setTitleAdapter(DiscountTitleAdapter adapter, LinearLayoutManager layoutManager) {
        titleRv.setLayoutManager(layoutManager);
        titleRv.setAdapter(adapter);
    }

    @Override
    public void setViewPagerAdapter(DiscountFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    @Override
    public void setPagerCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the presenter the view is gone; if the view is rebuilt, onViewCreated makes a
        // fresh presenter instead of reusing this one.
        presenter.detachView();
    }
}
