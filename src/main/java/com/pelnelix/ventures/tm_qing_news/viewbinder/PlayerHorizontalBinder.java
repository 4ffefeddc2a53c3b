/*
 * Shows a plate as a horizontally scrolling strip of video items inside a JellyLayout that can be
 * dragged past its right edge. Dragging far enough to the right and releasing opens a "more"
 * screen, which is a service page when the plate has an Android "more" URL and a list page
 * otherwise. bind only rebuilds the inner adapter when it reports new data, applying the plate's
 * aspect ratio, plate id and jump mode first. The static helpers set up a horizontal play-region
 * calculator and, on scroll, pause an off-screen video from this adapter before passing the
 * visible range to the calculator.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.PlayerHorizontalItemAdapter;
import com.pelnelix.ventures.tm_qing_news.common.HorizontalScrollCalculatorHelper;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsServiceMoreActivity;
import com.pelnelix.ventures.tm_qing_news.widget.JellyLayout;
import com.pelnelix.ventures.tm_qing_news.widget.RightDragToOpenView;

import me.drakeet.multitype.ItemViewBinder;
import me.bravanex.android.devkit.utils.SizeUtils;

public class PlayerHorizontalBinder extends ItemViewBinder<Plates.Plate, PlayerHorizontalBinder.ViewHolder> {
    /**
     * Type key under which plates of this kind are presumably matched to this binder.
     */
    public static final String BINDER_TYPE = "video_slide";


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_horizontal_player, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        holder.item = item;

        // The plate is stored on the holder before bind so that the drag-to-open listener, created
        // once in the constructor, reads the current plate.
        holder.bind(item);
    }

    /**
     * Gives every item except the first a left gap, so spacing appears only between items and
     * never before the first one.
     */
    private static class HorizontalDecoration extends RecyclerView.ItemDecoration {
        private final int mGap;

        public HorizontalDecoration(int gap) {
            this.mGap = gap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            // With a 10dp gap, item 0 starts flush at the left edge and items 1, 2 and so on each
            // start 10dp after the previous item.
            if (position == 0) {
                outRect.left = 0;
            } else {
                outRect.left = mGap;
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final PlayerHorizontalItemAdapter mAdapter;
        private JellyLayout jellyLayout;
        private RightDragToOpenView rightDragToOpenView;
        private Plates.Plate item;


        ViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();


            jellyLayout = itemView.findViewById(R.id.jelly);

            rightDragToOpenView = new RightDragToOpenView(context);

            jellyLayout.setRightView(rightDragToOpenView);
            // A plain empty View fills the left slot, so only the right side shows a drag
            // indicator.
            jellyLayout.setLeftView(new View(context));

            jellyLayout.setOnScrollChangedListener(jellyLayout -> {
                // Copies the current drag progress to the right-side indicator so it can follow
                // the drag.
                rightDragToOpenView.setProcess(jellyLayout.getCurrProcess());
                return null;
            });
            // Dragging far enough past the right edge opens the "more" page
            jellyLayout.setOnResetListener(jellyLayout -> {
                // Only a release beyond a progress of 0.07 in the right region counts as a request
                // to open the "more" page, so a small accidental drag is ignored.
                if (jellyLayout.getCurrProcess() > 0.07 && jellyLayout.getCurrRegion() == JellyLayout.REGION_RIGHT) {
                    if (item.extendStyle != null && !TextUtils.isEmpty(item.extendStyle.moreAndroidUrl)) {
                        Intent plateIntent = new Intent(context, TMNewsServiceMoreActivity.class);
                        plateIntent.putExtra("title", item.plateName);
                        plateIntent.putExtra("url", item.extendStyle.moreAndroidUrl);
                        plateIntent.putExtra("plate_id", item.extendStyle.moreAndroidParam);
                        context.startActivity(plateIntent);
                    } else {
                        Intent plateIntent = new Intent(context, TMNewsListMoreActivity.class);
                        plateIntent.putExtra("title", item.plateName);
                        plateIntent.putExtra("plate_id", item.plateId);
                        // The list page also receives the template style and, when present, the
                        // banner size and row settings from extendStyle.
                        plateIntent.putExtra("plate_style", item.templateConf.style);
                        if (item.extendStyle != null) {
                            plateIntent.putExtra("jx_banner_wh", item.extendStyle.widthHeight);
                            plateIntent.putExtra("jx_banner_row", item.extendStyle.row);
                        }
                        context.startActivity(plateIntent);

                    }
                }
                return false;
            });


            // 10dp converted to pixels for this screen, used as the spacing between horizontal
            // items.
            int gap = SizeUtils.dp2px(context, 10);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.horizontal_player_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new PlayerHorizontalItemAdapter();
            recyclerView.addItemDecoration(new HorizontalDecoration(gap));
            recyclerView.setAdapter(mAdapter);
        }

        void bind(Plates.Plate plate) {
            // needUpdate gates all work here, so rebinding the same service list does not reset
            // the strip or refresh the adapter.
            if (mAdapter.needUpdate(plate.serviceLists)) {
                if (plate.extendStyle != null) {
                    try {
                        // A proportion such as "3:4" gives w = 3 and h = 4, so the adapter
                        // receives a width/height ratio of 0.75.
                        String[] res = plate.extendStyle.kuaixunProportion.split(":");
                        if (res.length >= 2) {
                            int w = Integer.parseInt(res[0]);
                            int h = Integer.parseInt(res[1]);
                            float r = 1f * w / h;
                            mAdapter.updateWidthHeightRatio(r);
                        }
                        // Inside the same try block, so if the proportion cannot be parsed the
                        // plate id is not set on this pass either.
                        mAdapter.setPlateId(Integer.parseInt(plate.extendStyle.moreAndroidParam));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Set outside the try block, so the jump mode is applied even when the
                    // proportion or plate id fails to parse.
                    mAdapter.setJumpMode(plate.extendStyle.isVideoDetail);
                }
                mAdapter.setList(plate.serviceLists);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The play region is the window centre plus or minus 180dp. For example, a 1080px-wide window
     * at 3x density has a 540px margin, which gives playLeft 0 and playRight 1080. The variable h
     * holds the window width.
     */
    public static HorizontalScrollCalculatorHelper getHorizontalScrollCalculatorHelper(Context context) {
        int h = UIUtils.getWindowWidth(context);
        int playLeft = h / 2 - SizeUtils.dp2px(context, 180);
        int playRight = h / 2 + SizeUtils.dp2px(context, 180);
        HorizontalScrollCalculatorHelper horizontalScrollCalculatorHelper = new HorizontalScrollCalculatorHelper(R.id.horizontal_player, playLeft, playRight);
        return horizontalScrollCalculatorHelper;
    }

    /**
     * Runs the visibility check and pause first, then lets the calculator choose what to auto-play
     * within the same layout state.
     */
    public static void auto(final LinearLayoutManager linearLayoutManager,
                            HorizontalScrollCalculatorHelper horizontalScrollCalculatorHelper) {
        setAutoPlay(linearLayoutManager, horizontalScrollCalculatorHelper);
        horizontalScrollCalculatorHelper.auto(linearLayoutManager);
    }

    private static void setAutoPlay(LinearLayoutManager linearLayoutManager, HorizontalScrollCalculatorHelper horizontalScrollCalculatorHelper) {
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        // Acts only when a video is playing and its tag belongs to PlayerHorizontalItemAdapter, so
        // videos from other lists are never paused here.
        if (GSYVideoManager.instance().getPlayPosition() >= 0) {
            int position = GSYVideoManager.instance().getPlayPosition();
            if (PlayerHorizontalItemAdapter.TAG.equals(GSYVideoManager.instance().getPlayTag())) {
                if (position < firstVisibleItem || position > lastVisibleItem) {
                    GSYVideoManager.onPause();
                }
            }
        }

        // The count covers both ends, so visible positions 2 to 4 give a count of 3.
        horizontalScrollCalculatorHelper.onScroll(firstVisibleItem,
                lastVisibleItem, lastVisibleItem - firstVisibleItem + 1);
    }
}
