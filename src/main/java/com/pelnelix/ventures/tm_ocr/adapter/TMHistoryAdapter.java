/*
 * Binds a list of scan records to cards in a RecyclerView, each showing the record's time, a label
 * for its type code and its recognized text. The adapter keeps the caller's list itself, so the
 * caller must change that list and notify the adapter for updates to appear. Taps and long presses
 * on a card pass through the ViewHolder to optional listeners set from outside, which receive the
 * card's layout position.
 */
package com.pelnelix.ventures.tm_ocr.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_ocr.R;
import com.pelnelix.ventures.tm_ocr.entity.TMMemoryEntity;

import java.util.ArrayList;

public class TMHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given rather than copied, so getItemCount and onBindViewHolder read the caller's
     * current list.
     */
    Context context;
    ArrayList<TMMemoryEntity> items;
    public TMHistoryAdapter(Context context, ArrayList<TMMemoryEntity> items) {
        this.context = context;
        this.items   = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tm_ocr_history_list_item_view,parent,false);
        // Replaces the inflated params with full width (-1, MATCH_PARENT) and content height (-2,
        // WRAP_CONTENT) so each card spans the list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-2);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final TMMemoryEntity entity = items.get(position);
        viewHolder.time.setText(entity.getTime());
        // Codes 0 to 6 each get a fixed label; any other code sets nothing, so a recycled holder
        // keeps the label of the record it showed before.
        switch (entity.getType()){
            case 0:
                viewHolder.type.setText("文字");
                break;
            case 1:
                viewHolder.type.setText("银行卡");
                break;
            case 2:
                viewHolder.type.setText("身份证");
                break;
            case 3:
                viewHolder.type.setText("驾驶证");
                break;
            case 4:
                viewHolder.type.setText("行驶证");
                break;
            case 5:
                viewHolder.type.setText("车牌");
                break;
            case 6:
                viewHolder.type.setText("票据");
                break;
        }
        viewHolder.content.setText(entity.getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        TextView type,time,content;
        CardView root;
        ViewHolder(View itemView) {
            super(itemView);
            type    = (TextView) itemView.findViewById(R.id.type_tv);
            time    = (TextView) itemView.findViewById(R.id.time_tv);
            content = (TextView) itemView.findViewById(R.id.content_tv);
            root    = itemView.findViewById(R.id.root_view);
            root.setOnClickListener(this);
            root.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            AutoTrackerAgent.onViewClick(v);
            if (itemClickListener!=null){
                // The layout position is the row as currently drawn, and the listener uses it to
                // find the record; for example, tapping the third card passes 2.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so no click follows; with no listener,
            // returning false lets the press fall through to normal handling.
            if (longItemClickListener!=null){
                longItemClickListener.onLongItemClick(getLayoutPosition());
                return true;
            }
            return false;
        }
    }

    OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    OnLongItemClickListener longItemClickListener;
    public void setOnLongItemClickListener(OnLongItemClickListener listener){
        this.longItemClickListener = listener;
    }

    public interface OnLongItemClickListener{
        void onLongItemClick(int position);
    }

}
