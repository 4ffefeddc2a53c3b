/*
 * Holder for the empty-data row; its layout is inflated once and DelegateAdapter never binds it.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 空数据的视图
 */
class EmptyHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    EmptyHolder(View itemView) {
        super(itemView);
    }

}
