/*
 * Shows the hot discount tab: a banner on top and a card list below, both inside a pull-to-refresh
 * SpringView. onViewCreated builds the presenter, finds and configures each view, and only then
 * calls presenter.start(). start() calls back into setAdapter and, once data arrives, getBanner.
 * Pulling down calls refresh and pulling up calls loadMore, and the presenter calls stopRefresh
 * when a page load finishes or fails.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.hot;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountBaseFragment;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;
import com.youth.bannertm.Banner;
import com.youth.bannertm.loader.ImageLoaderInterface;

public class DiscountHotFragment extends DiscountBaseFragment
        implements DiscountHotContract.View {
    private DiscountHotContract.Presenter presenter;
    private View view;

    private Banner banner;
    private RecyclerView contentRv;
    private SpringView springView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_discount_hot, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created first, but start() waits until the end so that its callbacks
        // find banner and contentRv already set.
        presenter = new DiscountHotPresenter(this, getActivity());

        banner = view.findViewById(R.id.discount_hot_banner);
        // Each banner path is either an Integer drawable id, which is the presenter's fallback
        // image, or a String URL taken from the server's banner list.
        banner.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                // The placeholder and the error image are the same banner drawable, and every
                // image gets rounded corners with a radius argument of 10.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.banner)
                        .error(R.drawable.banner)
                        .transform(new GlideRoundTransform(context, 10));
                // A boxed Integer is loaded as a resource id, and anything else is cast to String.
                if (path instanceof Integer) {
                    Glide.with(context)
                            .load((int)path)
                            .apply(requestOptions)
                            .into((ImageView)imageView);
                } else {
                    Glide.with(context)
                            .load((String)path)
                            .apply(requestOptions)
                            .into((ImageView) imageView);
                }
            }

            @Override
            public View createImageView(Context context, Object path) {
                return null;
            }
        });
        contentRv = view.findViewById(R.id.discount_hot_rv);
        // With nested scrolling off, the list does not take part in nested scrolling with the
        // enclosing SpringView.
        contentRv.setNestedScrollingEnabled(false);
        springView = view.findViewById(R.id.springview);
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setFooter(new DefaultFooter(getActivity()));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // A pull only reaches the presenter when one has been set.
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
    public Banner getBanner() {
        return banner;
    }

    @Override
    public void setAdapter(DiscountCardAdapter discountCardAdapter) {
        // Cards are stacked vertically with a spacing of 4 and a first-item space of 6, compared
        // with 2 on the normal tab.
        contentRv.setAdapter(discountCardAdapter);
        contentRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        DiscountCardAdapter.DiscountCardDecoration decoration
                = new DiscountCardAdapter.DiscountCardDecoration(4);
        decoration.setFirstSpace(6);
        contentRv.addItemDecoration(decoration);
    }

    @Override
    public void stopRefresh() {
        // Ends both the refresh and the load-more animations, whichever one is running.
        springView.onFinishFreshAndLoad();
    }
}
