/*
 * Drives the outer list of the discover screen by mapping each AdvancedStyleData row's type string
 * to an integer view type, which then picks a layout and a holder class. RecyclerView calls
 * getItemViewType for a position and passes the result to onCreateViewHolder. Later,
 * onBindViewHolder hands that holder the row position, the current click listener and the row's
 * data. The list, context and isMore flag are fixed at construction, and only the listener can be
 * replaced afterwards. Rows whose type is "header" or unrecognised get an EmptyHolder that draws
 * nothing.
 */
package com.quavovik.tm_own_find.Adapter.advanced;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.BannerHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.BaseViewHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.BigImgHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.CardHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.FourImgHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.Grid1Holder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.Grid2Holder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.LongBannerHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.OblateImgHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.RecentlyUsedHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.ShortBannerHolder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.Weather1Holder;
import com.quavovik.tm_own_find.Adapter.advanced.viewHolder.Weather2Holder;
import com.quavovik.tm_own_find.Listener.OnDiscoverAdvancedItemClickListener;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;

import java.util.List;

public class DiscoverAdvancedAdapter extends RecyclerView.Adapter<BaseViewHolder<AdvancedStyleData>> {
    private final List<AdvancedStyleData> advancedStyleDataList;
    private final Context context;
    /**
     * Passed only to the grid1 and grid2 holders; every other holder is built without it.
     */
    private final boolean isMore;
    private OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener;

    /**
     * Integer view types returned by getItemViewType. The header value has no branch in
     * onCreateViewHolder, so header rows fall through to EmptyHolder, as does the 0 that the
     * default case returns.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_BANNER = 2;
    private static final int VIEW_TYPE_WEATHER1 = 3;
    private static final int VIEW_TYPE_WEATHER2 = 4;
    private static final int VIEW_TYPE_RECENTLY_USED = 5;
    private static final int VIEW_TYPE_GRID1 = 6;
    private static final int VIEW_TYPE_GRID2 = 7;
    private static final int VIEW_TYPE_OBLATE_IMG = 8;
    private static final int VIEW_TYPE_FOUR_IMG = 9;
    private static final int VIEW_TYPE_SHORT_BANNER = 10;
    private static final int VIEW_TYPE_LONG_BANNER = 11;
    private static final int VIEW_TYPE_BIG_IMG = 12;
    private static final int VIEW_TYPE_CARD = 13;

    /**
     * The two-argument form fixes isMore to false.
     */
    public DiscoverAdvancedAdapter(Context context, List<AdvancedStyleData> advancedStyleDataList) {
        this(context, advancedStyleDataList, false);
    }

    public DiscoverAdvancedAdapter(Context context, List<AdvancedStyleData> advancedStyleDataList, boolean isMore) {
        this.context = context;
        this.advancedStyleDataList = advancedStyleDataList;
        this.isMore = isMore;
    }

    @NonNull
    @Override
    public BaseViewHolder<AdvancedStyleData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<AdvancedStyleData> viewHolder;
        // Each branch tests the value from getItemViewType and inflates with attachToRoot false,
        // because RecyclerView attaches the item view itself.
        if (viewType == VIEW_TYPE_BANNER) {
            //banner
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_banner_style, parent, false);
            // Holders receive the context given to the adapter's constructor, while inflation uses
            // the parent's context.
            viewHolder = new BannerHolder(context, view);
        } else if (viewType == VIEW_TYPE_WEATHER1) {
            //weather1
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_weather_style_1, parent, false);
            viewHolder = new Weather1Holder(context, view);
        } else if (viewType == VIEW_TYPE_WEATHER2) {
            //weather2
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_weather_style_2, parent, false);
            viewHolder = new Weather2Holder(context, view);
        } else if (viewType == VIEW_TYPE_RECENTLY_USED) {
            //recently_used
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_common_parent_style, parent, false);
            // Recently-used, grid1, grid2, big-image and card rows all inflate the same common
            // parent layout and differ only in the holder class that fills it.
            viewHolder = new RecentlyUsedHolder(context, view);
        } else if (viewType == VIEW_TYPE_GRID1) {
            //grid1
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_common_parent_style, parent, false);
            viewHolder = new Grid1Holder(context, view, isMore);
        } else if (viewType == VIEW_TYPE_GRID2) {
            //grid2
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_common_parent_style, parent, false);
            viewHolder = new Grid2Holder(context, view, isMore);
        } else if (viewType == VIEW_TYPE_OBLATE_IMG) {
            //oblate_img
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_oblate_img_style, parent, false);
            viewHolder = new OblateImgHolder(context, view);
        } else if (viewType == VIEW_TYPE_FOUR_IMG) {
            //four_img
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_left1_right3_image_style, parent, false);
            viewHolder = new FourImgHolder(context, view);
        } else if (viewType == VIEW_TYPE_SHORT_BANNER) {
            //short_banner
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_short_banner_style, parent, false);
            viewHolder = new ShortBannerHolder(context, view);
        } else if (viewType == VIEW_TYPE_LONG_BANNER) {
            //long_banner
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_long_banner_style, parent, false);
            viewHolder = new LongBannerHolder(context, view);
        } else if (viewType == VIEW_TYPE_BIG_IMG) {
            //big_img
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_common_parent_style, parent, false);
            viewHolder = new BigImgHolder(context, view);
        } else if (viewType == VIEW_TYPE_CARD) {
            //card
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_common_parent_style, parent, false);
            viewHolder = new CardHolder(context, view);
        } else {
            // Reached for VIEW_TYPE_HEADER and for 0, the value the default case returns for
            // unknown type strings.
            viewHolder = new EmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_empty_style, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The listener is read from the field at each bind, so a listener set after rows are bound
        // reaches them only when they are bound again.
        holder.setParentPosition(position);
        holder.setOnDiscoverAdvancedItemClickListener(onDiscoverAdvancedItemClickListener);
        // The item is looked up by the same position that getItemViewType used, so the list must
        // not change between the two calls without the adapter being notified.
        holder.convert(holder.itemView, position, advancedStyleDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks for a view type or a bind on
        // it.
        return null == advancedStyleDataList ? 0 : advancedStyleDataList.size();
    }

    public void setOnDiscoverAdvancedItemClickListener(OnDiscoverAdvancedItemClickListener onDiscoverAdvancedItemClickListener) {
        this.onDiscoverAdvancedItemClickListener = onDiscoverAdvancedItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        AdvancedStyleData advancedStyleData = advancedStyleDataList.get(position);
        // A switch on a String compares with equals, so the type must be non-null and match
        // exactly, case included.
        switch (advancedStyleData.getType()) {
            case "header":
                return VIEW_TYPE_HEADER;
            case "banner":
                return VIEW_TYPE_BANNER;
            case "weather":
                // Weather rows split on style_type: 1 gives VIEW_TYPE_WEATHER1, and any other
                // value, such as 0 or 2, gives VIEW_TYPE_WEATHER2.
                if (advancedStyleData.getStyle_type() == 1) {
                    return VIEW_TYPE_WEATHER1;
                } else {
                    return VIEW_TYPE_WEATHER2;
                }
            case "recently_used":
                return VIEW_TYPE_RECENTLY_USED;
            case "grid1":
                return VIEW_TYPE_GRID1;
            case "grid2":
                return VIEW_TYPE_GRID2;
            case "oblate_img":
                return VIEW_TYPE_OBLATE_IMG;
            case "four_img":
                return VIEW_TYPE_FOUR_IMG;
            case "short_banner":
                return VIEW_TYPE_SHORT_BANNER;
            case "long_banner":
                return VIEW_TYPE_LONG_BANNER;
            case "big_img":
                return VIEW_TYPE_BIG_IMG;
            case "card":
                return VIEW_TYPE_CARD;
            default:
                // RecyclerView.Adapter's default returns 0, which matches no constant here and so
                // ends in EmptyHolder.
                return super.getItemViewType(position);
        }
    }

    /**
     * Placeholder holder for header and unknown rows. Its convert is empty and does not call
     * super.convert, so the inflated empty layout is left as it is.
     */
    public static class EmptyHolder extends BaseViewHolder<AdvancedStyleData> {

        public EmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void convert(View itemView, int position, AdvancedStyleData advancedStyleData) {

        }
    }

}
