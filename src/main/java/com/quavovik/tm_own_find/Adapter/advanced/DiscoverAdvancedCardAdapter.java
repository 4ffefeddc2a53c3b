/*
 * Shows a vertical list of card items, each with a colored tag, a caption, an optional participant
 * count and an image loaded with Glide. onCreateViewHolder builds a CardHolder that stores the
 * current item count and the layout's original bottom margin. onBindViewHolder passes the
 * adapter's listener and the item to convert. convert adjusts the margin, applies fonts, fills the
 * text views and starts the image load.
 */
package com.quavovik.tm_own_find.Adapter.advanced;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.BaseViewHolder;
import com.quavovik.tm_own_find.Listener.OnDiscoverAdvancedItemClickListener;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.utils.CommonUtil;

import java.util.List;

public class DiscoverAdvancedCardAdapter extends RecyclerView.Adapter<BaseViewHolder<AdvancedStyleData.DataBean>> {
    private final List<AdvancedStyleData.DataBean> dataBeanList;
    private final Context context;
    private final OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;

    public DiscoverAdvancedCardAdapter(Context context, List<AdvancedStyleData.DataBean> dataBeanList,
                                       OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder<AdvancedStyleData.DataBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The count passed here is fixed for this holder, so its last-item test in convert uses
        // the list size at creation time.
        return new CardHolder(context, LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_advanced_card_style, parent, false), getItemCount());
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setOnDiscoverAdvancedItemClickListener(onDiscoverAdvancedItemClickListener);
        holder.convert(holder.itemView, position, dataBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return null == dataBeanList ? 0 : dataBeanList.size();
    }

    public static class CardHolder extends BaseViewHolder<AdvancedStyleData.DataBean> {
        private final Context context;
        private final int itemCount;
        /**
         * Read once from the inflated params, because convert writes into that same object and a
         * recycled holder would otherwise lose the layout's own value.
         */
        private final int bottomMargin;

        public CardHolder(Context context, View view, int itemCount) {
            super(view);
            this.context = context;
            this.itemCount = itemCount;
            this.bottomMargin = ((RecyclerView.LayoutParams) view.getLayoutParams()).bottomMargin;
        }

        /**
         * The lint warning for concatenated text in setText is suppressed for the count line
         * below.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void convert(View itemView, int position, AdvancedStyleData.DataBean advancedStyleData) {
            super.convert(itemView, position, advancedStyleData);
            // Only items before the last get the 10dp bottom margin. The last item keeps the
            // layout's own margin.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (position != itemCount - 1) {
                layoutParams.bottomMargin = CommonUtil.dip2px(context, 10);
            } else {
                layoutParams.bottomMargin = bottomMargin;
            }
            itemView.setLayoutParams(layoutParams);

            TextView tvTag = itemView.findViewById(R.id.tvTag);
            TextView tvTagText = itemView.findViewById(R.id.tvTagText);
            TextView tvTagNum = itemView.findViewById(R.id.tvTagNum);
            ImageView ivImage = itemView.findViewById(R.id.ivImage);

            // Three weights are applied: bold for the tag, and medium for the caption and the
            // count.
            TMFontUtil.getInstance().setTextStyle(context, tvTag, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_BOLD);
            TMFontUtil.getInstance().setTextStyle(context, tvTagText, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_MEDIUM);
            TMFontUtil.getInstance().setTextStyle(context, tvTagNum, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_MEDIUM);

            // The tag's color string from the data is converted by CommonUtil.transferColor before
            // it is applied.
            tvTag.setTextColor(CommonUtil.transferColor(advancedStyleData.getTag_color()));
            tvTag.setText(advancedStyleData.getTag_text());
            tvTagText.setText(advancedStyleData.getText());
            // A non-empty num_text such as "120" is shown with a fixed suffix appended. Null or
            // empty clears the view, so a recycled card does not keep the previous item's count.
            if (!TextUtils.isEmpty(advancedStyleData.getNum_text())) {
                tvTagNum.setText(advancedStyleData.getNum_text() + "人参与");
            } else {
                tvTagNum.setText("");
            }

            // Only decoding and caching options are set here, with no crop or corner
            // transformation, unlike the big-image list.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565);
            Glide.with(context).load(CommonUtil.transferUrl(advancedStyleData.getImg_src()))
                    .thumbnail(0.3f)
                    .apply(requestOptions)
                    .into(ivImage);
        }
    }
}
