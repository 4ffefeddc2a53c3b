/*
 * Lists collected items with a title, a thumbnail and, in edit mode, a selection mark, and turns
 * the selected rows into a comma-separated id string for the caller. setData loads the items
 * together with a type that decides whether the play overlay shows. setEdit switches row clicks
 * between opening an item through onCollectionItemClick and toggling it in a set of selected
 * positions. Clicks and setFull report the new selection size through onSelectSizeChange. Because
 * the set stores positions, setData clears it whenever the items are replaced.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.server.bean.UcCollectionListData;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

    private List<UcCollectionListData> dataList = new ArrayList<>();
    /**
     * Holds adapter positions, not item ids, of rows picked in edit mode. Ids are read from
     * dataList only when getSelectIdString runs.
     */
    private Set<Integer> deleteList = new HashSet<>();

    /**
     * Set by setData. In onBindViewHolder, 1 hides the play overlay and 2 shows it.
     */
    private int type = 1;
    private boolean isEdit = false;

    public interface CollectionItemListener {
        //收藏单击
        void onCollectionItemClick(UcCollectionListData bean);

        //选择的数据改变
        void onSelectSizeChange(int size);
    }

    private CollectionItemListener clickListener;

    /**
     * Built once and shared by every image load. Placeholder and error both use the default
     * collection drawable, and images pass through a GlideRoundTransform.
     */
    private RequestOptions requestOptions;

    private Context mContext;

    public CollectionAdapter(Context context) {
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.collection_default)
                .error(R.drawable.collection_default)
                .transform(new GlideRoundTransform(mContext, 5));
        mContext = context;

    }

    /**
     * Copies the given items into the adapter's own list and clears the selection first, because
     * old positions would point at different items after the swap.
     */
    public void setData(List<UcCollectionListData> dataList, int type) {
        deleteList.clear();
        this.dataList.clear();
        this.dataList.addAll(dataList);
        this.type = type;
        notifyDataSetChanged();
    }

    public void setClickListener(CollectionItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // Leaving edit mode drops the selection, while entering it keeps whatever was selected
        // before.
        if (!isEdit) {
            deleteList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Selects every position from 0 to size minus 1, or none, then reports the count. With 4
     * items, true gives {0,1,2,3} and reports 4.
     */
    public void setFull(boolean isFull) {
        if (isFull) {
            deleteList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                deleteList.add(i);
            }
        } else {
            deleteList.clear();
        }
        if (clickListener != null) {
            clickListener.onSelectSizeChange(deleteList.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than an empty string when nothing is selected. Otherwise it joins each
     * selected row's star_id with commas, in set iteration order, which need not match screen
     * order. Positions {0,2} holding ids 11 and 15 give "11,15" or "15,11".
     */
    public String getSelectIdString() {
        if (deleteList.isEmpty()) {
            return null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer integer : deleteList) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                int id = dataList.get(integer).getStar_id();
                stringBuilder.append(id);
            }
            return stringBuilder.toString();
        }
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_uc_collection_article_item, parent, false);
        CollectionViewHolder holder = new CollectionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {
        holder.item_text.setText(dataList.get(position).getTitle());
        // A pic containing "http" is loaded as given. Any other non-empty value is prefixed with
        // TMServerConfig.BASE_URL. A null or empty pic loads the default drawable.
        if (dataList.get(position).getPic() != null && !TextUtils.isEmpty(dataList.get(position).getPic())) {
            if (dataList.get(position).getPic().contains("http")) {
                Glide.with(mContext).load(dataList.get(position).getPic()).apply(requestOptions)
                        .into(holder.img_icon);
            } else {
                Glide.with(mContext).load(TMServerConfig.BASE_URL + dataList.get(position).getPic()).apply(requestOptions)
                        .into(holder.img_icon);
            }
        } else {
            Glide.with(mContext).load(R.drawable.collection_default).apply(requestOptions)
                    .into(holder.img_icon);
        }
        // Type 2 falls through to default, which does nothing more. A type other than 1 or 2
        // leaves the overlay's visibility unchanged.
        switch (type) {
            case 1:
                holder.bofang.setVisibility(View.GONE);
                break;
            case 2:
                holder.bofang.setVisibility(View.VISIBLE);
            default:
                break;
        }
        if (isEdit) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (deleteList.contains(position)) {
                holder.selectIcon.setImageResource(R.drawable.icon_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.icon_unselect);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        // The handler captures the position bound here. In edit mode it toggles that position and
        // rebinds only that row so its select icon updates. Otherwise the item goes to the
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (isEdit) {
                    if (deleteList.contains(position)) {
                        deleteList.remove(position);
                    } else {
                        deleteList.add(position);
                    }
                    notifyItemChanged(position);
                    if (clickListener != null) {
                        clickListener.onSelectSizeChange(deleteList.size());
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onCollectionItemClick(dataList.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView item_text;
        ImageView img_icon;
        ImageView bofang, selectIcon;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            item_text = itemView.findViewById(R.id.txt_content);
            img_icon = itemView.findViewById(R.id.img_icon);
            bofang = itemView.findViewById(R.id.bofang);
            selectIcon = itemView.findViewById(R.id.select_image_icon);
        }
    }
}
