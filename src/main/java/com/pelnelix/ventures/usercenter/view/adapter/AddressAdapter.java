/*
 * Shows the user's saved addresses in a RecyclerView, one row per address bean with name, phone,
 * full address and a default marker. The caller supplies the rows through refreshData and a
 * callback through setListener. Each row's edit and delete controls hand that row's bean back to
 * the listener. Listeners are attached on each bind, so a click acts on the bean from that row's
 * latest bind.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.server.bean.UserAddressList;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    private List<UserAddressList.UserAddressBean> addressList = new ArrayList<>();

    private OnItemSelectListener listener;

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later changes show up on
     * the next bind. All rows are redrawn.
     */
    public void refreshData(List<UserAddressList.UserAddressBean> addressList){
        this.addressList = addressList;
        notifyDataSetChanged();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_address_item,parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AddressViewHolder holder, int position) {
        final UserAddressList.UserAddressBean bean = addressList.get(position);
        holder.nameTv.setText(bean.getReal_name());
        holder.phoneTv.setText(bean.getMobile());
        holder.addressTv.setText(bean.getFullAddress());
        // Only an is_default value of exactly 1 shows the marker. Any other value hides it with
        // GONE, so it takes no space in the row.
        holder.defaultView.setVisibility(bean.getIs_default() == 1 ? View.VISIBLE : View.GONE);
        // Setting the handlers on every bind makes a recycled holder report its current bean, not
        // the one it showed before. With no listener set, a click only reaches AutoTrackerAgent.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (listener != null){
                    listener.itemEdit(bean);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (listener != null){
                    listener.itemDelete(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    class AddressViewHolder extends RecyclerView.ViewHolder{
        TextView nameTv;
        TextView phoneTv;
        TextView addressTv;
        View defaultView;
        View editView;
        View deleteView;

        /**
         * Finds the six child views once per inflated row, so binding does not repeat the lookups.
         */
        public AddressViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.name_tv);
            phoneTv = itemView.findViewById(R.id.phone_tv);
            addressTv = itemView.findViewById(R.id.address_tv);
            defaultView = itemView.findViewById(R.id.default_tv);
            editView  = itemView.findViewById(R.id.edit_tv);
            deleteView = itemView.findViewById(R.id.delete_tv);
        }
    }

    public interface OnItemSelectListener{
        void itemEdit(UserAddressList.UserAddressBean bean);
        void itemDelete(UserAddressList.UserAddressBean bean);
    }
}
