/*
 * Sets item spacing for Information entries in a MultiTypeAdapter list, based on each entry's
 * style and its place in a group. informationExtend.row acts as the column count: posInGroup % row
 * gives the column, and posInGroup < row marks the first line of the group. getItemOffsets looks
 * the entry up by adapter position and passes it to setOutRect. Other adapters, positions out of
 * range and non-Information entries get no offsets. setOutRect always sets the bottom gap, sets
 * the top gap on the first line, and picks left and right insets per style and column.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationExtend;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class NewsRectBannerSpace extends RecyclerView.ItemDecoration {

    /**
     * three_image items use their own local space and startEnd values in setOutRect, so these
     * fields keep their constructor values for every item.
     */
    private int space;
    private int topBottom;
    private int startEnd;
    private Context mContext;

    public NewsRectBannerSpace(Context context) {
        mContext = context;
        // Pixel values come from CommonUtils.dip2px: space from 4, topBottom and startEnd from 10.
        // Worked examples below are in these dp units.
        space = CommonUtils.dip2px(context, 4f);
        topBottom = CommonUtils.dip2px(context, 10f);
        startEnd = CommonUtils.dip2px(context, 10f);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof MultiTypeAdapter) {
            MultiTypeAdapter typeAdapter = (MultiTypeAdapter) adapter;
            Items items = (Items) typeAdapter.getItems();
            // The range check also skips RecyclerView.NO_POSITION (-1), which is returned for a
            // view whose adapter position is unknown.
            int pos = parent.getChildAdapterPosition(view);
            if (pos >= 0 && pos < items.size()) {

                Object ob = items.get(pos);
                if (ob instanceof Information) {
                    setOutRect(outRect, (Information) ob);
                }
            }
        }
    }

    private void setOutRect(Rect outRect, Information information) {
        // Entries without informationExtend get no offsets from this decoration.
        if (information.informationExtend != null) {
            InformationExtend infoEx = information.informationExtend;
            int row = infoEx.row;
            // With row 3, posInGroup 0–2 get a top gap and 3 onward do not, so rows inside a group
            // are separated only by the bottom gap.
            if (infoEx.posInGroup < row) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;

            if ("three_image".equals(information.style)) {//三图
                // Local values (5 and 11) shadow the fields for this style only.
                int space = CommonUtils.dip2px(mContext, 5f);
                int startEnd = CommonUtils.dip2px(mContext, 11f);
                if (row == 1) {
                    outRect.right = startEnd;
                    outRect.left = startEnd;
                } else {
                    //column==0
                    if (infoEx.posInGroup % row == 0) {
                        outRect.right = space;
                        outRect.left = startEnd;
                    } else if (infoEx.posInGroup % row == row - 1) {
                        outRect.right = startEnd;
                        outRect.left = space;
                    } else {
                        space = CommonUtils.dip2px(mContext, 7f);
                        outRect.right = space;
                        outRect.left = space;
                    }
                }
            } else if ("live_horizontally".equals(information.style) || "live_vertical".equals(information.style)) {
                // Only the first and last columns get horizontal offsets here (12 outside, 4
                // inside). Middle columns, when row is above 2, get none from this branch. With
                // row 1 every entry is column 0.
                if (infoEx.posInGroup % row == 0) {
                    outRect.right = space;
                    outRect.left = CommonUtils.dip2px(mContext, 12f);
                } else if (infoEx.posInGroup % row == row - 1) {
                    outRect.right = CommonUtils.dip2px(mContext, 12f);
                    outRect.left = space;
                }
            } else if ("jx_banner".equals(information.style)) {
                // A single-column banner gets no left, top or bottom gap, overriding the gaps set
                // above. Its right offset is not set.
                if (row == 1) {
                    outRect.left = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                } else if (row == 2) {
                    if (infoEx.posInGroup % row == 0) {
                        // Example for row 2: column 0 gets left 10 − 4 = 6, and column 1 gets left
                        // 10 − 2 = 8 and right 10. space / 2 is integer division on pixels.
                        outRect.left = startEnd - space;
                    } else {
                        outRect.right = startEnd;
                        outRect.left = startEnd - space / 2;
                    }
                } else {
                    if (infoEx.posInGroup % row == 0) {
                        outRect.left = startEnd;
                    } else if (infoEx.posInGroup % row == 1) {
                        // For 3 or more columns, the 1.5 × space product is truncated by the int
                        // cast. With 10 and 4 this gives left 4 for column 1 and for every column
                        // after it, and only column 0 gets the full 10.
                        outRect.left = (int) (startEnd - space * 1.5);
                    } else {
                        outRect.right = startEnd;
                        outRect.left = (int) (startEnd - space * 1.5);
                    }
                }
            } else {
                if (row == 1) {
                    // news_service16 clears all four sides, including the top and bottom set
                    // earlier.
                    if ("news_service16".equals(information.style)) {
                        outRect.right = 0;
                        outRect.left = 0;
                        outRect.top = 0;
                        outRect.bottom = 0;
                    } else {
                        outRect.right = startEnd;
                        outRect.left = startEnd;
                    }
                } else {
                    //column==0
                    if (infoEx.posInGroup % row == 0) {
                        outRect.right = space;
                        outRect.left = startEnd;
                    } else if (infoEx.posInGroup % row == row - 1) {
                        outRect.right = startEnd;
                        outRect.left = space;
                    } else {
                        outRect.right = space;
                        outRect.left = space;
                    }
                }
            }
        }
    }
}
