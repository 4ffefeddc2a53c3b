/*
 * Binds a plate to a news-flash row: a NoticeView that cycles through the plate's services, an
 * icon sized by a configurable width-to-height ratio, and a "more" link. Each bind reports every
 * service to Track, picks the row background from extendStyle, and starts flipping only when there
 * is more than one notice. The holder stores the bound plate so the "more" listener, set once,
 * opens TMNewsListMoreActivity for it.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.widget.NoticeView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * @description: 快讯
 */
public class ExpressViewBinder extends ItemViewBinder<Plates.Plate,ExpressViewBinder.ViewHolder>{

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_express_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        holder.bind(item);

    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        private NoticeView newsTitle;
        private ImageView imageExpress;
        private LinearLayout linearLayout;
        private Plates.Plate item;
        private Drawable defaultBackground;

        ViewHolder(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.linearLayout);
            // Keeps the background from the inflated layout so that bind can put it back when a
            // recycled holder gets a plate without extendStyle.
            defaultBackground = linearLayout.getBackground();
            newsTitle = itemView.findViewById(R.id.news_title);
            imageExpress = itemView.findViewById(R.id.image_express);

            // The lambda's item parameter is the notice that was clicked, not the holder's plate
            // field, which it hides inside this block.
            newsTitle.setOnNoticeClickListener((position, item) -> {
                NavigateUtils.navigate(itemView.getContext(), item);
            });

            itemView.findViewById(R.id.news_more).setOnClickListener(v -> {
                Context context = itemView.getContext();
                // The style extra is sent as null when the plate has no templateConf.
                String s = item.templateConf == null ? null : item.templateConf.style;
                Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                intent.putExtra("title", item.plateName);
                intent.putExtra("plate_id", item.plateId);
                intent.putExtra("plate_style", s);
                context.startActivity(intent);
            });
        }

        private void bind(Plates.Plate item) {

            // Stored for the "more" click listener, which reads the plate at click time.
            this.item = item;

            // Every bind calls Track.showItem once per service, so a row that is scrolled back
            // into view is reported again. A null serviceLists throws here.
            for (int i = 0; i < item.serviceLists.size(); i++) {
                Track.showItem(item.serviceLists.get(i).informationId
                );
            }

            // A null extendStyle restores the background the layout originally set. A
            // kuaixunIsShadow of 1 uses the shadowed margin drawable, and any other value uses the
            // image background.
            if(item.extendStyle != null){
                if (item.extendStyle.kuaixunIsShadow == 1){
                    linearLayout.setBackgroundResource(R.drawable.tm_qing_news_express_margin);
                }else {
                    final Resources resources = itemView.getResources();
                    @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = resources.getDrawable(R.mipmap.tm_qing_news_expressview_bg);
                    linearLayout.setBackground(drawable);
                }
            }else {
                linearLayout.setBackground(defaultBackground);
            }

            newsTitle.addNotice(item.serviceLists);

            // Default icon ratio is 2:1, width to height, and it stays that way when
            // kuaixunProportion is empty or cannot be parsed.
            float width_proportions = 2f;

            try {
                if (item.extendStyle != null && !TextUtils.isEmpty(item.extendStyle.kuaixunProportion)){
                    // "W:H" becomes W / H. For example, "3:2" gives 1.5. A value without a colon
                    // throws ArrayIndexOutOfBoundsException and a non-numeric part throws
                    // NumberFormatException. Both are caught below and leave the ratio at 2.
                    String[] itemxs = item.extendStyle.kuaixunProportion.split(":");
                    width_proportions = Float.parseFloat(itemxs[0]) / Float.parseFloat(itemxs[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams layoutParams = imageExpress.getLayoutParams();
            int height = UIUtils.dip2px(itemView.getContext(),60);
            // The height is fixed at 60dp and the width follows the ratio. If dip2px returns 120
            // pixels and the ratio is 1.5, the width is (int) (120 * 1.5) = 180. The cast
            // truncates any fraction.
            int width = (int) (height * width_proportions);
            layoutParams.width = width;
            layoutParams.height = height;
            imageExpress.setLayoutParams(layoutParams);
            Glide.with(itemView.getContext()).load(item.icon).into(imageExpress);

            // With zero or one notice there is nothing to cycle through, so flipping is stopped.
            // This also halts a recycled holder that was flipping for an earlier plate.
            if (item.serviceLists.size()>1){
                newsTitle.startFlipping();
            }else {
                newsTitle.stopFlipping();
            }


        }
    }
}
