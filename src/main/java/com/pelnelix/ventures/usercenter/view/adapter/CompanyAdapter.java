/*
 * Shows company search results held as Gson JsonObjects, one row per object showing its unit_name.
 * A tap passes that object to the ItemListener.Company given at construction. setData replaces the
 * list and addData appends to it, and both redraw every row. Every row shares one layout and one
 * view type.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.inf.ItemListener;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<JsonObject> listData = new ArrayList<>();
    private Gson gson;
    private ItemListener.Company itemListener;

    private Context mContext;

    public CompanyAdapter(Context context, ItemListener.Company companyListener) {
        gson = new Gson();
        itemListener = companyListener;
        mContext = context;
    }

    public void setData(List<JsonObject> companyList) {
         // Keeps the caller's list itself, so a later addData appends into that same list. A null
         // list makes getItemCount return 0.
         listData = companyList;
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows and redraws everything rather than notifying only the
     * inserted range.
     */
    public void addData(List<JsonObject> companyList) {
         listData.addAll(companyList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_company_search, parent, false);
        return new ViewHolder(view, itemListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses view type 0, matching the single layout inflated in
        // onCreateViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JsonObject companyBean = listData.get(position);
        ((ViewHolder) holder).bind(companyBean);
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return listData != null ? listData.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView poi_name;

        private RelativeLayout rlPoiSearch;
        private ItemListener.Company itemClick;

        ViewHolder(View itemView, ItemListener.Company itemSelectedListener) {
            super(itemView);
            poi_name = itemView.findViewById(R.id.poi_name);
            rlPoiSearch = itemView.findViewById(R.id.rlPoiSearch);
            itemClick = itemSelectedListener;
        }

        @SuppressLint("SetTextI18n")
        void bind(JsonObject jsonObject) {
            StringBuilder unitNameBuilder = new StringBuilder();
            // Each object needs a unit_name member, since get is followed directly by getAsString.
            // An empty name leaves the row text empty.
            String unit_name = jsonObject.get("unit_name").getAsString();
            if (!TextUtils.isEmpty(unit_name)) {
                unitNameBuilder.append(unit_name);
            }
            poi_name.setText(unitNameBuilder);
            // The click goes to the adapter's listener field. The holder's itemClick was given
            // that same object by onCreateViewHolder.
            rlPoiSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    itemListener.clickCom(jsonObject);
                }
            });
        }
    }
}
