/*
 * Adapter for the saved-car list. Position 0 always uses the add-car layout, and every later
 * position is a car row built from the CarBean at the same index. ViewHolder forwards clicks on
 * whichever of add_car_ll, car_ll or delete_car_ll its layout contains. It passes the clicked
 * view, so the listener can tell add, query and delete apart by id.
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.CarBean;

import java.util.List;

/**
 * 保存的车辆。第 0 项是"添加车辆"，其后每辆车一行（点行查询，点删除删掉）；
 * 点击交回被点的 view（add_car_ll、car_ll 或 delete_car_ll）和位置
 */
public class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int TYPE_ADD = 0;
    private static final int TYPE_CAR = 1;

    private Context context;
    /**
     * The item count equals this list's size, so element 0 only fills the add row and is never
     * bound. With three elements there are two car rows.
     */
    private List<CarBean> carBeans;
    private OnItemClickListener listener;

    public CarsAdapter(Context context, List<CarBean> carBeans, OnItemClickListener listener) {
        this.context = context;
        this.carBeans = carBeans;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ADD : TYPE_CAR;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADD ? R.layout.tm_vi_add_car_item : R.layout.tm_vi_car_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            // The add row has no data to bind.
            return;
        }
        CarBean carBean = carBeans.get(position);
        // The plate is shown in upper case.
        holder.numberTv.setText(carBean.getCarNumber().toUpperCase());
        holder.cityTv.setText(carBean.getCityName());
        // An empty or null untreated count shows a prompt to run a query. Otherwise, e.g.
        // untreated "2", points "6", fine "200" reads 未处理2条  扣6分  罚款200元.
        if (TextUtils.isEmpty(carBean.getUntreated())) {
            holder.summaryTv.setText("点击查询违章");
        } else {
            holder.summaryTv.setText("未处理" + carBean.getUntreated() + "条  扣" + carBean.getTotalPoints() + "分  罚款" + carBean.getTotalFine() + "元");
        }
    }

    @Override
    public int getItemCount() {
        return carBeans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView numberTv, cityTv, summaryTv;

        ViewHolder(View itemView) {
            super(itemView);
            numberTv = itemView.findViewById(R.id.car_number_tv);
            cityTv = itemView.findViewById(R.id.car_city_tv);
            summaryTv = itemView.findViewById(R.id.car_summary_tv);
            // Each layout holds only some of these ids, so missing ones are skipped by the null
            // check.
            for (int id : new int[]{R.id.add_car_ll, R.id.car_ll, R.id.delete_car_ll}) {
                View view = itemView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View v) {
            AutoTrackerAgent.onViewClick(v);
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION when the holder's position
                // is unknown, and that value is passed on as is.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
