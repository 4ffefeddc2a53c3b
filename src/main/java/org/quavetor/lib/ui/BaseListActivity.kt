/*
 * Builds a list screen on the layout_list layout. initViews adds optional fixed views above and
 * below the list and wraps ll_content in a PageManager whose retry calls errorRetry. It then binds
 * a MultiDelegateAdapter over mData to rv_content. Subclasses describe item layouts through
 * getItemParams and fill each row in onViewBind. Pull refresh and load more are switched off.
 */
package org.quavetor.lib.ui

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.componentslib.R
import com.hss01248.pagestate.PageListener
import com.hss01248.pagestate.PageManager

import kotlinx.android.synthetic.main.layout_list.*

abstract class BaseListActivity<T> : BaseActivity(R.layout.layout_list) {
    // Passed to the adapter in initViews. putData and clearData edit it in place and then notify
    // the adapter.
    protected var mData = ArrayList<T>()
    protected lateinit var mAdapter: MultiDelegateAdapter<T>
    lateinit var pagerManger: PageManager

    // Holds either one layout id for a single item type or a list of int pairs for several.
    // initViews uses layoutId when it is non-null and otherwise registers params, so with the
    // pairs constructor layoutId stays null.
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

    abstract fun getItemParams(): ItemParams

    override fun initViews() {
        getTopView()?.apply {
            ll_top.addView(this)
        }
        getBottomView()?.apply {
            ll_bottom.addView(this)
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
        rv_content.layoutManager = LinearLayoutManager(this)
        rv_content.adapter = mAdapter
        val iParams = getItemParams()
        if (iParams.layoutId != null) {
            mAdapter.registerItemType(iParams.layoutId!!)
        } else {
            mAdapter.registerItemType(iParams.params)
        }
        mAdapter.setViewBinder { helper, item ->
            onViewBind(helper, item)
        }
        refresh_layout.isEnableRefresh = false
        refresh_layout.isEnableLoadMore = false
    }

    private fun initStateView() {
        pagerManger = PageManager.generate(ll_content, false, object : PageListener {
            override fun onRetry(view: View?) {
                errorRetry()
            }
        })
    }

    open fun errorRetry() {

    }

    open fun onViewBind(helper: BaseViewHolder, item: T) {

    }

    // Appends rather than replaces. mAdapter is lateinit, so calling this before initViews throws.
    fun putData(data: List<T>) {
        mData.addAll(data)
        mAdapter.notifyDataSetChanged()
    }

    fun clearData() {
        mData.clear()
        mAdapter.notifyDataSetChanged()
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
}
