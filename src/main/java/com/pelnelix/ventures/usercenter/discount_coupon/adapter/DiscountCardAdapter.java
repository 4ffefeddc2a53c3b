/*
 * Binds DiscountCardBean items to card rows: name, shop, a price computed as normal minus coupon,
 * the normal price, the coupon value, an image loaded with Glide, and up to three colored tags. A
 * tap on a row hands the item's goods URL and skuId to the registered OnCardItemClickListener.
 * setDataList replaces the rows and addDataList appends to them; both redraw the whole list. The
 * nested DiscountCardDecoration adds a top gap in dp before each item.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCardBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTagBean;
import com.pelnelix.ventures.usercenter.discount_coupon.common.TagView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DiscountCardAdapter extends RecyclerView.Adapter<DiscountCardAdapter.CardViewHolder> {

    private Context mContext;
    /**
     * The adapter keeps its own list and copies entries in, so later changes to a caller's list do
     * not alter the rows.
     */
    private List<DiscountCardBean> dataList;
    private OnCardItemClickListener clickListener;


    public DiscountCardAdapter(Context context) {
        dataList = new ArrayList<>();
        mContext = context;
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_discount_card_item,parent,false);
        return new CardViewHolder(view);
    }


    public void setClickListener(OnCardItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDataList(List<DiscountCardBean> discountCardBeans){
        dataList.clear();
        dataList.addAll(discountCardBeans);
        notifyDataSetChanged();
    }


    /**
     * Appends after the current rows but still refreshes every row.
     */
    public void addDataList(List<DiscountCardBean> discountCardBeans){
        dataList.addAll(discountCardBeans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {


        DiscountCardBean discountCardBean = dataList.get(position);

        holder.title.setText(discountCardBean.getGoodsName());
        holder.shop.setText(discountCardBean.getShopName());
        holder.discountPriceTv.setText(discountPrice(discountCardBean.getNormalPrice(), discountCardBean.getCouponPrice()));
        holder.normalPriceTv.setText("￥"+discountCardBean.getNormalPrice());
        holder.couponPriceTv.setText(discountCardBean.getCouponPrice()+"元");

        if (!TextUtils.isEmpty(discountCardBean.getImageUrl())) {
            String imageUrl = discountCardBean.getImageUrl();
            // A prefix check on "http" also covers https; anything else is treated as a
            // server-relative path.
            if (!imageUrl.startsWith("http")) {
                imageUrl = TMServerConfig.BASE_URL + imageUrl;
            }

            Glide.with(mContext).load(imageUrl).into(holder.cardIv);
        } else {
            // Clearing drops any image left in a recycled holder, so a card without a URL does not
            // show another card's picture.
            Glide.with(mContext).clear(holder.cardIv);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                // The listener is read at tap time, so setting it after binding still takes
                // effect.
                if (clickListener != null) {
                    clickListener.onClick(discountCardBean.getGoodsUrl(), discountCardBean.getSkuId());
                }
            }
        });

        List<DiscountTagBean> tags = discountCardBean.getTagBeans();
        // There are three fixed tag slots: extra tags are ignored and unused slots are hidden.
        // With two tags, slots 1 and 2 show and slot 3 is GONE.
        if(tags.size() >= 1) {
            DiscountTagBean tagBean = tags.get(0);
            holder.tagTv1.setVisibility(View.VISIBLE);
            holder.tagTv1.setText(tagBean.getName());
            holder.tagTv1.setColor(Color.parseColor(tagBean.getColor()));
        } else {
            holder.tagTv1.setVisibility(View.GONE);
        }

        if(tags.size() >= 2) {
            DiscountTagBean tagBean = tags.get(1);
            holder.tagTv2.setVisibility(View.VISIBLE);
            holder.tagTv2.setText(tagBean.getName());
            holder.tagTv2.setColor(Color.parseColor(tagBean.getColor()));
        } else {
            holder.tagTv2.setVisibility(View.GONE);
        }

        if(tags.size() >= 3) {
            DiscountTagBean tagBean = tags.get(2);
            holder.tagTv3.setVisibility(View.VISIBLE);
            holder.tagTv3.setText(tagBean.getName());
            holder.tagTv3.setColor(Color.parseColor(tagBean.getColor()));
        } else {
            holder.tagTv3.setVisibility(View.GONE);
        }
    }

    /**
     * Both strings are parsed as float and subtracted, and ".00" gives exactly two decimals with
     * no leading zero. For example "59.9" and "10" give "49.90", and "5" and "4.5" give ".50".
     */
    private String discountPrice(String normal, String coupon) {
        float nor = Float.valueOf(normal);
        float cou = Float.valueOf(coupon);

        DecimalFormat decimalFormat = new DecimalFormat(".00");
        return decimalFormat.format(nor-cou);
    }


    /**
     * Sets only the top offset of each item, given in dp and converted to pixels.
     */
    public static class DiscountCardDecoration extends RecyclerView.ItemDecoration {

        // 第一项的上间距，小于0时使用normalSpace
        private int firstSpace = -1;

        private int normalSpace;

        public DiscountCardDecoration(int normalSpace) {
            this.normalSpace = normalSpace;
        }

        public void setFirstSpace(int firstSpace) {
            this.firstSpace = firstSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adding 0.5 rounds the pixel value. For example 8 dp at density 2.75 is 22.0, giving
            // 22, and 3 dp at 1.5 is 4.5, giving 5.
            float density = view.getContext().getResources().getDisplayMetrics().density;
            // Only adapter position 0 uses firstSpace, and only when it is 0 or more, so 0 removes
            // the first gap entirely.
            if (parent.getChildAdapterPosition(view) == 0 && firstSpace >= 0) {
                outRect.top = (int) (firstSpace * density + 0.5f);
            } else {
                outRect.top = (int) (normalSpace * density + 0.5f);
            }
        }
    }

    /**
     * Holds the views of one card row so binding needs no repeated lookups.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView shop;
        TextView discountPriceTv;
        TextView normalPriceTv;
        TextView couponPriceTv;
        ImageView cardIv;
        TagView tagTv1;
        TagView tagTv2;
        TagView tagTv3;

        public CardViewHolder(View itemView) {
            super(itemView);

            title =  itemView.findViewById(R.id.discount_title_tv);
            shop = itemView.findViewById(R.id.discount_shop_tv);
            discountPriceTv = itemView.findViewById(R.id.discount_price);
            normalPriceTv = itemView.findViewById(R.id.discount_normal_tv);
            couponPriceTv = itemView.findViewById(R.id.discount_value_tv);
            cardIv = itemView.findViewById(R.id.discount_card_iv);

            tagTv1 = itemView.findViewById(R.id.discount_card_tag_1);
            tagTv2 = itemView.findViewById(R.id.discount_card_tag_2);
            tagTv3 = itemView.findViewById(R.id.discount_card_tag_3);
        }
    }


    public interface OnCardItemClickListener {
        void onClick(String goodsUrl, int skuId);
    }
}
