/*
 * Shows a TitleType as a group heading whose tag view is tinted with the theme colour. The colour
 * is a string from TMSharedPUtil, parsed with Color.parseColor. The holder applies it once, when
 * it is created, and each bind then changes only the heading text.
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

public class TitleViewBinder extends ItemViewBinder<TitleType, TitleViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_title_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull TitleType item) {
        // Only the text changes per bind; the tag colour set in the constructor is left as it is.
        holder.title.setText(item.title);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_title);
            View prefix = itemView.findViewById(R.id.tag);
            // Read and parsed only when a holder is created, so holders that already exist keep
            // their colour after a theme change, and Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            prefix.setBackgroundColor(color);
        }
    }
}
