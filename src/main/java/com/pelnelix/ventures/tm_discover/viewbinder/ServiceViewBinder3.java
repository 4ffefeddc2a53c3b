/*
 * Renders a Plates.Service as a row with a title and an icon loaded by Glide, and navigates to the
 * service when the row is tapped. Each holder finds its two views and sets its click listener
 * once. Every bind goes through the holder's bind method, which swaps in the new item, text and
 * image together.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class ServiceViewBinder3 extends ItemViewBinder<Plates.Service, ServiceViewBinder3.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_service3_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Service item) {
        // Delegating to the holder keeps the item field, the title and the icon updated in one
        // place, so they cannot drift apart on a recycled row.
        holder.bind(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private Plates.Service item;

        private TextView tvContent;

        private ImageView imvIcon;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.title_tv);
            imvIcon = itemView.findViewById(R.id.icon);
            // The listener reads the item field when the row is clicked, so it follows the most
            // recent bind rather than the item present at creation.
            itemView.setOnClickListener((v) -> NavigateUtils.navigate(itemView.getContext(), item));
        }

        private void bind(Plates.Service item) {
            this.item = item;
            tvContent.setText(item.serviceName);
            // Loading into the same ImageView again makes Glide replace that view's earlier
            // request, so a recycled row does not keep showing the previous service's icon.
            GlideApp.with(itemView).load(item.img).into(imvIcon);
        }
    }
}
