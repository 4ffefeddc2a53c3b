/*
 * Shows browsing history grouped into three sections by age, each headed by a title row, with an
 * edit mode for picking rows to delete. setData drops any title rows in its input and sorts the
 * rest with betweenDayType into today, within a week and earlier. It then rebuilds dataList as
 * each non-empty group's header followed by its items. getItemViewType marks headers 1 and content
 * 2, and onCreateViewHolder picks the layout from that. Selection holds positions in the rebuilt
 * list, never headers, and getSelectIdString turns it into comma-separated footprint ids.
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
import com.pelnelix.ventures.usercenter.server.bean.UcHistoryListData;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UcHistoryListData> dataList = new ArrayList<>();
    /**
     * Positions in dataList of selected content rows. Header positions are never added, because
     * only content rows get click handlers and setFull skips headers.
     */
    private Set<Integer> deleteList = new HashSet<>();

    private boolean isEdit = false;
    /**
     * Number of section headers the last setData added, from 0 to 3.
     */
    private int titleCount = 0;

    public interface HistoryItemListener {
        //历史记录单击
        void onHistoryItemClick(UcHistoryListData bean);

        //选择的数据改变
        void onSelectSizeChange(int size);
    }

    private HistoryItemListener clickListener;

    private Context mContext;

    private RequestOptions requestOptions;

    public HistoryAdapter(Context context) {
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.collection_default)
                .error(R.drawable.collection_default)
                .transform(new GlideRoundTransform(mContext, 5));
        mContext = context;

    }

    /**
     * Items keep their input order within a group; only the group order is fixed. Inputs aged 0,
     * 10 and 2 days become [today header, item0, week header, item2, earlier header, item1].
     */
    public void setData(List<UcHistoryListData> dataList) {
        deleteList.clear();
        this.dataList.clear();
        titleCount = 0;

        List<UcHistoryListData> listData1 = new ArrayList<>();
        List<UcHistoryListData> listData2 = new ArrayList<>();
        List<UcHistoryListData> listData3 = new ArrayList<>();

        for (UcHistoryListData bean : dataList) {
            // Title rows in the input are skipped, so headers come only from the groups built
            // here.
            if (!bean.getIs_title()) {
                // create_time is treated as seconds and multiplied by 1000 to get the milliseconds
                // Calendar expects.
                int type = betweenDayType(bean.getCreate_time() * 1000L);
                if (type == 1) {
                    listData1.add(bean);
                }
                if (type == 2) {
                    listData2.add(bean);
                }
                if (type == 3) {
                    listData3.add(bean);
                }
            }
            //待处理的数据内存在title的情况

        }
        if (listData1.size() > 0) {
            UcHistoryListData titleBean1 = new UcHistoryListData();
            titleBean1.setIs_title(true);
            titleBean1.setTitle_big("今天");
            this.dataList.add(titleBean1);
            this.dataList.addAll(listData1);
            titleCount = titleCount + 1;
        }
        if (listData2.size() > 0) {
            UcHistoryListData titleBean2 = new UcHistoryListData();
            titleBean2.setIs_title(true);
            titleBean2.setTitle_big("一周内");
            this.dataList.add(titleBean2);
            this.dataList.addAll(listData2);
            titleCount = titleCount + 1;
        }
        if (listData3.size() > 0) {
            UcHistoryListData titleBean3 = new UcHistoryListData();
            titleBean3.setIs_title(true);
            titleBean3.setTitle_big("更早");
            this.dataList.add(titleBean3);
            this.dataList.addAll(listData3);
            titleCount = titleCount + 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns 1 for today or a later day in the same year, 2 for 1 to 6 calendar days back, and 3
     * for anything older. It compares calendar days in the default time zone, not elapsed hours.
     */
    private int betweenDayType(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        // Across a year boundary, the length of the time's year is added to the difference. Today
        // on day 3 and a time on day 364 of a 365-day previous year give 3 - 364 + 365 = 4, so
        // type 2. Any other year difference returns 3 at once.
        int betweenDay = calendar1.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        int year1 = calendar1.get(Calendar.YEAR);
        if (year != year1) {
            if (year == year1 - 1) {
                betweenDay += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            } else {
                return 3;
            }
        }
        if (betweenDay <= 0) {
            return 1;
        } else if (betweenDay < 7) {
            return 2;
        } else {
            return 3;
        }
    }

    public void setClickListener(HistoryItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Clears the selection both when entering and when leaving edit mode.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        deleteList.clear();
        notifyDataSetChanged();
    }

    /**
     * Only content rows are selected, so the reported size excludes headers. Two headers and five
     * items select five.
     */
    public void setFull(boolean isFull) {
        if (isFull) {
            deleteList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).getIs_title()) {
                    deleteList.add(i);
                }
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
     * Returns null when nothing is selected. Otherwise it joins the footprint_id of each selected
     * row with commas, in set iteration order. The title check skips headers, which the selection
     * does not hold.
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
                if (!dataList.get(integer).getIs_title()) {
                    int id = dataList.get(integer).getFootprint_id();
                    stringBuilder.append(id);
                }
            }
            return stringBuilder.toString();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder historyViewHolder;
        // viewType comes from getItemViewType: 1 is a section header and anything else is a
        // content row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_title_item, parent, false);
            historyViewHolder = new HistoryTitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_content_item, parent, false);
            historyViewHolder = new HistoryViewHolder(view);
        }

        return historyViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        if (h instanceof HistoryViewHolder) {
            // The view type already matches content holders to non-title rows; this check guards
            // the bind again.
            if (!dataList.get(position).getIs_title()) {
                ((HistoryViewHolder) h).item_text.setText(dataList.get(position).getTitle());
                // Same URL rule as the collection list: "http" values load as given, other values
                // get TMServerConfig.BASE_URL prepended, and null or empty loads the default
                // drawable.
                if (dataList.get(position).getPic() != null && !TextUtils.isEmpty(dataList.get(position).getPic())) {
                    if (dataList.get(position).getPic().contains("http")) {
                        Glide.with(mContext).load(dataList.get(position).getPic())
                                .apply(requestOptions)
                                .into(((HistoryViewHolder) h).img_icon);
                    } else {
                        Glide.with(mContext).load(TMServerConfig.BASE_URL + dataList.get(position).getPic())
                                .apply(requestOptions)
                                .into(((HistoryViewHolder) h).img_icon);
                    }
                } else {
                    Glide.with(mContext).load(R.drawable.collection_default)
                            .apply(requestOptions)
                            .into(((HistoryViewHolder) h).img_icon);
                }
                if (isEdit) {
                    ((HistoryViewHolder) h).selectIcon.setVisibility(View.VISIBLE);
                    if (deleteList.contains(position)) {
                        ((HistoryViewHolder) h).selectIcon.setImageResource(R.drawable.icon_select);
                    } else {
                        ((HistoryViewHolder) h).selectIcon.setImageResource(R.drawable.icon_unselect);
                    }
                } else {
                    ((HistoryViewHolder) h).selectIcon.setVisibility(View.GONE);
                }
                // The captured position is toggled in edit mode, and only that row is rebound.
                // Outside edit mode the item goes to onHistoryItemClick.
                h.itemView.setOnClickListener(new View.OnClickListener() {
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
                                clickListener.onHistoryItemClick(dataList.get(position));
                            }
                        }
                    }
                });
            }
        }
        // Headers show only their section name from title_big and get no click handler.
        if (h instanceof HistoryTitleViewHolder) {
            ((HistoryTitleViewHolder) h).title.setText(dataList.get(position).getTitle_big());
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows report 1 and content rows 2. onCreateViewHolder relies on these two values.
        return dataList.get(position).getIs_title() ? 1 : 2;
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView item_text;
        ImageView img_icon, selectIcon;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            item_text = itemView.findViewById(R.id.txt_content);
            img_icon = itemView.findViewById(R.id.img_icon);
            selectIcon = itemView.findViewById(R.id.select_image_icon);
        }
    }

    class HistoryTitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HistoryTitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.history_title);
        }
    }
}
