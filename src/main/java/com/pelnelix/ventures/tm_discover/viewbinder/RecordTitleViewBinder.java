/*
 * Binds title rows that carry a clear action, chosen by the fragment's title linker when
 * `haveClear` is set and `isCenter` is not. The tag view is tinted with the theme colour. Tapping
 * clear removes this title row and every cached history item from the shared adapter list, redraws
 * it, and then clears the stored history.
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
import com.pelnelix.ventures.tm_discover.common.HistoryManger;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class RecordTitleViewBinder extends ItemViewBinder<TitleType, RecordTitleViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_record_title_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecordTitleViewBinder.ViewHolder holder, @NonNull TitleType item) {
        holder.title.setText(item.title);
    }

    /**
     * An inner (non-static) class, so the click handler can reach the enclosing binder's
     * `getAdapter()`.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.group_title);
            View tagView = itemView.findViewById(R.id.tag);
            int themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(itemView.getContext()));
            tagView.setBackgroundColor(themeColor);
            itemView.findViewById(R.id.clear)
                    .setOnClickListener(v -> {
                        // The binder's adapter exposes the same `Items` list the fragment fills,
                        // so removals here change what the fragment later replaces.
                        MultiTypeAdapter adapter = getAdapter();
                        Items items = (Items) adapter.getItems();
                        int position = getAdapterPosition();
                        // The title row is removed only when its position is above 0, so a title
                        // in the first row or a holder without a position (-1) is left in place.
                        // For example, position 3 in a 10-item list removes index 3.
                        if (items.size() > position - 1 && position > 0) {
                            items.remove(position);
                        }
                        // `removeAll` drops every list entry equal to any object in the history
                        // cache, wherever it sits.
                        items.removeAll(HistoryManger.getInstance().getCache());
                        adapter.notifyDataSetChanged();

                        // Stored history is cleared after the list has been updated and redrawn.
                        HistoryManger.getInstance().clearHistory(itemView.getContext());
                    });
        }
    }
}
