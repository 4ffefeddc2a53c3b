/*
 * Shows tracking records in the order given, binding each record's time and text into one row. The
 * list passed in is held by reference and not re-sorted.
 */
package com.pelnelix.ventures.express.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.express.R;
import com.pelnelix.ventures.express.bean.QueryResultBean;

import java.util.List;

/**
 * 物流记录：时间与内容，按接口返回的顺序
 */
public class QueryResultAdapter extends RecyclerView.Adapter<QueryResultAdapter.ViewHolder> {

    private Context context;
    private List<QueryResultBean> queryResultBeans;

    public QueryResultAdapter(Context context, List<QueryResultBean> queryResultBeans) {
        this.context = context;
        this.queryResultBeans = queryResultBeans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent for layout parameters but not attached, as
        // RecyclerView requires.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tm_ep_query_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QueryResultBean bean = queryResultBeans.get(position);
        holder.timeTv.setText(bean.getTime());
        holder.contextTv.setText(bean.getContext());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size decides the row count.
        return queryResultBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv, contextTv;

        ViewHolder(View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time_tv);
            contextTv = itemView.findViewById(R.id.context_tv);
        }
    }
}
