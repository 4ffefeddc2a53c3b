/*
 * Adds horizontal gaps around RecyclerView items, sized from a dp amount converted to pixels in
 * the constructor. Vertical lists give every item the same left and right inset. Horizontal lists
 * put one gap before each item, with five gaps before the first and after the last.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.util.CommonUtils;

/**
 * @Description: RecycleView添加间距
 */

public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    private int mOrientation;
    private int mDividerHeight = 20;
    private int itemLength = 0;


    /**
     * 列表项之间的间距
     *
     * @param context
     * @param orientation 列表方向 LinearLayoutManager.HORIZONTAL  and LinearLayoutManager.VERTICAL
     * @param resId       间距大小（dp）
     */
    public LinearSpaceItemDecoration(Context context, int orientation, int resId) {
        mOrientation = orientation;
        // The third argument is converted as a dp count, not looked up as a resource.
        mDividerHeight = CommonUtils.dip2px(context, resId);
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants pass; any other value throws before the
        // decoration is used.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The count is read from the adapter on every call, so the parent must have an adapter
        // set.
        itemLength = parent.getAdapter().getItemCount();
        if (mOrientation == VERTICAL_LIST) {
            if (parent.getChildAdapterPosition(view) == itemLength - 1) { //最后一列
                outRect.set(mDividerHeight, 0, mDividerHeight, 0);
            } else {
                outRect.set(mDividerHeight, 0, mDividerHeight, 0);
            }
        } else {
            //水平分割线
            if (parent.getChildAdapterPosition(view) == 0) { //第一行
                // With 4 dp at density 2 the gap is 8 px: the first item gets 40 px on its left,
                // middle items 8 px, and the last 8 px left and 40 px right. A one-item list
                // matches this first branch, so it gets no trailing gap.
                outRect.set(mDividerHeight * 5, 0, 0, 0);
            } else if (parent.getChildAdapterPosition(view) == itemLength - 1) { //最后一行
                outRect.set(mDividerHeight, 0, mDividerHeight * 5, 0);
            } else {
                outRect.set(mDividerHeight, 0, 0, 0);
            }
        }
    }

}
