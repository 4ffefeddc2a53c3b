/*
 * Sets per-item spacing for a RecyclerView with a linear layout. The constructor validates the
 * orientation, and all pixel values pass through UIUtils.dip2px. getItemOffsets compares each
 * child's adapter position with the adapter's current count to find the first and last items. In
 * vertical mode every item gets the same left and right inset. In horizontal mode the first item
 * gets a leading gap, the last item a trailing gap, and the rest only a left gap. setLeftSpace
 * changes the end gaps, and the field is read on every offset pass.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnelix.ventures.tm_qing_news.common.UIUtils;

public class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 列表布局——水平方向
     */
    public static final int HORIZONTAL_LIST = LinearLayout.HORIZONTAL;
    /**
     * 列表布局——垂直方向
     */
    public static final int VERTICAL_LIST = LinearLayout.VERTICAL;

    /**
     * 记录RecyclerView的布局方向
     */
    private int mOrientation;

    /**
     * item左右两边留白
     */
    private int mDividerHeight = 20;

    private int itemLength = 0;
    private Context mContext;
    private int leftSpace;

    public LinearSpaceItemDecoration(Context context, int orientation, int dividerHeight) {
        this.mContext = context;
        this.mOrientation = orientation;
        this.mDividerHeight = UIUtils.dip2px(context, dividerHeight);
        // Throws IllegalArgumentException for anything other than LinearLayout.HORIZONTAL (0) or
        // VERTICAL (1), so a bad orientation fails at construction rather than at layout.
        setOrientation(orientation);
    }

    public void setLeftSpace(int leftSpace) {
        // When positive, this replaces the doubled divider gap at both ends of a horizontal list.
        // Zero or less keeps the default ends.
        this.leftSpace = UIUtils.dip2px(mContext, leftSpace);
    }

    /**
     * 设置布局方向
     *
     * @param orientation 为HORIZONTAL_LIST或VERTICAL_LIST
     */
    private void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * 当列表赋值上去的时候就会去执行次方法
     *
     * @param outRect ItemDecoration的left、top、right、bottom的值来控制长、宽、左边距和右边距
     * @param view
     * @param parent
     * @param state
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The count is read on each call, so the last-item check follows the adapter as items are
        // added or removed.
        itemLength = parent.getAdapter().getItemCount();

        // 需要知道布局的方向才能决定留白的方向
        if (mOrientation == VERTICAL_LIST) {
            if (parent.getChildAdapterPosition(view) == itemLength - 1) {
                outRect.set(mDividerHeight, 0, mDividerHeight, 0);
            } else {
                outRect.set(mDividerHeight, 0, mDividerHeight, 0);
            }
        } else {
            // Example with mDividerHeight 20px, leftSpace 0 and three items: item 0 gets left 40,
            // item 1 gets left 20, and item 2 gets left 20 and right 40. A single item matches
            // this branch first, so it gets no trailing gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                if (leftSpace > 0) {
                    outRect.set(leftSpace, 0, 0, 0);
                } else {
                    outRect.set(mDividerHeight * 2, 0, 0, 0);
                }
            } else if (parent.getChildAdapterPosition(view) == itemLength - 1) {
                if (leftSpace > 0) {
                    outRect.set(mDividerHeight, 0, leftSpace, 0);
                } else {
                    outRect.set(mDividerHeight, 0, mDividerHeight * 2, 0);
                }
            } else {
                outRect.set(mDividerHeight, 0, 0, 0);
            }
        }
    }
}
