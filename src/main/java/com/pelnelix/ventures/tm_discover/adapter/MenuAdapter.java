/*
 * Keeps a list of first-level menu names and the index of the selected one. The selected row is
 * drawn in the theme color on white, and the others in grey on a light background. A tap moves the
 * selection, redraws the old and new rows and tells the listener the previous and new index.
 * Loading new data resets the selection to the first item and tells the listener as well, so the
 * sub-menu can follow.
 */
package com.pelnelix.ventures.tm_discover.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_discover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧一级菜单：选中项为主题色，点击切换选中项并通知监听
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Called with the old and new selected index, both by taps and by resetData.
     */
    public interface OnMenuSelectedChangeListener {
        void onChange(int lastPosition, int currentPosition);
    }

    private final List<String> datas = new ArrayList<>();
    private final int themeColor;
    /**
     * Index into datas; 0 after construction and after every resetData.
     */
    private int selected;
    private OnMenuSelectedChangeListener listener;

    public MenuAdapter(Context context) {
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
    }

    public void setOnMenuSelectedChangeListener(OnMenuSelectedChangeListener listener) {
        this.listener = listener;
    }

    /** 新数据从第一项选中开始，并通知监听显示它的子菜单 */
    public void resetData(List<String> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        // Reports the previous index so the listener gets the same old/new pair as on a tap.
        int last = selected;
        selected = 0;
        // An empty list leaves the selection at 0 without calling the listener. The new items are
        // not announced to RecyclerView here, so the caller must notify the adapter.
        if (listener != null && !datas.isEmpty()) {
            listener.onChange(last, selected);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_discover_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv.setText(datas.get(position));
        boolean isSelected = position == selected;
        holder.tv.setTextColor(isSelected ? themeColor : Color.parseColor("#333333"));
        holder.itemView.setBackgroundColor(isSelected ? Color.WHITE : Color.parseColor("#F5F5F5"));
        holder.itemView.setOnClickListener(v -> {
            int last = selected;
            // Reads the holder's current position at tap time, because the bound position can be
            // stale after items move; it is NO_POSITION while an update is pending.
            int current = holder.getAdapterPosition();
            // Tapping the selected row does nothing and does not call the listener.
            if (current == RecyclerView.NO_POSITION || current == last) {
                return;
            }
            selected = current;
            // Only the two affected rows are rebound, so each picks up its new colors.
            notifyItemChanged(last);
            notifyItemChanged(current);
            if (listener != null) {
                listener.onChange(last, current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }
}
