// Stand-in for CyFlowLayout (com.cy.cyflowlayoutlibrary): gives a FlowLayout its item views and
// hears their taps.
package com.cy.cyflowlayoutlibrary;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public abstract class FlowLayoutAdapter<T> {
    private final List<T> mList;

    public FlowLayoutAdapter(List<T> list) {
        mList = list;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public abstract int getItemLayoutID(int position, T bean);

    public abstract void bindDataToView(ViewHolder holder, int position, T bean);

    public abstract void onItemClick(int position, T bean);

    public static class ViewHolder {
        private final View mItemView;

        public ViewHolder(View itemView) {
            mItemView = itemView;
        }

        public void setText(int viewId, String text) {
            ((TextView) mItemView.findViewById(viewId)).setText(text);
        }
    }
}
