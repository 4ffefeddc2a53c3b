/*
 * Shows a TitleType as a group heading with a prefix view coloured from ServerConfig. It follows
 * the same pattern as TitleViewBinder but uses its own layout, and it takes the colour as an int,
 * not a parsed string.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.config.ServerConfig;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;

import me.drakeet.multitype.ItemViewBinder;

public class TitleViewBinder3 extends ItemViewBinder<TitleType, TitleViewBinder3.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_title3_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull TitleType item) {
        // Per bind only the heading text is set; the prefix colour from creation stays.
        holder.title.setText(item.title);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_title);
            View prefix = itemView.findViewById(R.id.group_prefix);
            // getThemeColor already yields a colour int, so no string parsing happens here, and
            // like the title text's view lookup it runs once per holder rather than on every bind.
            prefix.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
        }
    }
}
