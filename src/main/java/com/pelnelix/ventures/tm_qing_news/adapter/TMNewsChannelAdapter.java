/*
 * Backs a channel editor that holds two sections, the user's channels and the remaining ones, in
 * one adapter. Position 0 is the my header, then come the my items, then the other header, then
 * the other items. Both lists are held by reference and changed in place. Adapter positions become
 * list indexes by subtracting one header for my items, or my size plus two for other items. The
 * header button or a long press toggles isEditMode and rebinds every row. In edit mode, taps move
 * items between the lists, and a drag on an editable my item goes through the supplied
 * ItemTouchHelper into onItemMove. OnChannelListener receives channel taps outside edit mode and
 * the exit from edit mode.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.chanel.IOnDragVHListener;
import com.pelnelix.ventures.tm_qing_news.common.chanel.IOnItemMoveListener;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.List;

public class TMNewsChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IOnItemMoveListener {
    /**
     * Delay in ms before a tapped other item moves to the my list; the lists change and
     * notifyItemMoved is sent together, after it.
     */
    private static final long ANIM_TIME = 360;
    /**
     * 我的栏目
     */
    public static final int TYPE_MY_CHANNEL_HEADER = 0; // 我的栏目
    public static final int TYPE_MY = 1; // 我的栏目
    public static final int TYPE_OTHER_CHANNEL_HEADER = 2; // 其他栏目
    public static final int TYPE_OTHER = 3; // 其他栏目
    private LayoutInflater mInflater;
    /**
     * These are the caller's own lists, not copies, so every move or drag changes the order the
     * caller sees.
     */
    private List<PCategory.Category> mMyChannelItems, mOtherChannelItems;
    private OnChannelListener channelListener;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * Holds the time of the last ACTION_DOWN on an editable my item and is shared by all holders.
     * A drag starts only when a move comes more than SPACE_TIME ms after that press.
     */
    private long startTime;
    private static final long SPACE_TIME = 100;

    private boolean isEditMode;

    private static final int COUNT_PRE_MY_HEADER = 1; // 我的导航头部数量
    private static final int COUNT_PRE_OTHER_HEADER = 2; // 其他导航头部数量
    private int mFixIndex; // 不可移动下标//
    /**
     * Created on the thread that builds the adapter, so the delayed moves run on that thread's
     * looper.
     */
    private Handler delayHandler = new Handler();
    /**
     * Read once here, so a later theme change is picked up only by a new adapter.
     */
    private int themeColor;

    public TMNewsChannelAdapter(Context context, ItemTouchHelper helper, List<PCategory.Category> mMyChannelItems, List<PCategory.Category> mOtherChannelItems, final int fixCount) {
        mInflater = LayoutInflater.from(context);
        mItemTouchHelper = helper;
        this.mMyChannelItems = mMyChannelItems;
        this.mOtherChannelItems = mOtherChannelItems;
        // mFixIndex is the first editable adapter position. With fixCount 2, positions 1 and 2
        // stay fixed and positions 3 onward can be moved or dragged.
        mFixIndex = fixCount + COUNT_PRE_MY_HEADER;
        themeColor = ServerConfig.getThemeColor(context);
    }

    private boolean canEditItem(int position) {
        return position >= mFixIndex;
    }

    /**
     * 获取类型
     *
     * @param position position
     * @return 0的时候是我的栏目头部，1是我的栏目数据，2是其他栏目头部，3是其他栏目数据
     */
    @Override
    public int getItemViewType(int position) {
        // With 3 my items, 0 is the my header, 1 to 3 are my items, 4 is the other header, and 5
        // onward are other items.
        return position == 0 ? TYPE_MY_CHANNEL_HEADER
                : position == (mMyChannelItems.size() + COUNT_PRE_MY_HEADER) ? TYPE_OTHER_CHANNEL_HEADER
                : position > 0 && position < (mMyChannelItems.size() + COUNT_PRE_MY_HEADER) ? TYPE_MY
                : TYPE_OTHER;
    }


    /**
     * 创建ViewHolder
     *
     * @param parent   ViewGroup
     * @param viewType viewType
     * @return RecyclerView.ViewHolder
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        View view = null;
        switch (viewType) {
            case TYPE_MY_CHANNEL_HEADER:
                view = mInflater.inflate(R.layout.item_tm_qing_news_channel_my_header, parent, false);
                final MyChannelHeaderViewHolder header = new MyChannelHeaderViewHolder(view);
                holder = header;
                // Header colors come from the theme when the holder is created, not when it is
                // bound.
                header.tvBtnEdit.setTextColor(themeColor);
                header.titleLeft.setBackgroundColor(themeColor);
                // The button toggles edit mode, and leaving edit mode also calls onComplete.
                header.tvBtnEdit.setOnClickListener(v -> {
                    if (!isEditMode) {
                        startEditMode((RecyclerView) parent);
                        header.tvBtnEdit.setText("完成");
                    } else {
                        cancelEditMode((RecyclerView) parent);
                        header.tvBtnEdit.setText("管理");
                        if (channelListener != null) {
                            channelListener.onComplete();
                        }
                    }
                });
                break;
            case TYPE_MY: {
                view = mInflater.inflate(R.layout.item_tm_qing_news_chanel, parent, false);
                final MyViewHolder myViewHolder = new MyViewHolder(view);
                myViewHolder.textView.setOnClickListener(v -> {
                    int position = myViewHolder.getAdapterPosition();
                    // In edit mode a tap on a fixed item does nothing, because the click report
                    // below needs edit mode to be off.
                    if (isEditMode && canEditItem(position)) {
                        // At least one my item must remain, so the last one cannot be moved out.
                        if (mMyChannelItems.size() <= 1) {
                            ToastUtils.showToast(myViewHolder.itemView.getContext(), "栏目不能低于1个");
                            return;
                        }
                        moveMyToOther(myViewHolder);
                    }
                    // Subtracting the header gives the my-list index, so position 2 reports index
                    // 1. The check needs edit mode off, so a tap that has just moved an item never
                    // also reports a click.
                    if (!isEditMode && channelListener != null) {
                        channelListener.onClickChannel(myViewHolder.getAdapterPosition() - COUNT_PRE_MY_HEADER);
                    }
                });
                myViewHolder.textView.setOnLongClickListener(v -> {
                    if (!isEditMode) {
                        RecyclerView recyclerView = (RecyclerView) parent;
                        startEditMode(recyclerView);
                        // The header label is set here only when position 0 is the first attached
                        // child. The full rebind from startEditMode also sets it through
                        // onBindViewHolder.
                        View firstChild = recyclerView.getChildAt(0);
                        if (firstChild == recyclerView.getLayoutManager().findViewByPosition(0)) {
                            TextView textView = firstChild.findViewById(R.id.tv_edit);
                            textView.setText("完成");
                        }
                    }
                    return true;
                });
                // Returns false so the click and long-press listeners still receive the same touch
                // events.
                myViewHolder.textView.setOnTouchListener((v, ev) -> {
                    int position = myViewHolder.getAdapterPosition();
                    if (isEditMode && canEditItem(position)) {
                        switch (MotionEventCompat.getActionMasked(ev)) {
                            case MotionEvent.ACTION_DOWN:
                                startTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                startTime = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Hands this holder to the ItemTouchHelper once a move comes more
                                // than SPACE_TIME ms after the press; earlier moves start nothing.
                                if (System.currentTimeMillis() - startTime > SPACE_TIME) {
                                    mItemTouchHelper.startDrag(myViewHolder);
                                }
                                break;
                        }
                    }

                    return false;
                });
                holder = myViewHolder;
                break;
            }
            case TYPE_OTHER_CHANNEL_HEADER:
                view = mInflater.inflate(R.layout.item_tm_qing_news_channel_other_header, parent, false);
                // The other header binds no data, so an anonymous holder is enough.
                holder = new RecyclerView.ViewHolder(view) {
                };
                break;
            case TYPE_OTHER: {
                view = mInflater.inflate(R.layout.item_tm_qing_news_chanel, parent, false);
                final OtherViewHolder otherViewHolder = new OtherViewHolder(view);
                otherViewHolder.textView.setOnClickListener(v -> {
                    // Outside edit mode, taps on other items are ignored.
                    if (!isEditMode) {
                        return;
                    }
                    RecyclerView recyclerView = (RecyclerView) parent;
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    int position = otherViewHolder.getAdapterPosition();
                    int targetPosition, preTargetPosition;
                    // preTargetPosition is the adapter position of the last my item, which equals
                    // my size because the header adds one. The checks below run only while that
                    // view is attached.
                    View preTargetView = manager.findViewByPosition(preTargetPosition = (mMyChannelItems.size() - 1) + COUNT_PRE_MY_HEADER);
                    if (recyclerView.indexOfChild(preTargetView) >= 0) {
                        targetPosition = preTargetPosition + 1;
                        int spanCount = ((GridLayoutManager) manager).getSpanCount();
                        // When the tapped item is the last visible one, originLastLinePosition is
                        // its index in the other list. Example: with spanCount 4, my size 4 and
                        // position 10, the index is 10 - 4 - 2 = 4, and 4 % 4 == 0. Both helpers
                        // post the same ANIM_TIME-delayed work, so every branch ends in the same
                        // move.
                        if (position == ((GridLayoutManager) manager).findLastVisibleItemPosition()) {
                            int originLastLinePosition = position - preTargetPosition - COUNT_PRE_OTHER_HEADER;
                            if (originLastLinePosition % spanCount == 0) {
                                moveOtherToMy(otherViewHolder);
                            } else {
                                if ((targetPosition - 1) % spanCount == 0) {
                                    moveOtherToMy(otherViewHolder);
                                } else {
                                    moveOtherToMyWithDelay(otherViewHolder);
                                }
                            }
                        } else {
                            moveOtherToMy(otherViewHolder);
                        }
                    } else {
                        moveOtherToMy(otherViewHolder);
                    }
                });
                holder = otherViewHolder;
                break;
            }
            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder   RecyclerView.ViewHolder
     * @param position position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The label comes from the my list at position minus the header.
            myViewHolder.textView.setText(mMyChannelItems.get(position - COUNT_PRE_MY_HEADER).plateName);
            if (isEditMode) {
                ((MyViewHolder) holder).imgEdit.setVisibility(View.VISIBLE);
                // In edit mode, fixed items are dimmed and their edit icon is hidden, while
                // editable ones keep the normal color and show the icon.
                if (canEditItem(position)) {
                    myViewHolder.textView.setTextColor(Color.parseColor("#4B6E9F"));
                    ((MyViewHolder) holder).imgEdit.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.textView.setTextColor(Color.parseColor("#70333333"));
                    ((MyViewHolder) holder).imgEdit.setVisibility(View.INVISIBLE);
                }
            } else {
                ((MyViewHolder) holder).imgEdit.setVisibility(View.INVISIBLE);
                myViewHolder.textView.setTextColor(Color.parseColor("#4B6E9F"));
            }
        } else if (holder instanceof OtherViewHolder) {
            // The other index is the position minus my size minus both headers, so with 3 my items
            // position 5 maps to index 0.
            int reallyPosition = position - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER;
            ((OtherViewHolder) holder).textView.setText(mOtherChannelItems.get(reallyPosition).plateName);
            ((OtherViewHolder) holder).imgEdit.setVisibility(View.INVISIBLE);
        } else if (holder instanceof MyChannelHeaderViewHolder) {
            MyChannelHeaderViewHolder headerViewHolder = (MyChannelHeaderViewHolder) holder;
            // The label follows isEditMode, so the full rebinds after each toggle keep it in step.
            if (isEditMode) {
                headerViewHolder.tvBtnEdit.setText("完成");
            } else {
                headerViewHolder.tvBtnEdit.setText("管理");
            }
        }
    }


    /**
     * 获取项数量
     *
     * @return 总的数量，包含两个栏目头部
     */
    @Override
    public int getItemCount() {
        // COUNT_PRE_OTHER_HEADER is 2 and covers both headers, so 3 my items and 5 others give 10
        // rows.
        return mMyChannelItems.size() + mOtherChannelItems.size() + COUNT_PRE_OTHER_HEADER;
    }


    /**
     * Removes the item from the my list, puts it first in the other list, and animates it to the
     * first other position. Example with 3 my items: tapping position 3 takes index 2, my size
     * drops to 2, and the target is 2 + 2 = 4, just after the other header, which is now at 3.
     */
    private void moveMyToOther(MyViewHolder myViewHolder) {
        int position = myViewHolder.getAdapterPosition();
        int targetPosition;
        targetPosition = position - COUNT_PRE_MY_HEADER;
        if (targetPosition <= mMyChannelItems.size() - 1) {
            PCategory.Category channelItem = mMyChannelItems.get(targetPosition);
            mMyChannelItems.remove(targetPosition);
            mOtherChannelItems.add(0, channelItem);
            notifyItemMoved(position, targetPosition = mMyChannelItems.size() + COUNT_PRE_OTHER_HEADER);
        }
    }

    /**
     * Both lists change ANIM_TIME later, together with the move notification, whose target is
     * taken from the my size at that moment.
     */
    private void moveOtherToMy(final OtherViewHolder otherViewHolder) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int position = processItemRemoveAdd(otherViewHolder);
                // -1 means the holder's position no longer maps into the other list when the task
                // runs, so nothing is notified.
                if (position == -1) {
                    return;
                }
                // The target is the new last my position: with 4 my items after the add, 4 - 1 + 1
                // = 4.
                int targetPosition = mMyChannelItems.size() - 1 + COUNT_PRE_MY_HEADER;
                notifyItemMoved(position, targetPosition);
            }
        }, ANIM_TIME);
    }

    /**
     * Runs the same delayed remove, append and notify as moveOtherToMy.
     */
    private void moveOtherToMyWithDelay(final OtherViewHolder otherViewHolder) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int position = processItemRemoveAdd(otherViewHolder);
                if (position == -1) {
                    return;
                }
                int targetPosition = mMyChannelItems.size() - 1 + COUNT_PRE_MY_HEADER;
                notifyItemMoved(position, targetPosition);
            }
        }, ANIM_TIME);
    }

    /**
     * Reads the holder's position when the delayed task runs, converts it to an other index, and
     * moves that item to the end of the my list. Example: my size 3 and position 6 give index 1.
     * Returns the old adapter position, or -1 for an index out of range; NO_POSITION maps to -1 -
     * 3 - 2 = -6, so it also returns -1.
     */
    private int processItemRemoveAdd(OtherViewHolder otherViewHolder) {
        int position;
        int targetPosition;
        position = otherViewHolder.getAdapterPosition();
        targetPosition = position - mMyChannelItems.size() - COUNT_PRE_OTHER_HEADER;
        if (targetPosition <= mOtherChannelItems.size() - 1 && targetPosition >= 0) {
            PCategory.Category channelItem = mOtherChannelItems.get(targetPosition);
            mOtherChannelItems.remove(targetPosition);
            mMyChannelItems.add(channelItem);
        } else {
            position = -1;
        }
        return position;
    }

    /**
     * Receives the adapter positions of one drag step and converts both to my-list indexes by
     * subtracting the header. Moving from 3 to 1 takes index 2 and inserts it at index 0, then the
     * view is told of the same move.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        PCategory.Category prevItem = mMyChannelItems.get(fromPosition - COUNT_PRE_MY_HEADER);
        mMyChannelItems.remove(fromPosition - COUNT_PRE_MY_HEADER);
        mMyChannelItems.add(toPosition - COUNT_PRE_MY_HEADER, prevItem);
        notifyItemMoved(fromPosition, toPosition);
    }

    private void startEditMode(RecyclerView parent) {
        // The full rebind lets every my item redraw its icon and color and the header redraw its
        // label.
        isEditMode = true;
        notifyDataSetChanged();
    }

    private void cancelEditMode(RecyclerView parent) {
        isEditMode = false;
        notifyDataSetChanged();
    }

    static class MyChannelHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBtnEdit;
        private View titleLeft;

        public MyChannelHeaderViewHolder(View itemView) {
            super(itemView);
            tvBtnEdit = (TextView) itemView.findViewById(R.id.tv_edit);
            titleLeft = itemView.findViewById(R.id.title_left);

        }
    }

    static class OtherViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imgEdit;

        public OtherViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);
            imgEdit = (ImageView) itemView.findViewById(R.id.img_edit);
        }
    }

    /**
     * Its IOnDragVHListener hooks color the label background in onItemSelected and reset it in
     * onItemFinish.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements IOnDragVHListener {
        private TextView textView;
        private ImageView imgEdit;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);
            imgEdit = (ImageView) itemView.findViewById(R.id.img_edit);

        }

        @Override
        public void onItemSelected() {
            textView.setBackgroundColor(Color.parseColor("#C64238"));
        }

        @Override
        public void onItemFinish() {
            textView.setBackgroundColor(Color.parseColor("#EFEFEF"));
        }
    }

    public interface OnChannelListener {
        void onClickChannel(int position);

        void onComplete();
    }

    /**
     * Receives channel taps outside edit mode and the exit from edit mode. It may be null, and
     * each call site checks for that.
     */
    public void setOnMyChannelItemClickListener(OnChannelListener listener) {
        channelListener = listener;
    }

}
