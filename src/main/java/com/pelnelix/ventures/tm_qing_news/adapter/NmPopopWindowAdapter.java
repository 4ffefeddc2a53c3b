/*
 * Lists menu entries, each with a title and an icon chosen from the entry's type code. Tapping a
 * row reports its position to an OnItemClickListener that is read at click time.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.callback.OnItemClickListener;
import com.pelnelix.ventures.tm_qing_news.pojo.MenuResp;

import java.util.List;

public class NmPopopWindowAdapter extends RecyclerView.Adapter<NmPopopWindowAdapter.NmViewHolder> {

    private List<MenuResp.MenuData> menuDataList;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The adapter keeps the caller's list object itself, so later changes to it show after a
     * notify call; a null list makes getItemCount throw.
     */
    public NmPopopWindowAdapter(List<MenuResp.MenuData> menuData){
        this.menuDataList = menuData;
    }

    @NonNull
    @Override
    public NmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tm_qing_news_nm_popupwindow, parent, false);
        NmViewHolder nmViewHolder = new NmViewHolder(layout);
        return nmViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NmViewHolder holder, int position) {
        holder.tvTitle.setText(menuDataList.get(position).title);
        // Each listed type code selects its own icon resource, and any other code falls back to
        // the matrix_media_person_nm icon.
        if (menuDataList.get(position).type == 1){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_article_nm);
        } else if (menuDataList.get(position).type == 4){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_video_nm);
        } else if (menuDataList.get(position).type == 10){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_camera);
        } else if (menuDataList.get(position).type == 6){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_live);
        } else if (menuDataList.get(position).type == 11){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_qa);
        } else if (menuDataList.get(position).type == 2){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_atlas_nm);
        } else if (menuDataList.get(position).type == 99){
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_manuscript_nm);
        } else {
            holder.imageIcon.setImageResource(R.mipmap.matrix_media_person_nm);
        }
    }

    @Override
    public int getItemCount() {
        return menuDataList.size();
    }

    class NmViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageIcon;
        private TextView tvTitle;

        public NmViewHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.image_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);

            // The listener field is read when the click happens, so a listener set after the rows
            // were created still receives clicks.
            itemView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                if (onItemClickListener != null){
                    // The position sent is the holder's current layout position, not one saved at
                    // bind time.
                    onItemClickListener.OnItemListener(getLayoutPosition());
                }
            });

        }
    }

}
