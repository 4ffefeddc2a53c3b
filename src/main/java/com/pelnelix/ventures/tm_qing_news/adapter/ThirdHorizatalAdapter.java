/*
 * Binds a list of Information items into cards that show a rounded cover image, a title, an
 * optional live state and a type label with an icon. Data arrives only through addList, which
 * replaces the whole list and redraws every row. Each bind stores its item on the holder. The
 * click listener, set once when the holder is created, reads that field, so it always opens
 * whatever item the holder shows at that moment. The holder constructor also fixes the cover width
 * to a third of the window width minus 45dp.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import java.util.ArrayList;
import java.util.List;

public class ThirdHorizatalAdapter extends RecyclerView.Adapter<ThirdHorizatalAdapter.ThirdItemViewHolder> {

    private Context mContext;
    private List<Information> informationList = new ArrayList<>();

    private RequestOptions options;

    public ThirdHorizatalAdapter(Context mContext) {
        this.mContext = mContext;
        // Built once and shared by every bind. Placeholder, error and fallback all use the same
        // image, so loading, a failed load and a null URL look the same. 8 is the corner radius
        // handed to GlideRoundTransform.
        options = new RequestOptions()
                .placeholder(R.mipmap.tm_qing_news_image_details)
                .error(R.mipmap.tm_qing_news_image_details)
                .fallback(R.mipmap.tm_qing_news_image_details)
                .transform(new GlideRoundTransform(mContext, 8));
    }

    @NonNull
    @Override
    public ThirdItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThirdItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tm_qing_news_third_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ThirdItemViewHolder holder, int position) {
        // The click listener reads this field when tapped, so it has to be refreshed on every bind
        // of a recycled holder.
        holder.information = informationList.get(position);
        Glide.with(holder.itemView.getContext())
                .load(informationList.get(position).informationImg)
                .apply(options)
                .into(holder.imageCover);

        holder.tvTitle.setText(informationList.get(position).informationTitle);

        // Only items whose moduleName is exactly "fslive" get live handling. Any other value,
        // including null, takes the else branch, which hides liveState so a recycled holder does
        // not keep the state from an earlier live item.
        if ("fslive".equals(informationList.get(position).moduleName)) {
            holder.moduleInfo = informationList.get(position).moduleInfo;
            holder.setLive();
        } else {
            holder.liveState.setVisibility(View.GONE);
        }

        NavigateUtils.Type type = NavigateUtils.getNavigateType(informationList.get(position));
        if (type == null) {
            // INVISIBLE rather than GONE keeps the label's space, so rows with and without a type
            // stay the same height.
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            // Swaps only the left compound drawable; indices 1, 2 and 3 carry over the current
            // top, right and bottom drawables unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
    }

    @Override
    public int getItemCount() {
        return informationList.size();
    }

    class ThirdItemViewHolder extends BaseViewHolder {

        private ImageView imageCover;
        private TextView tvTitle;
        private TextView tvType;
        private Information information;

        public ThirdItemViewHolder(View itemView) {
            super(itemView);

            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvType = itemView.findViewById(R.id.type);

            // Example: a 1080px window at density 3 gives 1080 - 135 = 945px, so each cover is 945
            // / 3 = 315px wide.
            int windowWidth = UIUtils.getWindowWidth(itemView.getContext()) - CommonUtils.dip2px(itemView.getContext(), 45);

            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            layoutParams.width = windowWidth / 3;

            imageCover.setLayoutParams(layoutParams);

            itemView.setOnClickListener(v -> NavigateUtils.navigate(itemView.getContext(), information));

        }

    }

    /**
     * Replaces rather than appends; an empty list clears the adapter. A null list makes
     * ArrayList.addAll throw after the old contents are already cleared.
     */
    public void addList(List<Information> serviceLists) {
        informationList.clear();
        informationList.addAll(serviceLists);
        notifyDataSetChanged();
    }

}
