/*
 * Shows two channel lists in one flat grid. Position 0 is the "my" header, 1..m are the m "my"
 * channels, m+1 is the "other" header, and the others follow. The edit button or a long press on a
 * "my" cell turns on edit mode. In edit mode, tapping a "my" cell moves it to the front of the
 * other list, tapping an other cell appends it to the "my" list, and dragging reorders "my" cells
 * through onItemMove. Both lists are the caller's objects and are changed in place. Leaving edit
 * mode through the header button calls OnChannelListener.onComplete.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.List;

public class VideoChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IOnItemMoveListener {


    /**
     * These are the caller's lists, changed directly by every move and reorder. There is no copy,
     * so the caller sees each change.
     */
    private List<VideoCategory> mOtherChannelItems;
    private List<VideoCategory> mMyChannelItems;
    private ItemTouchHelper mItemTouchHelper;
    private LayoutInflater mInflater;
    /**
     * Controls whether taps move channels, whether touches start drags and whether bind shows the
     * edit icon on "my" cells.
     */
    private boolean isEditMode;
    private OnChannelListener channelListener;
    /**
     * The header view type values match positions: TYPE_MY_CHANNEL_HEADER is 0 and is also the
     * position of the first header, which getItemViewType relies on.
     */
    public static final int TYPE_MY_CHANNEL_HEADER = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_OTHER_CHANNEL_HEADER = 2;
    public static final int TYPE_OTHER = 3;

    //我的频道多了header，所以position要加1
    private static final int COUNT_PRE_MY_HEADER = 1;
    //其它频道多了header，所以position要加2
    private static final int COUNT_PRE_OTHER_HEADER = 2;

    /**
     * Created on the thread that builds the adapter. In the activity shown here that is the main
     * thread, so delayed moves run there.
     */
    private Handler delayHandler = new Handler();
    //位移动画时长，也是延迟通知移动的时长
    private static final long ANIM_TIME = 360L;
    //编辑模式下按下的时间，用于判断是否开始拖拽
    private long startTime;
    //按下后超过此时长的移动才开始拖拽
    private static final long SPACE_TIME = 100L;

    /**
     * Keeps references to both lists without copying them, and both must be non-null, because
     * getItemViewType and getItemCount read their sizes.
     */
    public VideoChannelAdapter(Context context, ItemTouchHelper mItemTouchHelper, List<VideoCategory> mMyChannelItems, List<VideoCategory> mOtherChannelItems) {

        this.mInflater=LayoutInflater.from(context);
        this.mItemTouchHelper=mItemTouchHelper;
        this.mMyChannelItems=mMyChannelItems;
        this.mOtherChannelItems=mOtherChannelItems;
    }

    public List<VideoCategory> getmMyChannelItems() {
        return mMyChannelItems;
    }

    public List<VideoCategory> getmOtherChannelItems() {
        return mOtherChannelItems;
    }

    /**
     * Example with 3 "my" channels: position 0 is the "my" header, positions 1 to 3 are TYPE_MY,
     * position 4 is the other header, and position 5 onward is TYPE_OTHER. With an empty "my"
     * list, position 1 is the other header.
     */
    @Override
    public int getItemViewType(int position) {
        return position == TYPE_MY_CHANNEL_HEADER ? TYPE_MY_CHANNEL_HEADER
                       : (position == mMyChannelItems.size() + 1 ? TYPE_OTHER_CHANNEL_HEADER
                            : ((position > TYPE_MY_CHANNEL_HEADER
                                    && position < mMyChannelItems.size() + 1) ? TYPE_MY : TYPE_OTHER));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view=null;
        RecyclerView.ViewHolder holder=null;
        switch (viewType){
            case TYPE_MY_CHANNEL_HEADER:
                view=mInflater.inflate(R.layout.item_channel_my_header,parent,false);
                final MyChannelHeaderViewHolder holder1 = new MyChannelHeaderViewHolder(view);
                holder = holder1;
                // The header button toggles edit mode. Leaving edit mode also calls the listener,
                // and a press that enters edit mode does not.
                holder1.tvBtnEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AutoTrackerAgent.onViewClick(view);
                        if (!isEditMode) {
                            // startEditMode calls notifyDataSetChanged, which rebinds every cell.
                            // That shows the edit icons and updates this header's text through
                            // onBindViewHolder.
                            startEditMode((RecyclerView) parent);
                            holder1.tvBtnEdit.setText(R.string.finish   );
                        } else {
                            // cancelEditMode only hides icons on attached cells, so the button
                            // text is set here by hand.
                            cancelEditMode((RecyclerView) parent);
                            holder1.tvBtnEdit.setText(R.string.edit);
                            if (null != channelListener) {
                                channelListener.onComplete();
                            }
                        }
                    }
                });

                break;
            case TYPE_MY:
                view=mInflater.inflate(R.layout.item_chanel,parent,false);
                final MyViewHolder myViewHolder=new MyViewHolder(view);
                myViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AutoTrackerAgent.onViewClick(view);
                        //必须保留一个栏目
                        if (mMyChannelItems.size() <=1) {
                            ToastUtil.showToast("栏目不能低于1个");
                            return;
                        }
                        int position = myViewHolder.getAdapterPosition();
                        if (!isEditMode) {
                            return;
                        }
                        RecyclerView recyclerView = (RecyclerView) parent;
                        // Looks up the view at position m+2, which is the first other cell. If
                        // that view is not attached, the move is simply notified without position
                        // work.
                        View targetView = recyclerView.getLayoutManager().findViewByPosition(mMyChannelItems.size() +
                                COUNT_PRE_OTHER_HEADER);
                        View currentView = recyclerView.getLayoutManager().findViewByPosition(position);
                        if (recyclerView.indexOfChild(targetView) >= 0) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                            //移除后目标位置是否是新的一行的第一个
                            if ((mMyChannelItems.size() - COUNT_PRE_MY_HEADER) % spanCount == 0) {
                                // 需要目标view的前一个view
                                View preTargetView = recyclerView.getLayoutManager().
                                        findViewByPosition(mMyChannelItems.size() + COUNT_PRE_OTHER_HEADER - 1);
                                preTargetView.getLeft();
                                preTargetView.getTop();
                            } else {
                                targetView.getLeft();
                                targetView.getTop();
                            }
                        }
                        // Performs the data change and the move notification, whichever branch was
                        // taken above.
                        moveMyToOther(myViewHolder);
                    }
                });

                myViewHolder.textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press first switches to edit mode, then sets the header text
                        // directly only when the first attached child is the header at position 0.
                        if (!isEditMode) {
                            RecyclerView recyclerView = (RecyclerView) parent;
                            startEditMode(recyclerView);
                            View child = recyclerView.getChildAt(0);
                            View headerView = recyclerView.getLayoutManager().findViewByPosition(0);
                            if (child == headerView) {
                                TextView tvBtn = (TextView) child.findViewById(R.id.tv_edit);
                                tvBtn.setText(R.string.finish);
                            }
                        }
                        // Returning true consumes the long press, so no click follows it, and the
                        // drag begins even if edit mode was already on.
                        mItemTouchHelper.startDrag(myViewHolder);
                        return true;
                    }
                });
                myViewHolder.textView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // In edit mode, a move that comes more than SPACE_TIME, 100 ms, after the
                        // press starts a drag without waiting for a long press. Returning false
                        // leaves clicks and long presses working.
                        if (isEditMode) {//编辑模式
                            switch (MotionEventCompat.getActionMasked(motionEvent)) {
                                case MotionEvent.ACTION_DOWN:
                                    startTime = System.currentTimeMillis();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    long intervalTime = System.currentTimeMillis() - startTime;
                                    if (intervalTime > SPACE_TIME) {
                                        mItemTouchHelper.startDrag(myViewHolder);
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    startTime = 0;
                                    break;
                            }
                        }
                        return false;
                    }
                });
                holder = myViewHolder;
                break;
            case TYPE_OTHER_CHANNEL_HEADER:
                view=mInflater.inflate(R.layout.item_channel_other_header,parent,false);
                // The other header needs no fields or listeners, so an anonymous holder is enough.
                holder=new RecyclerView.ViewHolder(view) {};
                break;
            case TYPE_OTHER:
                view=mInflater.inflate(R.layout.item_chanel,parent,false);
                final OtherViewHolder otherViewHolder=new OtherViewHolder(view);
                otherViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AutoTrackerAgent.onViewClick(view);
                        // Other cells do nothing when tapped outside edit mode, so channels can be
                        // added only while editing.
                        if (!isEditMode) {
                            return;
                        }

                        RecyclerView recyclerView = (RecyclerView) parent;
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        final int position = otherViewHolder.getAdapterPosition();
                        View currentView = layoutManager.findViewByPosition(position);

                        // The target view is position m, the last "my" cell. If it is not
                        // attached, the move happens immediately without the delay decision.
                        View targetView = layoutManager.findViewByPosition(mMyChannelItems.size() - 1 +
                                COUNT_PRE_MY_HEADER);

                        if (recyclerView.indexOfChild(targetView) >= 0) {
                            int left = targetView.getLeft();
                            int top = targetView.getTop();
                            // This is the position the added channel will take: m+1.
                            // (myTargetItemPosition - 1) % spanCount == 0 means it begins a new
                            // row; with 4 columns, that happens when m is 4 or 8.
                            int myTargetItemPosition = mMyChannelItems.size() - 1 + COUNT_PRE_OTHER_HEADER;
                            GridLayoutManager gridLayoutManager= (GridLayoutManager) layoutManager;
                            int spanCount=gridLayoutManager.getSpanCount();
                            if ((myTargetItemPosition - 1) % spanCount == 0) {
                                //myTargetItemPosition是新的一行，取myTargetItemPosition的view
                                View newStartRowView = layoutManager.findViewByPosition(myTargetItemPosition);
                                newStartRowView.getLeft();
                                newStartRowView.getTop();
                            } else {
                                int right = left + targetView.getWidth();
                                int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                                if (lastVisibleItemPosition == getItemCount() - 1) {
                                    if ((getItemCount() - 1 - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER) % spanCount == 0) {
                                        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                                        if (firstVisibleItemPosition == 0) {
                                            int findFirstCompletelyVisibleItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                                            if (findFirstCompletelyVisibleItemPosition != 0) {
                                                View child = recyclerView.getChildAt(0);
                                                top = targetView.getTop() + (-child.getTop()) - recyclerView.getPaddingTop();
                                            }
                                        } else {
                                            top = targetView.getTop() + targetView.getHeight();
                                        }
                                    }
                                }else {
                                    System.out.println("current--No");
                                }
                            }

                            // The lists change together with the move notification, which is
                            // delayed by ANIM_TIME only when three things hold: the clicked cell
                            // is the last visible one, it is not first in its row of others, and
                            // the new my item will not start a new row.
                            if (position == gridLayoutManager.findLastVisibleItemPosition()
                                    && (position - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER) % spanCount != 0
                                    && (myTargetItemPosition - COUNT_PRE_MY_HEADER) % spanCount != 0) {
                                moveOtherToMyWithDelay(otherViewHolder);
                            } else {
                                moveOtherToMy(otherViewHolder);
                            }
                        } else {
                            moveOtherToMy(otherViewHolder);
                        }
                    }
                });

                holder=otherViewHolder;
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // "My" cells use index position - 1, and they show the edit icon only in edit mode.
        // Because notifyDataSetChanged rebinds on entering edit mode, every visible "my" cell gets
        // its icon.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.textView.setText(mMyChannelItems.get(position - COUNT_PRE_MY_HEADER).getPlate_name());
            if (isEditMode) {
                ((MyViewHolder) holder).imgEdit.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).imgEdit.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof OtherViewHolder) {
            ((OtherViewHolder) holder).textView.setText(mOtherChannelItems.get(position - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER).getPlate_name());

        } else if (holder instanceof MyChannelHeaderViewHolder){
            MyChannelHeaderViewHolder headerHolder = (MyChannelHeaderViewHolder) holder;
            if (isEditMode) {
                headerHolder.tvBtnEdit.setText(R.string.finish);
            } else {
                headerHolder.tvBtnEdit.setText(R.string.edit);
            }
            // The header text and its left marker are tinted with the theme color from
            // ServerConfig each time it is bound.
            headerHolder.tvBtnEdit.setTextColor(ServerConfig.getThemeColor(headerHolder.itemView.getContext()));
            headerHolder.titleLeft.setBackgroundColor(ServerConfig.getThemeColor(headerHolder.itemView.getContext()));
        }


    }

    @Override
    public int getItemCount() {
        // The two extra rows are the two headers, so even with both lists empty the grid holds two
        // rows.
        return mMyChannelItems.size() + mOtherChannelItems.size() + 2;
    }

    private void startAnimation(RecyclerView recyclerView, final View currentView, float targetX, float targetY) {
        final ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
        final ImageView mirrorView = addMirrorView(viewGroup, recyclerView, currentView);
        Animation animation = getTranslateAnimator(targetX - currentView.getLeft(), targetY - currentView.getTop());
        currentView.setVisibility(View.INVISIBLE);
        mirrorView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewGroup.removeView(mirrorView);
                if (currentView.getVisibility() == View.INVISIBLE) {
                    currentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Example with 3 "my" channels where position 2 is tapped: index 1 is removed, leaving 2, and
     * the channel is inserted at other index 0. The move is notified from 2 to 4, which is now the
     * first other cell, directly after the header at 3.
     */
    private void moveMyToOther(MyViewHolder myViewHolder) {
        int position = myViewHolder.getAdapterPosition();
        int startPosition = position - COUNT_PRE_MY_HEADER;

        int endPosition = mMyChannelItems.size() - 1;

        // This guard drops a tap whose holder position no longer maps into the "my" list.
        if (startPosition > endPosition) {
            return;
        }
        //更新数据源
        VideoCategory channelOther = mMyChannelItems.get(startPosition);
        mMyChannelItems.remove(startPosition);

        mOtherChannelItems.add(0, channelOther);
        // The data must change before notifyItemMoved. The target uses the size after removal, so
        // m+2 before the tap becomes m+1 here.
        notifyItemMoved(position, mMyChannelItems.size() + COUNT_PRE_OTHER_HEADER);

    }

    /**
     * Example with 3 "my" and 4 other channels where position 6 is tapped: other index 1 is
     * appended as the fourth "my" item. The move is notified from 6 to 4, the new last "my" slot,
     * which places the other header at 5.
     */
    private void moveOtherToMy(OtherViewHolder otherViewHolder) {
        final int position = processItemRemoveAdd(otherViewHolder);
        if (position == -1) {
            return;
        }
        notifyItemMoved(position, mMyChannelItems.size() - 1 + COUNT_PRE_MY_HEADER);
    }

    private void moveOtherToMyWithDelay(final OtherViewHolder otherViewHolder) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The position is checked again after the delay, because the cell may have been
                // moved, recycled or removed meanwhile. The move is dropped unless the cell still
                // holds an other channel.
                int adapterPosition = otherViewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION
                        || getItemViewType(adapterPosition) != TYPE_OTHER) {
                    return;
                }
                final int position = processItemRemoveAdd(otherViewHolder);
                if (position == -1) {
                    return;
                }
                notifyItemMoved(position, mMyChannelItems.size() - 1 + COUNT_PRE_MY_HEADER);
            }
        }, ANIM_TIME);
    }

    /**
     * Moves the data only and returns the old adapter position for the caller's notifyItemMoved.
     * It returns -1 when the position lies past the end of the other list. The channel is always
     * appended at the end of the "my" list.
     */
    private int processItemRemoveAdd(OtherViewHolder otherViewHolder) {
        int position = otherViewHolder.getAdapterPosition();

        int startPosition = position - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER;
        int endPosition = mOtherChannelItems.size() - 1;
        if (startPosition > endPosition) {
            return -1;
        }

        //更新数据源
        VideoCategory channelOther = mOtherChannelItems.get(startPosition);
        mOtherChannelItems.remove(startPosition);

        mMyChannelItems.add(channelOther);
        return position;
    }

    private ImageView addMirrorView(ViewGroup parent, RecyclerView recyclerView, View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView mirrorView = new ImageView(recyclerView.getContext());
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        mirrorView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(false);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int[] parenLocations = new int[2];
        recyclerView.getLocationOnScreen(parenLocations);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(params.width, params.height);
        layoutParams.setMargins(locations[0], locations[1] - parenLocations[1], 0, 0);
        parent.addView(mirrorView, layoutParams);
        return mirrorView;
    }

    /**
     * 完成具体的交换工作，不完成的话UI是不会有交换
     *
     * @param fromPosition
     * @param toPosition
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        VideoCategory prev = mMyChannelItems.get(fromPosition - COUNT_PRE_MY_HEADER);
        mMyChannelItems.remove(fromPosition - COUNT_PRE_MY_HEADER);
        mMyChannelItems.add(toPosition - COUNT_PRE_MY_HEADER, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Rebinding every cell is what makes the edit icons and the header text follow isEditMode.
     */
    private void startEditMode(RecyclerView parentView) {


        isEditMode = true;
        notifyDataSetChanged();


    }

    /**
     * Leaving edit mode hides the icons only on attached children and does not notify the adapter.
     * Cells bound later see isEditMode false in onBindViewHolder.
     */
    private void cancelEditMode(RecyclerView parentView) {
        isEditMode = false;
        int visibleChildCount = parentView.getChildCount();
        for (int i = 0; i < visibleChildCount; i++) {
            View view = parentView.getChildAt(i);
            ImageView imgEdit = (ImageView) view.findViewById(R.id.img_edit);
            if (null != imgEdit) {
                imgEdit.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * While a drag lasts, onItemSelected switches the cell background to select_red, and
     * onItemFinish restores channel_item.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements IOnDragVHListener {
        private TextView textView;
        private ImageView imgEdit;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView= (TextView) itemView.findViewById(R.id.tv);
            imgEdit= (ImageView) itemView.findViewById(R.id.img_edit);

        }

        /**
         * item 被选中了
         */
        @Override
        public void onItemSelected() {
            textView.setBackgroundResource(R.color.select_red);
        }

        /**
         * item 结束了
         */
        @Override
        public void onItemFinish() {
            textView.setBackgroundResource(R.color.channel_item);
        }

    }


    class OtherViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imgEdit;

        public OtherViewHolder(View itemView) {
            super(itemView);
            textView= (TextView) itemView.findViewById(R.id.tv);
            imgEdit= (ImageView) itemView.findViewById(R.id.img_edit);
            // The edit icon is hidden once here, and onBindViewHolder never shows it for other
            // cells.
            imgEdit.setVisibility(View.INVISIBLE);
        }
    }

    class MyChannelHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBtnEdit;
        private View titleLeft;

        public MyChannelHeaderViewHolder(View itemView) {
            super(itemView);
            tvBtnEdit = (TextView) itemView.findViewById(R.id.tv_edit);
            titleLeft = itemView.findViewById(R.id.title_left);
        }
    }


    /**
     * 位移动画
     */
    private TranslateAnimation getTranslateAnimator(float targetX,float targetY) {

        TranslateAnimation translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,
                targetX,Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,targetY);
        translateAnimation.setDuration(ANIM_TIME);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * onComplete is called only when the header button takes the adapter out of edit mode.
     */
    public interface OnChannelListener {
        public void onComplete();
    }

    /**
     * Keeps a single listener, replacing any earlier one. null is allowed, since the caller checks
     * for it before calling.
     */
    public void setOnMyChannelItemClickListener(OnChannelListener listener) {
        this.channelListener = listener;
    }
}
