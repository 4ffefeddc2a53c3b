/*
 * Binds centred section titles, which the fragment's title linker picks when `isCenter` is set.
 * Each view holder reads the stored theme colour once and applies it to two line views and to the
 * title text, and binding only sets the text.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;

import me.drakeet.multitype.ItemViewBinder;

public class CenterTitleBinder extends ItemViewBinder<TitleType, CenterTitleBinder.CenterViewHolder> {
    @NonNull
    @Override
    protected CenterViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_center_title_layout, parent, false);
        return new CenterViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull CenterViewHolder holder, @NonNull TitleType item) {
        holder.groupTitle.setText(item.title);
    }

    class CenterViewHolder extends RecyclerView.ViewHolder {
        private View viewLin1;
        private View viewLin2;
        private TextView groupTitle;
        /**
         * Read once per holder, so a theme change reaches only newly created rows;
         * `Color.parseColor` throws when the stored string is not a valid colour.
         */
        private int themeColor;

        public CenterViewHolder(View itemView) {
            super(itemView);

            viewLin1 = itemView.findViewById(R.id.view_lin1);
            viewLin2 = itemView.findViewById(R.id.view_lin2);
            groupTitle = itemView.findViewById(R.id.group_title);

            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            viewLin1.setBackgroundColor(themeColor);
            viewLin2.setBackgroundColor(themeColor);
            groupTitle.setTextColor(themeColor);

        }
    }
}
