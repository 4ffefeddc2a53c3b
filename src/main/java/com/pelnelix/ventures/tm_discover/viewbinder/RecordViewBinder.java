/*
 * Shows a Plates.Service as a single line of text in a MultiType-driven RecyclerView and opens it
 * through NavigateUtils when the row is tapped. onCreateViewHolder inflates the row and wires the
 * click once per holder. onBindViewHolder then stores the item on the holder and fills in the
 * text.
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

public class RecordViewBinder extends ItemViewBinder<Plates.Service, RecordViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_text_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Service item) {
        holder.item = item;
        holder.tvContent.setText(item.serviceName);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private Plates.Service item;

        private TextView tvContent;

        ViewHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv);

            // The lambda reads the holder's item field at click time, not at creation, so a
            // recycled row navigates to whatever item was bound last; before the first bind that
            // field is null.
            itemView.setOnClickListener((v) -> NavigateUtils.navigate(itemView.getContext(), item));
        }
    }
}
