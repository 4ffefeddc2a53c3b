/*
 * Holder for the loading row; its layout is inflated once and DelegateAdapter never binds it.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 加载中的视图
 */
class LoadingHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    LoadingHolder(View itemView) {
        super(itemView);
    }

}
