/*
 * Binds each Information row in a list to a title text and a date text, taken from
 * informationTitle and stateTime.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.bravanex.android.rvhelper.adapter.AbstractEasyAdapter;
import me.bravanex.android.rvhelper.adapter.HelperHolder;

public class PoliticalDetailsAdapter extends AbstractEasyAdapter<Information> {
	public PoliticalDetailsAdapter(int layoutResId) {
		super(layoutResId);
	}
	
	@Override
	protected void convert(@NonNull HelperHolder<Information> holder, int position, Information data) {
		// Every bind writes a debug log line and records an exposure, so a row that is rebound on
		// scroll is counted again.
		Log.d("TAGTAG","设置数据");
		Track.showItem(data.informationId);

		TextView tv_title = (TextView) holder.getView(R.id.tv_title);
		tv_title.setText(data.informationTitle);

		TextView tv_date = (TextView) holder.getView(R.id.tv_date);
		tv_date.setText(data.stateTime);

	}
}
