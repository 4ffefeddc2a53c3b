/*
 * Wraps another RecyclerView adapter and adds whole-list state rows and a trailing load-more
 * footer. While the wrapped adapter is empty, the list shows one row chosen by mStatus: loading,
 * empty, error or blank. Once the wrapped adapter has items, getItemCount resets mStatus to NONE
 * and, if load more is enabled, appends one footer row after them. View types, ids and recycling
 * callbacks for the extra rows are handled here; everything else goes to the wrapped adapter at
 * unchanged positions.
 */
package me.bravanex.android.rvhelper.adapter.ext;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.bravanex.android.rvhelper.R;
import me.bravanex.android.rvhelper.adapter.OnErrorClickListener;

/**
 * 扩展了空视图,错误视图,加载视图,加载更多的功能.
 */
public class DelegateAdapter<T extends Adapter> extends Adapter {

    /**
     * The wrapped adapter's getItemViewType must not return these values, or onCreateViewHolder
     * would build a state row or footer in place of its items.
     */
    private final static int NONE_TYPE = 665;//空白视图
    private final static int LOADING_TYPE = 666;//加载中的视图
    private final static int EMPTY_TYPE = 667;//没有数据的视图
    private final static int ERROR_TYPE = 668;//错误的视图
    private final static int MORE_DATA_TYPE = 669;//下拉加载更多的视图

    /**
     * Fixed ids for the extra rows; with stable ids they share one id space with the wrapped
     * adapter's getItemId.
     */
    private final static int NONE_ID = 554;
    private final static int LOADING_ID = 555;
    private final static int EMPTY_ID = 556;
    private final static int ERROR_ID = 557;
    private final static int MORE_DATA_ID = 558;

    /**
     * Fixed at construction; decides whether a footer row is ever added and whether the more*
     * methods touch the footer.
     */
    private boolean mEnableLoadMore;

    private OnErrorClickListener mOnErrorClickListener;
    private OnFailRetryListener mOnFailRetryListener;

    private @LayoutRes
    int mEmptyLayoutResId = R.layout.rvhelper_adapter_default_empty;
    private @LayoutRes
    int mLoadingLayoutResId = R.layout.rvhelper_adapter_default_loading;
    private @LayoutRes
    int mErrorLayoutResId = R.layout.rvhelper_adapter_default_error;
    private @LayoutRes
    int mLoadMoreLayoutResId = R.layout.rvhelper_adapter_default_foot_view;

    /**
     * Footer of the most recently created MORE_DATA_TYPE holder. While it is null, the more*
     * methods only record the status, and onCreateViewHolder applies that status later.
     */
    private BaseFootView mFootView;

    /**
     * Stays NONE until loading, empty or error is called, and getItemCount forces it back to NONE
     * whenever the wrapped adapter has items.
     */
    private Status mStatus = Status.NONE;
    private LoadMoreStatus mLoadMoreStatus = LoadMoreStatus.LOADING;
    private T mAdapter;

    public DelegateAdapter(@NonNull T adapter) {
        this(adapter, false);
    }

    public DelegateAdapter(@NonNull T adapter, boolean enableLoadMore) {
        mAdapter = adapter;
        mEnableLoadMore = enableLoadMore;
    }

    public T getAdapter() {
        return mAdapter;
    }

    /**
     * 状态
     */
    Status getStatus() {
        return mStatus;
    }

    /**
     * False after moreFail or moreComplete, until moreLoading or refresh sets LOADING again.
     */
    public boolean canLoadMore() {
        return mLoadMoreStatus == LoadMoreStatus.LOADING;
    }

    /**
     * 被代理的适配器没有数据，或位置超出其数据范围时返回true
     */
    public boolean isGridRow(int position) {
        int count = mAdapter.getItemCount();
        return count <= 0 || position >= count;
    }

    public OnErrorClickListener getOnErrorClickListener() {
        return mOnErrorClickListener;
    }

    public void setOnErrorClickListener(@NonNull OnErrorClickListener onErrorClickListener) {
        mOnErrorClickListener = onErrorClickListener;
    }

    public void setOnFailRetryListener(@NonNull OnFailRetryListener onFailRetryListener) {
        mOnFailRetryListener = onFailRetryListener;
    }

    /**
     * 设置错误布局的id
     */
    public void setErrorLayout(@LayoutRes int errorId) {
        mErrorLayoutResId = errorId;
    }

    /**
     * 设置加载中布局的id
     */
    public void setLoadingLayout(@LayoutRes int loadingId) {
        mLoadingLayoutResId = loadingId;
    }

    /**
     * 设置空数据布局的id
     */
    public void setEmptyLayout(@LayoutRes int emptyId) {
        mEmptyLayoutResId = emptyId;
    }

    /**
     * 设置下拉加载更多布局的id，布局的根视图须为BaseFootView
     */
    public void setFootViewLayout(@LayoutRes int loadMoreId) {
        mLoadMoreLayoutResId = loadMoreId;
    }

    /**
     * Like empty and error, this notifies only on a real change. The row appears only while the
     * wrapped adapter is empty, since getItemCount clears the status otherwise.
     */
    public void loading() {
        if (mStatus != Status.LOADING) {
            mStatus = Status.LOADING;
            notifyDataSetChanged();
        }
    }

    public void empty() {
        if (mStatus != Status.EMPTY) {
            mStatus = Status.EMPTY;
            notifyDataSetChanged();
        }
    }

    public void error() {
        if (mStatus != Status.ERROR) {
            mStatus = Status.ERROR;
            notifyDataSetChanged();
        }
    }

    /**
     * Records the status first so that a footer created later still shows it. A footer that
     * already exists switches at once, without notifyDataSetChanged.
     */
    public void moreFail() {
        mLoadMoreStatus = LoadMoreStatus.FAIL;
        if (mEnableLoadMore && mFootView != null) {
            mFootView.mLoadingView.setVisibility(View.INVISIBLE);
            mFootView.mNoMoreDataView.setVisibility(View.INVISIBLE);
            mFootView.mFailView.setVisibility(View.VISIBLE);
        }
    }

    public void moreComplete() {
        mLoadMoreStatus = LoadMoreStatus.NO_MORE_DATA;
        if (mEnableLoadMore && mFootView != null) {
            mFootView.mLoadingView.setVisibility(View.INVISIBLE);
            mFootView.mNoMoreDataView.setVisibility(View.VISIBLE);
            mFootView.mFailView.setVisibility(View.INVISIBLE);
        }
    }

    public void moreLoading() {
        mLoadMoreStatus = LoadMoreStatus.LOADING;
        if (mEnableLoadMore && mFootView != null) {
            mFootView.mLoadingView.setVisibility(View.VISIBLE);
            mFootView.mNoMoreDataView.setVisibility(View.INVISIBLE);
            mFootView.mFailView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only resets the footer to loading; the whole-list status and the wrapped data stay as they
     * are.
     */
    public void refresh() {
        moreLoading();
    }

    /**
     * The five custom types are checked first; any other type goes to mAdapter.onCreateViewHolder.
     */
    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        if (viewType == NONE_TYPE) {
            View view = new View(parent.getContext());
            holder = new DefaultHolder(view);
        } else if (viewType == LOADING_TYPE) {
            View view = getView(parent, mLoadingLayoutResId);
            holder = new LoadingHolder(view);
        } else if (viewType == EMPTY_TYPE) {
            View view = getView(parent, mEmptyLayoutResId);
            holder = new EmptyHolder(view);
        } else if (viewType == ERROR_TYPE) {
            View view = getView(parent, mErrorLayoutResId);
            // The listener is captured here, so setOnErrorClickListener affects only error rows
            // created after the call.
            holder = new ErrorHolder(view, mOnErrorClickListener);
        } else if (viewType == MORE_DATA_TYPE) {
            // The cast throws ClassCastException unless the layout's root is a BaseFootView; the
            // new footer replaces any earlier mFootView.
            mFootView = (BaseFootView) getView(parent, mLoadMoreLayoutResId);
            LoadMoreHolder loadMoreHolder = new LoadMoreHolder(mFootView);
            holder = loadMoreHolder;
            // Applies a status recorded while no footer existed, for example moreComplete called
            // before the footer was first shown.
            loadMoreHolder.setFootViewStatus(mLoadMoreStatus);
            loadMoreHolder.setFailRetryListener(mOnFailRetryListener);
        } else {
            holder = mAdapter.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    private View getView(ViewGroup parent, @LayoutRes int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // State rows and the footer hold no per-position data, so binding them is skipped. Wrapped
        // holders get the same position because no extra row ever comes before the wrapped items.
        if (holder instanceof DelegateViewHolder) {
            // 什么都不处理
        } else {
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position,
            @NonNull List payloads) {
        if (holder instanceof DelegateViewHolder) {
            // 什么都不处理
        } else {
            mAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * With a wrapped count of 0, status NONE and load more off, this gives 0 rows; with load more
     * on it gives 1 blank row. With a wrapped count of 5 and load more on, it gives 6, and
     * position 5 is the footer.
     */
    @Override
    public int getItemCount() {
        int count = mAdapter.getItemCount();
        if (count == 0) {
            if (mStatus == Status.NONE && !mEnableLoadMore) {
                count = 0;
            } else {
                count = 1;
            }
        } else {
            // Side effect: any items in the wrapped adapter cancel a loading, empty or error
            // status.
            mStatus = Status.NONE;
            if (mEnableLoadMore) {
                // 末尾多出一项用于显示加载更多的视图
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Follows the same branches as getItemCount. With no wrapped items, every position maps to
        // the status row; otherwise any position at or beyond the wrapped count is the footer.
        int count = mAdapter.getItemCount();
        int type;
        if (count == 0) {
            switch (mStatus) {
                case LOADING:
                    type = LOADING_TYPE;
                    break;
                case EMPTY:
                    type = EMPTY_TYPE;
                    break;
                case ERROR:
                    type = ERROR_TYPE;
                    break;
                case NONE:
                default:
                    type = NONE_TYPE;
                    break;
            }
        } else {
            if (position >= count) {
                type = MORE_DATA_TYPE;
            } else {
                type = mAdapter.getItemViewType(position);
            }
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        int count = mAdapter.getItemCount();
        long id;
        if (count == 0) {
            switch (mStatus) {
                case LOADING:
                    id = LOADING_ID;
                    break;
                case EMPTY:
                    id = EMPTY_ID;
                    break;
                case ERROR:
                    id = ERROR_ID;
                    break;
                case NONE:
                default:
                    id = NONE_ID;
                    break;
            }
        } else {
            if (position >= count) {
                id = MORE_DATA_ID;
            } else {
                id = mAdapter.getItemId(position);
            }
        }
        return id;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder instanceof DelegateViewHolder) {
            // 什么都不处理
        } else {
            mAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        // Extra rows use the base behaviour. For a wrapped holder whose transient state blocked
        // recycling, the wrapped adapter decides whether to keep it.
        return !(holder instanceof DelegateViewHolder) ? mAdapter.onFailedToRecycleView(holder)
                : super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        if (holder instanceof DelegateViewHolder) {
            // 什么都不处理
        } else {
            mAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        if (holder instanceof DelegateViewHolder) {
            // 什么都不处理
        } else {
            mAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mAdapter.onDetachedFromRecyclerView(recyclerView);
    }

}
