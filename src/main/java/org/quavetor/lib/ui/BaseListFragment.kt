/*
 * Fragment form of the list screen. initViews hides the toolbar, adds optional fixed top and
 * bottom views and wraps ll_content in a PageManager whose retry calls errorRetry. It then binds a
 * MultiDelegateAdapter over mData to rv_content with an overridable layout manager. Every view
 * access goes through view!!, so these methods need the fragment's view to exist. Data methods
 * edit mData at once and send the adapter notification through initedRun, and mInited becomes true
 * only at the end of initViews.
 */
package org.quavetor.lib.ui

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.componentslib.R
import com.hss01248.pagestate.PageListener
import com.hss01248.pagestate.PageManager

import kotlinx.android.synthetic.main.layout_list.view.*

import org.quavetor.lib.constant.CommConstants

abstract class BaseListFragment<T> : BaseFragment() {
    protected var mData = ArrayList<T>()
    protected lateinit var mAdapter: MultiDelegateAdapter<T>
    /**
     * Compared with PAGE_START in putData: while it equals that value, new data replaces the list
     * instead of being appended.
     */
    protected var mPageIndex: Int = CommConstants.PAGE_START
    protected lateinit var pagerManger: PageManager
    var mInited = false

    class ItemParams {
        var layoutId: Int? = null
        var params: List<Pair<Int, Int>> = ArrayList()

        constructor(layoutId: Int?) {
            this.layoutId = layoutId
        }

        constructor(vararg holderParams: Pair<Int, Int>) {
            params = holderParams.asList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_list
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    abstract fun getItemParams(): ItemParams

    override fun initViews() {
        hideToolBar()
        getTopView()?.apply {
            view!!.ll_top.addView(this)
        }
        getBottomView()?.apply {
            view!!.ll_bottom.addView(this)
        }
        initStateView()
        mAdapter = MultiDelegateAdapter(mData)
        //top
        getTopScrollView()?.apply {
            mAdapter.addHeaderView(this)
        }
        //bottom
        getBottomScrollView()?.apply {
            mAdapter.addFooterView(this)
        }
        // Comes from getLayoutManager, so subclasses can supply another layout manager in place of
        // the default linear one.
        view!!.rv_content.layoutManager = getLayoutManager()
        view!!.rv_content.adapter = mAdapter
        val iParams = getItemParams()
        if (iParams.layoutId != null) {
            mAdapter.registerItemType(iParams.layoutId!!)
        } else {
            mAdapter.registerItemType(iParams.params)
        }
        mAdapter.setViewBinder { helper, item ->
            onViewBind(helper, item)
        }
        // Both start off, and subclasses can turn refresh back on through setRefreshEnabled.
        view!!.refresh_layout.isEnableRefresh = false
        view!!.refresh_layout.isEnableLoadMore = false
        view!!.refresh_layout.setPrimaryColors(Color.WHITE)
        mInited = true
    }

    private fun initStateView() {
        pagerManger = PageManager.generate(view!!.ll_content, true, object : PageListener {
            override fun onRetry(view: View?) {
                errorRetry()
            }
        })
    }

    open fun errorRetry() {

    }

    open fun onViewBind(helper: BaseViewHolder, item: T) {

    }

    fun clearData() {
        mData.clear()
        initedRun(this) {
            mAdapter.notifyDataSetChanged()
        }
    }

    fun putData(data: List<T>) {
        // For example, with mPageIndex at PAGE_START, 10 current items and 5 new ones, the list
        // ends with those 5. At any other index it ends with 15.
        if (mPageIndex == CommConstants.PAGE_START) {
            mData.clear()
        }
        mData.addAll(data)
        initedRun(this) {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the contents whatever mPageIndex is.
     */
    fun resetData(data: List<T>) {
        mData.clear()
        mData.addAll(data)
        initedRun(this) {
            mAdapter.notifyDataSetChanged()
        }
    }

    protected fun setRefreshEnabled(enabled: Boolean) {
        view!!.refresh_layout.isEnableRefresh = enabled
    }

    open fun getTopView(): View? {
        return null
    }

    open fun getBottomView(): View? {
        return null
    }

    open fun getTopScrollView(): View? {
        return null
    }

    open fun getBottomScrollView(): View? {
        return null
    }


    /**
     * Called first in initViews. Like the other view helpers, it throws a null-pointer exception
     * if the fragment has no view.
     */
    protected fun hideToolBar() {
        view!!.toolbar.visibility = View.GONE
    }
}
