package com.quavovik.tm_own_find.Listener;

/**
 * 发现页组件中一项被点击：clickParam 为该项数据（AdvancedStyleData.DataBean 或 DiscoverModelItem），
 * parentPosition 为它所在组件的位置
 */
public interface OnDiscoverAdvancedItemClickListener {
    void onItemClick(Object clickParam, int parentPosition);
}
