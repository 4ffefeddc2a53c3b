/*
 * Sets grid spacing for VideoItem entries in a MultiTypeAdapter list. Style "small" is spaced as
 * two columns and "video_zj" as three, while other items and other adapters get no offsets. The
 * column comes from the item's smallIndex modulo the column count, not from the adapter position.
 */
package com.pelbelio.news.mobile.live_xm.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 间距，根据实际业务处理逻辑
 */
public class NewsRectBannerSpace extends RecyclerView.ItemDecoration {

    private int space;

    private int topBottom;

    private int startEnd;

    private int index = 0;

    public NewsRectBannerSpace(Context mContext) {
        // Converted once: 7.5 dp between columns, 10 dp below each item, 15 dp at the outer edges.
        space = CommonUtils.dip2px(mContext, 7.5f);
        topBottom = CommonUtils.dip2px(mContext, 10);
        startEnd = CommonUtils.dip2px(mContext, 15);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        //根据对应的位置设置左右间距
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof MultiTypeAdapter) {
            MultiTypeAdapter typeAdapter = (MultiTypeAdapter) adapter;
            Items items = (Items) typeAdapter.getItems();
            int pos = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition returns -1 for views no longer bound to a position, so
            // positions outside the item list are skipped.
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            Object ob = items.get(pos);
            if (ob instanceof VideoItem) {
                VideoItem item = (VideoItem) ob;
                if ("small".equals(item.style)) {
                    setOutRect(outRect, item, 2);
                } else if ("video_zj".equals(item.style)) {
                    setOutRect(outRect, item, 3);
                }
            }
        }

    }

    private void setOutRect(Rect outRect, VideoItem items, int row) {
        if (row == 1) {
            outRect.right = startEnd;
            outRect.left = startEnd;
        } else {
            // Two columns: smallIndex 4 gives column 0 with left 15 dp and right 7.5 dp, and
            // smallIndex 5 gives column 1 with left 7.5 dp and right 15 dp. With three columns the
            // last column gets 5 and 10 raw pixels, not dp, and the middle column gets 7.5 dp on
            // each side.
            if (items.smallIndex % row == 0) {
                outRect.right = space;
                outRect.left = startEnd;
            } else {
                if (items.smallIndex % row == row - 1) {

                    if (row == 3) {
                        outRect.left = 5;
                        outRect.right = 10;
                    } else {
                        outRect.right = startEnd;
                        outRect.left = space;
                    }

                } else {
                    outRect.right = space;
                    outRect.left = space;
                }
            }
        }

        // Every spaced item gets the same bottom gap whatever its column.
        outRect.bottom = topBottom;
    }
}
