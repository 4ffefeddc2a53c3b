/*
 * Holder for the error row; when given a listener, it makes the whole row clickable and passes
 * each click on.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.bravanex.android.rvhelper.adapter.OnErrorClickListener;

/**
 * 错误的视图
 */
class ErrorHolder extends RecyclerView.ViewHolder implements DelegateViewHolder {

    ErrorHolder(View itemView, @Nullable final OnErrorClickListener onErrorClickListener) {
        super(itemView);
        // With a null listener the row gets no click handler. The listener stays fixed for the
        // life of this holder.
        if (onErrorClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    onErrorClickListener.onErrorClick();
                }
            });
        }
    }

}
