/*
 * Shows a paged list of Disclose items, either the hot list or keyword search results, and keeps
 * its rows in step with like, dislike, delete and collect events. initViews reads the type and
 * column id from the arguments, sets up or hides the toolbar, and links refresh and load-more to
 * mPageIndex before the first loadData call. loadData picks the request from type and searchKey.
 * Its callbacks stop the refresh indicators, set the no-more-data flag and call checkEmpty. search
 * stores the key, so later pages query that keyword. The EventBus handlers run on the main thread,
 * find the row by news_id and update the adapter.
 */
package org.quavetor.app.ui

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DeleteDiscloseSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.ViewBinder
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty

class DiscloseListFragment : BaseListFragment<Disclose>() {

    /**
     * Read from the "type" argument in initViews and 0 when it is absent; with 0 neither branch in
     * loadData matches, the observable stays null and no request is sent.
     */
    private var type: Int = 0                           //类型
    private var special_column_id: String = ""          //专栏id
    /**
     * Null until search is called; after that, loadData in TYPE_SEARCH pages through this keyword
     * instead of the hot list.
     */
    private var searchKey: String? = null

    companion object {
        var TYPE_HOT = 1001
            private set
        var TYPE_SEARCH = 1002
            private set

        /**
         * Puts only the type in the arguments, so special_column_id falls back to an empty string
         * in initViews.
         */
        fun getFragment(type: Int): DiscloseListFragment {
            val fragment = DiscloseListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds just the arguments, under the same keys initViews reads, for callers that create
         * the fragment themselves.
         */
        fun getBundle(type: Int, special_column_id: String): Bundle {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("special_column_id", special_column_id)
            return bundle
        }
    }

    override fun getItemParams() = ItemParams(R.layout.item_disclose)

    override fun initViews() {
        super.initViews()
        type = arguments?.getInt("type", 0) ?: 0
        special_column_id = arguments?.getString("special_column_id", "") ?: ""
        when (type) {
            TYPE_HOT -> {
                setTitle("热门")
                val tvToolbarTitle = view!!.findViewById<TextView>(R.id.toolbarTitle)
                //设置标题颜色
                CommUtils.setTitleTextColor(tvToolbarTitle)
                view!!.findViewById<Toolbar>(R.id.toolbar).let {
                    val drawable = it.navigationIcon

                    val fragmentActivity = activity
                    if (null != drawable && null != fragmentActivity) {

                        //调整返回箭头的颜色
                        CommUtils.changeDrawableColor(drawable, fragmentActivity)
                    }
                }
                //可以刷新
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(true)
            }
            TYPE_SEARCH -> {
                hideToolBar()
            }

        }

        //设置可以加载更多
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
        // Refresh goes back to PAGE_START and load-more moves one page ahead; both then reuse
        // loadData, which chooses the query from type and searchKey.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPageIndex++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = CommConstants.PAGE_START
                loadData()
            }
        })

        loadData()
    }



    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
    }

    /**
     * Observable<*> lets either API call be held here; the success callback casts the result back
     * to a list of Disclose.
     */
    private fun loadData() {
        var observable: Observable<*>? = null
        when (type) {
            TYPE_HOT -> {
                observable = CommApi.getHotDiscloses(special_column_id, mPageIndex)
            }
            TYPE_SEARCH -> {
                // The hot reports are listed until a keyword is searched.
                observable = if (searchKey != null) CommApi.searchDisclose(searchKey!!, mPageIndex) else CommApi.getHotDiscloses(special_column_id, mPageIndex)
            }
        }
        if (null != observable) {
            request(
                observable, {
                    // The screen may have been left before the page arrived.
                    if (view == null) return@request
                    val list = it as List<Disclose>?
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    // A short page turns off load-more; for example, if PAGE_SIZE were 10, a page
                    // of 7 items sets no more data, while a page of 10 keeps loading on.
                    if (list.isNotEmpty()) {
                        putData(list!!)
                        //没有更多
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(list.size < CommConstants.PAGE_SIZE)
                    } else {
                        //没有更多
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
                    }
                    // Runs on success and on failure, so the pager switches between the empty view
                    // and the list after every load.
                    checkEmpty()
                }, {
                    if (view == null) return@request
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    ToastUtil.showToast(it.message)
                    checkEmpty()
                }
            )
        }

    }

    /**
     * 按关键字搜索
     */
    fun search(key: String) {
        searchKey = key
        // A search starts again from the first page, so its results replace what is listed.
        mPageIndex = CommConstants.PAGE_START
        // The loading page stays up until one of the callbacks reaches checkEmpty.
        pagerManger.showLoading()
        // This first request passes only the key; later pages come through loadData, which
        // combines searchKey with mPageIndex.
        request(
            CommApi.searchDisclose(key), { list ->
            if (list.isNotEmpty()) {
                putData(list!!)
            } else {
                // An empty result clears the old items so that checkEmpty shows the empty page.
                clearData()
            }
            checkEmpty()

        }, {
            clearData()
            checkEmpty()
        }
        )
    }


    /**
     * Decides only from mData, so the pager state matches what the adapter holds after each load,
     * search or failure.
     */
    private fun checkEmpty() {
        if (mData.isEmpty()) {
            pagerManger.showEmpty()
        } else {
            pagerManger.showContent()
        }
    }


    /**
     * Events carry their own Disclose, so rows are matched by news_id; an event for an item not in
     * this list changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseLiked(it)
            mAdapter.notifyItemChanged(mData.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseDisliked(it)
            mAdapter.notifyItemChanged(mData.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.let {
            // The index is read before removal so that notifyItemRemoved points at the row that
            // was removed.
            val index = mData.indexOf(it)
            mData.remove(it)
            mAdapter.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        // Only collectionStatus is copied from the event's item; the row at that position is then
        // redrawn.
        mData.firstOrNull { it.news_id == event.disclose.news_id }?.apply {
            collectionStatus = event.disclose.collectionStatus
        }

        mAdapter.notifyItemChanged(mData.indexOf(mData.find { it.news_id == event.disclose.news_id }))
    }
}
