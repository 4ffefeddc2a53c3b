/*
 * Reuses all binding and click handling of RoundLeft1Binder and changes only the inflated layout.
 * That layout must therefore contain every view id the RoundLeft1Binder ViewHolder looks up,
 * including the tag view it attaches a listener to.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;

public class RoundRight1Binder extends RoundLeft1Binder {
    public RoundRight1Binder(){}
    public RoundRight1Binder(boolean showTag){
        super(showTag);
    }
    @NonNull
    @Override
    protected RoundLeft1Binder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_round_right_layout, parent, false);
        return new RoundLeft1Binder.ViewHolder(view, showTag);
    }

}
