/*
 * Puts an emoticon panel into the container given to the builder, once, in the constructor: a grid
 * of the selected page set's emoticons above a row holding one tab per page set, a spacer and a
 * delete key. A tap on a tab goes through selectPage, which records the page index that the grid
 * adapter reads on every call and then refreshes the grid. Taps on emoticons and on the delete key
 * go to the listener. mState records which keyboard is open, and the switching calls depend on it:
 * closeSoftKeyboard opens the panel only from STATE_SOFT, and onBackPressed closes it only from
 * STATE_EMOTICON.
 */
package cn.bravanex.chatkeyboard.lib;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * The emoticon keyboard of a comment box. It fills the container given to the builder with a grid
 * of the current set's emoticons over a row of set tabs and a delete key, and switches between
 * itself and the soft keyboard.
 */
public class Kb {

    /**
     * Neither the emoticon keyboard nor the soft keyboard is open.
     */
    public static final int STATE_NONE = 100;
    /**
     * The emoticon keyboard is open.
     */
    public static final int STATE_EMOTICON = 101;
    /**
     * The soft keyboard is open.
     */
    public static final int STATE_SOFT = 102;

    /**
     * The string passed to onOperation when the delete key is tapped, so listeners compare against
     * this constant.
     */
    public static final String DELETE_OPERATION = "DELETE_OPERATION";

    private final Context mContext;
    private final ViewGroup mContainer;
    /**
     * Indexes in this list are the tab indexes and the page numbers that the listener receives.
     */
    private final List<PageSet> mPageSets;
    private final OnEmoticonClickListener mListener;
    /**
     * Children 0 to mPageSets.size() - 1 are the tabs in page-set order, followed by the spacer
     * and the delete key; selectPage relies on this order when it colours the tabs by child index.
     */
    private final LinearLayout mTabs;
    private final EmoticonAdapter mAdapter = new EmoticonAdapter();
    private final GridLayoutManager mLayoutManager;
    /**
     * Changed only by showKb, hideKb and openSoftKeyboard; closeSoftKeyboard changes it through
     * showKb.
     */
    private int mState = STATE_NONE;
    /**
     * Stays -1 until a page is selected, and stays -1 for good when no page set was added; the
     * adapter shows no items while it is -1.
     */
    private int mPage = -1;
    /**
     * Null until openSoftKeyboard is first called; closeSoftKeyboard falls back to the container
     * in that case.
     */
    private EditText mEditText;

    /**
     * with() must have been called on the builder before build, because the container is used
     * right away; tabs are made for the page sets the builder holds at this moment.
     */
    private Kb(Builder builder) {
        mContext = builder.mContext;
        mContainer = builder.mContainer;
        mPageSets = builder.mPageSets;
        mListener = builder.mListener;

        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFF5F5F5);
        RecyclerView grid = new RecyclerView(mContext);
        // Seven columns is only the starting count; selectPage replaces it with the column count
        // of the selected set.
        mLayoutManager = new GridLayoutManager(mContext, 7);
        grid.setLayoutManager(mLayoutManager);
        grid.setAdapter(mAdapter);
        // The grid has a fixed height of 180dp, so rows beyond that scroll inside it.
        panel.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));

        mTabs = new LinearLayout(mContext);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        mTabs.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < mPageSets.size(); i++) {
            // A final copy of the index, so that each tab's listener selects its own page.
            final int page = i;
            ImageView tab = new ImageView(mContext);
            tab.setImageResource(mPageSets.get(i).getIcon());
            tab.setPadding(dp(8), dp(6), dp(8), dp(6));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPage(page);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(dp(52), dp(40)));
        }
        View space = new View(mContext);
        // A zero-width view with weight 1 takes up the width that is left, which pushes the delete
        // key to the right end of the row.
        mTabs.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        TextView delete = new TextView(mContext);
        delete.setText("删除");
        delete.setTextColor(0xFF333333);
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        delete.setGravity(Gravity.CENTER);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOperation(DELETE_OPERATION);
                }
            }
        });
        mTabs.addView(delete, new LinearLayout.LayoutParams(dp(64), dp(40)));
        panel.addView(mTabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Anything the container held before is dropped, so afterwards it holds only this panel.
        mContainer.removeAllViews();
        mContainer.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until showKb is called, which matches the starting STATE_NONE.
        mContainer.setVisibility(View.GONE);
        // Without page sets there is no page 0 to select, so the grid stays empty.
        if (!mPageSets.isEmpty()) {
            selectPage(0);
        }
    }

    /**
     * page must be a valid index into mPageSets. A column count of 0 or less becomes 1 span; for
     * example, a column count of 5 gives five emoticons per row.
     */
    private void selectPage(int page) {
        mPage = page;
        mLayoutManager.setSpanCount(Math.max(1, mPageSets.get(page).getColumn()));
        for (int i = 0; i < mPageSets.size(); i++) {
            // Loops only over the page-set count, so the spacer and the delete key keep their own
            // backgrounds.
            mTabs.getChildAt(i).setBackgroundColor(i == page ? 0xFFE0E0E0 : Color.TRANSPARENT);
        }
        // A full refresh is needed because items() now returns a different set's list.
        mAdapter.notifyDataSetChanged();
    }

    public int getKbState() {
        return mState;
    }

    /**
     * Opens the emoticon keyboard.
     */
    public void showKb() {
        mContainer.setVisibility(View.VISIBLE);
        mState = STATE_EMOTICON;
    }

    /**
     * Closes the emoticon keyboard.
     */
    public void hideKb() {
        mContainer.setVisibility(View.GONE);
        mState = STATE_NONE;
    }

    /**
     * Closes the emoticon keyboard and opens the soft keyboard on the input.
     */
    public void openSoftKeyboard(EditText editText) {
        // Kept so that closeSoftKeyboard can take the window token from this input.
        mEditText = editText;
        mContainer.setVisibility(View.GONE);
        // Focus comes first because showSoftInput acts on the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        mState = STATE_SOFT;
    }

    /**
     * Closes the soft keyboard; if it was open, the emoticon keyboard takes its place.
     */
    public void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token tells the input method which window's soft keyboard to hide.
        View focus = mEditText != null ? mEditText : mContainer;
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // From STATE_NONE or STATE_EMOTICON this call only hides the soft input and leaves the
        // state as it was.
        if (mState == STATE_SOFT) {
            showKb();
        }
    }

    /**
     * Closes the emoticon keyboard if it is open; false when there was nothing to close.
     */
    public boolean onBackPressed() {
        if (mState == STATE_EMOTICON) {
            hideKb();
            return true;
        }
        return false;
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 2.0,
     * dp(44) gives 88.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Looked up on every call instead of being stored, so the adapter follows mPage as soon as
         * notifyDataSetChanged runs.
         */
        private List<Emoticon> items() {
            return mPage < 0 ? new ArrayList<Emoticon>() : mPageSets.get(mPage).getEmoticons();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setPadding(dp(6), dp(6), dp(6), dp(6));
            // Each cell fills the width of its column and is 44dp tall.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final Emoticon emoticon = items().get(position);
            ((ImageView) holder.itemView).setImageResource(emoticon.getResId());
            // The tag text is used as the content description of the image cell.
            holder.itemView.setContentDescription(emoticon.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read when the tap happens, not when the cell was bound,
                        // so it reflects later changes; it can be RecyclerView.NO_POSITION while a
                        // layout is pending.
                        mListener.onEmoticonClick(emoticon, holder.getAdapterPosition(), mPage);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items().size();
        }
    }

    public static class Builder {
        private final Context mContext;
        /**
         * The order of addPageSet calls is the tab order and sets each page's index.
         */
        private final List<PageSet> mPageSets = new ArrayList<>();
        private OnEmoticonClickListener mListener;
        private ViewGroup mContainer;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Fragment fragment) {
            // Uses the context the fragment has at the time of this call.
            this(fragment.getContext());
        }

        public Builder addPageSet(PageSet pageSet) {
            mPageSets.add(pageSet);
            return this;
        }

        public Builder setOnEmoticonClickListener(OnEmoticonClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The container that the keyboard fills.
         */
        public Builder with(ViewGroup container) {
            mContainer = container;
            return this;
        }

        public Kb build() {
            return new Kb(this);
        }
    }
}
