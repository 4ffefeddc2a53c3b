/*
 * Binds one Information item to a row with a rounded cover image, a title, a live state for live
 * entries and a label showing how a tap navigates. The holder stores the bound item, and its click
 * listener passes whichever item is current at tap time to NavigateUtils.navigate.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class ThirdItemBinder extends ItemViewBinder<Information, ThirdItemBinder.ThirdViewHolder> {
    @NonNull
    @Override
    protected ThirdViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_tm_qing_news_third_layout, viewGroup, false);
        return new ThirdViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ThirdViewHolder thirdViewHolder, @NonNull Information information) {
        // Stored on the holder so the click listener, set once in the constructor, navigates to
        // the item bound now and not to the first one.
        thirdViewHolder.information = information;
        // Uses the holder's options, so a missing or failed image shows the default picture, with
        // corners rounded by 8.
        Glide.with(thirdViewHolder.itemView.getContext()).load(information.informationImg).apply(thirdViewHolder.options).into(thirdViewHolder.imageCover);
        thirdViewHolder.tvTitle.setText(information.informationTitle);
        // Only entries whose moduleName is fslive get the live state; others hide it explicitly,
        // since a recycled holder may still show it from a live entry.
        if ("fslive".equals(information.moduleName)) {
            thirdViewHolder.moduleInfo = information.moduleInfo;
            thirdViewHolder.setLive();
        } else {
            thirdViewHolder.liveState.setVisibility(View.GONE);
        }
        //跳转效果
        NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
        // INVISIBLE rather than GONE keeps the label's space in the layout.
        if (type == null) {
            thirdViewHolder.tvType.setVisibility(View.INVISIBLE);
        } else {
            thirdViewHolder.tvType.setVisibility(View.VISIBLE);
            Drawable d = thirdViewHolder.tvType.getContext().getDrawable(type.resId);
            // Replaces only the left drawable. getCompoundDrawables returns left, top, right and
            // bottom, so indexes 1 to 3 keep the other three as they were.
            thirdViewHolder.tvType.setCompoundDrawablesWithIntrinsicBounds(d, thirdViewHolder.tvType.getCompoundDrawables()[1], thirdViewHolder.tvType.getCompoundDrawables()[2], thirdViewHolder.tvType.getCompoundDrawables()[3]);
            thirdViewHolder.tvType.setText(type.name);
        }
    }

    class ThirdViewHolder extends BaseViewHolder {

        private ImageView imageCover;
        private TextView tvTitle;
        private TextView tvType;

        private RequestOptions options;
        private Information information;

        public ThirdViewHolder(@NonNull View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.type);
            options = new RequestOptions()
                    .placeholder(R.mipmap.tm_qing_news_image_details)
                    .error(R.mipmap.tm_qing_news_image_details)
                    .fallback(R.mipmap.tm_qing_news_image_details)
                    .transform(new GlideRoundTransform(itemView.getContext(), 8));
            // The cover takes a third of the window width minus 42 dp. Example: a 1080 px window
            // where dip2px gives 126 px leaves 954, so the cover is 318 px wide.
            int width = UIUtils.getWindowWidth(itemView.getContext()) - CommonUtils.dip2px(itemView.getContext(), 42.0F);
            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            layoutParams.width = width / 3;
            imageCover.setLayoutParams(layoutParams);
            // Set once per holder; it reads the information field when clicked.
            itemView.setOnClickListener(v -> {
                NavigateUtils.navigate(itemView.getContext(), information);
            });
        }
    }
}
