/*
 * Shows the names of the discount tabs and highlights one selected index. The selected title is
 * drawn in the theme color at size 17, and the others in black at size 14. Whenever the titles or
 * the selection change, the selected name is logged through StatService as a "title_click" event.
 * A tapped row only reports its position to DiscountHomeContract.TitleClickListener; the highlight
 * moves only when setSelectPosition is called.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTitleBean;
import com.pelnelix.ventures.usercenter.discount_coupon.home.DiscountHomeContract;

import java.util.ArrayList;
import java.util.List;

public class DiscountTitleAdapter extends RecyclerView.Adapter<DiscountTitleAdapter.TitleViewHolder>{

    private Context mContext;
    private List<String> titleList;
    /**
     * Index of the highlighted title. It starts at 0 and is not reset when setData loads new
     * titles.
     */
    private int select;
    private DiscountHomeContract.TitleClickListener mClickListener;//接口回调

    public DiscountTitleAdapter(Context context) {
        this.select = 0;
        this.titleList = new ArrayList<>();
        this.mContext = context;
    }


    public void setClickListener(DiscountHomeContract.TitleClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Only the names are kept from the beans.
     */
    public void setData(List<DiscountTitleBean> titles) {
        titleList.clear();
        for(DiscountTitleBean title : titles){
            titleList.add(title.getName());
        }

        // Logging happens only when the index is in range; for example, select 3 with two titles
        // logs nothing.
        if(titleList.size() > select) {
            StatService.onEvent(mContext, "title_click", titleList.get(select)); //统计当前选中的标签
        }

        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        // The index is stored without a range check; an out-of-range value simply highlights no
        // row.
        select = position;

        if(titleList.size() > select) {
            StatService.onEvent(mContext, "title_click", titleList.get(select)); //统计当前选中的标签
        }
        notifyDataSetChanged();
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.view_discount_title_item,parent,false);
        return new TitleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, final int position) {
        holder.title.setText(titleList.get(position));
        holder.titleInvisible.setText(titleList.get(position));

        if(select == position){
            holder.title.setTextColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(mContext)));
            // setTextSize with no unit uses sp.
            holder.title.setTextSize(17);
        }else{
            holder.title.setTextColor(mContext.getResources().getColor(R.color.black_pure));
            holder.title.setTextSize(14);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoTrackerAgent.onViewClick(view);
                if (mClickListener != null) {
                    // Passes the bound position; selection state is not changed here.
                    mClickListener.onTitleClickListener(position);
                }
            }
        });
    }


    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView titleInvisible;


        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.discount_title);
            titleInvisible = itemView.findViewById(R.id.discount_invisible);
        }




    }


}
