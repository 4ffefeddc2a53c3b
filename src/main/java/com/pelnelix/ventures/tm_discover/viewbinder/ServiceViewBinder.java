/*
 * Renders a Plates.Service as a text row in a MultiType list, the same way the record binder does,
 * and navigates to the service on tap. The layout is inflated and the click is wired when the
 * holder is created, and each bind replaces the holder's item and text.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class ServiceViewBinder extends ItemViewBinder<Plates.Service, ServiceViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_text_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Service item) {
        // The item has to be stored here because the click listener set in the constructor reads
        // this field only when tapped.
        holder.item = item;
        holder.tvContent.setText(item.serviceName);
    }

    /**
     * Unlike a static nested holder, this inner class keeps a reference to the ServiceViewBinder
     * instance that created it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private Plates.Service item;

        private TextView tvContent;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv);

            itemView.setOnClickListener((v) -> NavigateUtils.navigate(itemView.getContext(), item));
        }
    }
}
