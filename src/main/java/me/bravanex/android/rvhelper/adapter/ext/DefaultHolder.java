/*
 * Holder for the blank placeholder row; DelegateAdapter never binds it because it is a
 * DelegateViewHolder.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 空白视图
 */
class DefaultHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    DefaultHolder(View itemView) {
        super(itemView);
    }

}
