/*
 * Binds a plate to a titled row containing a horizontal RecyclerView of matrix entries fed through
 * AtteentAdapter. The holder keeps its own copy of the list it shows, so a plain bind can skip
 * refilling the strip when the plate's list is equal. A bind with payloads always refills the
 * strip and makes the header visible. Tapping the header looks up a class and a static method by
 * reflection and calls it with the context and 0, showing a toast if any step throws.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.AtteentAdapter;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixListInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class AttentionGridBinder extends ItemViewBinder<Plates.Plate, AttentionGridBinder.AttetGridViewHolder> {

    @NonNull
    @Override
    protected AttetGridViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new AttetGridViewHolder(inflater.inflate(R.layout.item_tm_news_qing_layout_grid, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AttetGridViewHolder holder, @NonNull Plates.Plate item) {
        // The title is always set. The strip is rebound only when the new list differs from
        // the one the holder shows, which depends on MatrixListInfo equality.
        holder.text_title.setText(item.plateName);
        if (!holder.matrixlists.equals(item.matrixListInfos)) {
            // The list is copied with clear and addAll rather than by keeping the item's
            // reference, so the next equals check compares against what was actually shown.
            holder.matrixlists.clear();
            holder.matrixlists.addAll(item.matrixListInfos);
            holder.atteentAdapter.addList(item.matrixListInfos);
        }
    }


    /**
     * Any non-empty payload list takes the refresh path; the payload contents themselves are never
     * inspected.
     */
    @Override
    protected void onBindViewHolder(@NonNull AttetGridViewHolder holder, @NonNull Plates.Plate item, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, item);

        } else {

            // Only this path changes the header's visibility; a plain bind leaves it as it was.
            holder.linear_head.setVisibility(View.VISIBLE);
            holder.matrixlists.clear();
            holder.matrixlists.addAll(item.matrixListInfos);
            holder.atteentAdapter.addList(item.matrixListInfos);
        }
    }


    class AttetGridViewHolder extends RecyclerView.ViewHolder {
        /**
         * Starts empty, so on a first plain bind with an empty item list the lists are equal and
         * the adapter is left untouched.
         */
        private List<MatrixListInfo> matrixlists = new ArrayList<>();
        private RecyclerView grid_recycler;
        private TextView text_title;
        private LinearLayout linear_head;
        private View image;
        private AtteentAdapter atteentAdapter;

        public AttetGridViewHolder(View itemView) {
            super(itemView);
            grid_recycler = itemView.findViewById(R.id.grid_recycler);
            text_title = itemView.findViewById(R.id.text_title);
            linear_head = itemView.findViewById(R.id.linear_head);
            image = itemView.findViewById(R.id.image);

            // The theme color is read once per holder, so holders created before a theme change
            // keep the old color.
            int themeColor = ServerConfig.getThemeColor(itemView.getContext());
            image.setBackgroundColor(themeColor);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            grid_recycler.setLayoutManager(linearLayoutManager);
            atteentAdapter = new AtteentAdapter();
            grid_recycler.setAdapter(atteentAdapter);

            linear_head.setOnClickListener(v -> {
                //跳转关注
                try {
                    // Resolved by name at run time; if the class cannot be found, the
                    // ClassNotFoundException is caught below like any other failure.
                    Class<?> videoClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                    Method video = videoClass.getMethod("startAttentManager", Context.class, int.class);
                    // For a static method, invoke ignores its first argument, so passing the
                    // Method object there has no effect on the call.
                    video.invoke(video, itemView.getContext(), 0);
                } catch (Exception e) {
                    // This catches every Exception, including an InvocationTargetException that
                    // wraps an error thrown inside startAttentManager.
                    e.printStackTrace();
                    ToastUtils.showToast(itemView.getContext(), "跳转失败");
                }
            });


        }
    }


}
