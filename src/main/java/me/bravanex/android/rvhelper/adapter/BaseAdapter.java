/*
 * Keeps an adapter's items in a list and stores four item and child listeners, with their view
 * ids, in package fields. The list methods change only mDatas, so the RecyclerView sees a change
 * only when the caller notifies it. Subclasses implement convert to fill a holder with one item.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter
 */
abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    OnItemClickListener<T> mOnItemClickListener;
    OnItemLongClickListener<T> mOnItemLongClickListener;
    OnItemChildClickListener<T> mOnItemChildClickListener;
    OnItemChildLongClickListener<T> mOnItemChildLongClickListener;

    /**
     * Ids of child views meant for the child click listener; null until
     * setOnItemChildClickListener runs.
     */
    int[] mChildIds;
    int[] mChildLongIds;
    int mLayoutResId;
    /**
     * Public and mutable, so outside code may change it directly; getItemCount follows its size.
     */
    public List<T> mDatas = new ArrayList<>();

    public BaseAdapter(@LayoutRes int layoutResId) {
        this.mLayoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * set click listener callback
     */
    public void setOnItemClickListener(@NonNull OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * @param onItemLongClickListener 长按事件回调
     */
    public void setOnItemLongClickListener(@NonNull OnItemLongClickListener<T> onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * @param onItemChildClickListener 子View点击回调
     * @param childIds                 子View Ids
     */
    public void setOnItemChildClickListener(@NonNull OnItemChildClickListener<T> onItemChildClickListener, @IdRes @NonNull int... childIds) {
        // Each call replaces the earlier id array, and the one listener serves every listed id.
        this.mChildIds = childIds;
        mOnItemChildClickListener = onItemChildClickListener;
    }

    /**
     * @param onItemChildLongClickListener 子View长按事件
     * @param childLongIds                 子Viewids
     */
    public void setOnItemChildLongClickListener(@NonNull OnItemChildLongClickListener<T> onItemChildLongClickListener, @IdRes @NonNull int... childLongIds) {
        this.mChildLongIds = childLongIds;
        mOnItemChildLongClickListener = onItemChildLongClickListener;
    }

    /**
     * 添加集合数据到末尾
     */
    public void addData(@NonNull List<T> newestData) {
        if (!newestData.isEmpty()) {
            mDatas.addAll(newestData);
        }
    }

    /**
     * 添加集合数据到指定位置
     */
    public void addData(int index, @NonNull List<T> newestData) {
        if (!newestData.isEmpty()) {
            // index must be from 0 to the current size, or the list throws
            // IndexOutOfBoundsException.
            mDatas.addAll(index, newestData);
        }
    }

    /**
     * 添加数据
     */
    public void addData(@NonNull T data) {
        mDatas.add(data);
    }

    /**
     * 添加单个数据到指定位置
     */
    public void addData(int index, @NonNull T data) {
        mDatas.add(index, data);
    }

    /**
     * 移除单个数据
     */
    public void remove(@NonNull T data) {
        // Removes only the first element equal to data by equals.
        mDatas.remove(data);
    }

    /**
     * 移除指定位置的数据
     */
    public void remove(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        mDatas.remove(index);
    }

    /**
     * 移除集合数据
     */
    public void remove(@NonNull List<T> newestData) {
        if (!newestData.isEmpty()) {
            // Removes every element equal to any item in the list, so all duplicates in mDatas go
            // too.
            mDatas.removeAll(newestData);
        }
    }

    /**
     * 获取item
     */
    public T get(int index) {
        return mDatas.get(index);
    }

    /**
     * 重置数据
     */
    public void resetData(@NonNull List<T> newestData) {
        // An empty list leaves the current data untouched; clearData is the way to empty the
        // adapter.
        if (!newestData.isEmpty()) {
            mDatas.clear();
            mDatas.addAll(newestData);
        }
    }

    /**
     * 清空数据
     */
    public void clearData() {
        mDatas.clear();
    }

    /**
     * 是否包含该数据
     */
    public boolean contains(@NonNull T data) {
        return mDatas.contains(data);
    }

    /**
     * bind view
     */
    protected abstract void convert(@NonNull VH holder, int position, T data);
}
