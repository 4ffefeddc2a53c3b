/*
 * Shows Information entries in a horizontal list of image cards, sized by the number of cards per
 * screen and by a height-to-width ratio. Each bind first sizes the thumbnail. It then takes one of
 * two branches: ad entries (isAdv 1), which show the first AdvertisResp, or ordinary entries,
 * which show the title, time, source, a type label, a live state and a play icon. The card style
 * depends on the picType of the config inherited from BaseViewHolder: "yj" uses the shared rounded
 * request options, and other values load without rounding. A click either opens the ad or
 * navigates to the entry.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class HorizantalAdapter extends RecyclerView.Adapter<HorizantalAdapter.ItemViewHolder> {

    private List<Information> informationList = new ArrayList<>();
    /**
     * Shared by every "yj" load: the same placeholder, error and fallback image, plus corners
     * rounded with radius 8.
     */
    private RequestOptions options;
    private Context context;

    // 高/宽
    private double widthHeight = 3.0 / 4.0;
    // 每屏显示条目数
    private double numInScreen = 1.5;

    public HorizantalAdapter(List<Information> informations, Context context) {
        // Keeps the caller's list object, so addList later clears and refills that same list.
        this.informationList = informations;
        this.context = context;
        options = new RequestOptions()
                .placeholder(R.mipmap.tm_qing_news_image_details)
                .error(R.mipmap.tm_qing_news_image_details)
                .fallback(R.mipmap.tm_qing_news_image_details)
                .transform(new GlideRoundTransform(context, 8));
    }

    /**
     * Values of 0 or less are ignored, because onBindViewHolder divides by this value. Like
     * setWidthHeight, the change applies to rows bound afterwards.
     */
    public void setNumInScreen(double size) {
        if (size > 0) {
            this.numInScreen = size;
        }
    }

    public void setWidthHeight(double widthHeight) {
        this.widthHeight = widthHeight;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tm_qing_news_horizatal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final Information item = informationList.get(position);
        holder.information = item;

        // The cast applies only to (numInScreen + 1f), so 1.5 gives (int) 2.5 = 2, then 2 × 11 =
        // 22dp of margin.
        int margin = (int) (numInScreen + 1f) * 11;
        // For example, a 1080px window with dip2px(22) returning 66 gives 1014px. That is 676px
        // per card at 1.5 per screen, and a height of 507px at the default 3/4.
        holder.width = UIUtils.getWindowWidth(holder.itemView.getContext()) - CommonUtils.dip2px(holder.itemView.getContext(), margin);
        int itemWidth = (int) (holder.width / numInScreen);
        holder.layoutParams.width = itemWidth;
        holder.layoutParams.height = (int) (itemWidth * widthHeight);
        // Changes the ImageView's own params object and sets it back, so the view lays out again
        // at the new size.
        holder.imageThumbnail.setLayoutParams(holder.layoutParams);

        if (item.isAdv == 1) {
            holder.imagePlay.setVisibility(View.GONE);
            holder.liveState.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the space the type label takes in the layout.
            holder.tvType.setVisibility(View.INVISIBLE);
            holder.tvTitle.setBackgroundResource(holder.config != null && "yj".equals(holder.config.picType)
                    ? R.drawable.tm_qing_news_horizantal_view_yj_bg : R.drawable.tm_qing_news_horizantal_view_zj_bg);
            if (item.advertisResps != null && !item.advertisResps.isEmpty()) {
                // Only the first ad in the list is shown. With an empty list, the image, title and
                // tag keep whatever this holder showed before.
                AdvertisResp advertisBean = item.advertisResps.get(0);
                if (holder.config != null && "yj".equals(holder.config.picType)) {
                    Glide.with(holder.itemView.getContext()).load(advertisBean.getResource_url()).apply(options).into(holder.imageThumbnail);
                } else {
                    Glide.with(holder.itemView.getContext()).load(advertisBean.getResource_url()).apply(new RequestOptions()
                            .placeholder(R.mipmap.tm_qing_news_image_details)
                            .error(R.mipmap.tm_qing_news_image_details)
                            .fallback(R.mipmap.tm_qing_news_image_details))
                            .into(holder.imageThumbnail);
                }
                holder.tvTitle.setText(advertisBean.getName());
                if(!TextUtils.isEmpty(advertisBean.getTag())){
                    holder.advType.setVisibility(View.VISIBLE);
                    holder.advType.setText(advertisBean.getTag());
                }else{
                    holder.advType.setVisibility(View.GONE);
                }
            }
        } else {
            holder.advType.setVisibility(View.GONE);

            String image;
            // informationImg can hold several images separated by commas, and only the first is
            // used. For example, "a.jpg,b.jpg" loads "a.jpg". A null or empty value goes to Glide
            // unchanged and shows the fallback image.
            if (TextUtils.isEmpty(item.informationImg) || !item.informationImg.contains(",")) {
                image = item.informationImg;
            } else {
                image = item.informationImg.split(",")[0];
            }
            if (holder.config != null && "yj".equals(holder.config.picType)) {
                Glide.with(holder.itemView.getContext()).load(image).apply(options).into(holder.imageThumbnail);
            } else {
                Glide.with(holder.itemView.getContext()).load(image).apply(new RequestOptions()
                        .placeholder(R.mipmap.tm_qing_news_image_details)
                        .error(R.mipmap.tm_qing_news_image_details)
                        .fallback(R.mipmap.tm_qing_news_image_details)).into(holder.imageThumbnail);
            }
            holder.tvTitle.setText(item.informationTitle);
            holder.tvCreate.setText(item.time);
            holder.tvStation.setText(item.resource);

            if ("fslive".equals(item.moduleName)) {
                // setLive is inherited from BaseViewHolder and reads the moduleInfo stored just
                // before the call.
                holder.moduleInfo = item.moduleInfo;
                holder.setLive();
            } else {
                holder.liveState.setVisibility(View.GONE);
            }
            final NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            // Entries with no navigate type hide the label but keep its space. Otherwise the
            // type's icon becomes the left drawable, and the other three drawables are kept.
            if (type == null) {
                holder.tvType.setVisibility(View.INVISIBLE);
            } else {
                holder.tvType.setVisibility(View.VISIBLE);
                Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
                holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
                holder.tvType.setText(type.name);
            }

            // The play icon shows for type 0 with moduleName "fcvideo" and for type 3 with
            // bannerModuleName "fcvideo".
            if ((item.type == 0 && "fcvideo".equals(item.moduleName))
                    || (item.type == 3 && "fcvideo".equals(item.bannerModuleName))) {
                holder.imagePlay.setVisibility(View.VISIBLE);
            } else {
                holder.imagePlay.setVisibility(View.GONE);
            }
            if (holder.config != null && "yj".equals(holder.config.picType)) {
                holder.tvTitle.setBackgroundResource(R.drawable.tm_qing_news_horizantal_view_yj_bg);
            } else {
                holder.tvTitle.setBackgroundResource(R.drawable.tm_qing_news_horizantal_view_zj_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return informationList.size();
    }

    /**
     * informations must not be null. The list is emptied before the new entries are added, so each
     * call fully replaces the cards.
     */
    public void addList(List<Information> informations) {
        informationList.clear();
        informationList.addAll(informations);
        notifyDataSetChanged();
    }

    class ItemViewHolder extends BaseViewHolder {

        private ImageView imageThumbnail;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvStation;
        private TextView tvCreate;
        private TextView advType;
        private TextView tvOutTitle;
        private Information information;
        private ImageView imagePlay;

        /**
         * The thumbnail's params, fetched once here and resized on every bind.
         */
        private ViewGroup.LayoutParams layoutParams;

        private int width;
        private int height;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageThumbnail = itemView.findViewById(R.id.image_thumbnail);
            tvType = itemView.findViewById(R.id.tv_type);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvStation = itemView.findViewById(R.id.tv_station);
            tvCreate = itemView.findViewById(R.id.tv_create);
            advType = itemView.findViewById(R.id.adv_type);
            tvOutTitle = itemView.findViewById(R.id.tv_out_title);
            imagePlay = itemView.findViewById(R.id.image_play);
            layoutParams = imageThumbnail.getLayoutParams();
            // Uses the entry from the last bind. An ad with no AdvertisResp entries ignores the
            // tap, and otherwise only the first ad is opened.
            itemView.setOnClickListener(view -> {
                if (information.isAdv == 1) {
                    if (information.advertisResps == null || information.advertisResps.isEmpty()) {
                        return;
                    }
                    AdvertisResp advertisResp = information.advertisResps.get(0);
                    NavigateUtils.navigate2Ad(itemView.getContext(), advertisResp);
                } else {
                    NavigateUtils.navigate(itemView.getContext(), information);
                }
            });
        }

    }
}
