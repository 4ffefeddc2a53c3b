/*
 * Shows a live room's text-and-image feed, or only its intro, as a paged recycler list.
 * onViewCreated registers the binders and list hooks, then onActivityCreated reads the live id and
 * intro from the arguments and asks for the current page. The scroll, retry and error-click hooks
 * ask for mPageHelper.currentPage again. Each response reaches setImgTxtData, which passes a
 * PageModel to mPageHelper. The helper's listeners from initPage then rebuild or extend the
 * adapter items and set its loading, empty, error or more states. The host activity, through
 * LiveRoomInterface, decides whether the feed, the intro or neither is shown.
 */
package com.ixnevex.fc.android.elive.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.LiveInfo
import com.ixnevex.fc.android.elive.pojo.LiveInfoInterface
import com.ixnevex.fc.android.elive.pojo.LivePicHead
import com.ixnevex.fc.android.elive.pojo.Page
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.ixnevex.fc.android.elive.transferee.transfer.Transferee
import com.ixnevex.fc.android.elive.view.NoNestedRecyclerView
import com.ixnevex.fc.android.elive.viewbinder.ImgTxt1Binder
import com.ixnevex.fc.android.elive.viewbinder.ImgTxt24Binder
import com.ixnevex.fc.android.elive.viewbinder.ImgTxtNBinder
import com.ixnevex.fc.android.elive.viewbinder.LiveInfoBinder
import com.ixnevex.fc.android.elive.viewbinder.LivePicHeadBinder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.page.PageHelper
import me.bravanex.android.devkit.page.PageModel
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter
import me.bravanex.android.rvhelper.adapter.ext.OnFailRetryListener
import me.bravanex.android.rvhelper.adapter.ext.OnLoadMoreListener

class LiveInfoFragment : BaseLiveFragment() {

    private val mAdapter: DelegateAdapter<MultiTypeAdapter> by lazy { DelegateAdapter(MultiTypeAdapter(Items())) }
    private val mPageHelper: PageHelper<LiveInfoInterface> by lazy { PageHelper<LiveInfoInterface>() }
    /**
     * Lazy because it needs context. It is first read in initAdapter, when the fragment is
     * attached.
     */
    private val mTransfer by lazy { Transferee.getDefault(context) }

    private var mLiveId: Long = 0
    private var mIntro: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.elive_fragment_live_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter()
        initPage()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument or missing arguments bundle gives id 0.
        mLiveId = arguments?.getLong(ARG_LIVE_ID) ?: 0
        mIntro = arguments?.getString(ARG_INTRO)

        getImgTxtList(mLiveId, mPageHelper.currentPage)
    }

    private fun initAdapter() {
        // choose the binder by the number of images in the item
        mAdapter.adapter.register(TxtImgLive::class.java).to(
                ImgTxt1Binder(mTransfer),
                ImgTxt24Binder(mTransfer), ImgTxtNBinder(mTransfer)).withLinker { _, t ->
            with(t.getImgCount()) {
                // The result indexes the three binders passed to `to`. With 0 or 1 images the item
                // uses ImgTxt1Binder, with 2 or 4 it uses ImgTxt24Binder, and any other count uses
                // ImgTxtNBinder. For example, 3 images gives 2, which selects ImgTxtNBinder.
                when {
                    this == 0 -> 0
                    this == 1 -> 0
                    this == 2 -> 1
                    this == 4 -> 1
                    else -> 2
                }
            }
        }
        mAdapter.adapter.register(LiveInfo::class.java, LiveInfoBinder())
        mAdapter.adapter.register(LivePicHead::class.java, LivePicHeadBinder())
        mAdapter.setOnFailRetryListener(object : OnFailRetryListener() {
            override fun onFailRetry() {
                getImgTxtList(mLiveId, mPageHelper.currentPage)
            }
        })
        // The adapter is put back into its loading state before the same page is requested again.
        mAdapter.setOnErrorClickListener {
            mAdapter.loading()
            getImgTxtList(mLiveId, mPageHelper.currentPage)
        }
        // Runs from onViewCreated, so view is already set and the `!!` holds.
        view!!.findViewById<NoNestedRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<NoNestedRecyclerView>(R.id.recycler_view).addOnScrollListener(object : OnLoadMoreListener() {
            override fun onLoadMore() {
                getImgTxtList(mLiveId, mPageHelper.currentPage)
            }
        })
        view!!.findViewById<NoNestedRecyclerView>(R.id.recycler_view).adapter = mAdapter
        // The loading state shows until the first response or the intro replaces it.
        mAdapter.loading()
    }

    /**
     * 真正开始获取服务器图文列表数据
     */
    private fun getImgTxtList(id: Long, page: Int) {
        // The feed is requested only when the activity implements LiveRoomInterface and enables
        // it. Otherwise an enabled intro is shown alone. If neither is enabled, no request is made
        // and the adapter state is left unchanged.
        if ((activity as? LiveRoomInterface)?.haveImgTxtFunction() == true) {
            val d = SaasApi.service.getImgTxtList(id, page, SIZE).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A missing payload or a missing list is passed on as null, which
                        // setImgTxtData treats as a failure.
                        if (it.data?.data != null) {
                            setImgTxtData(it.data)
                        } else {
                            setImgTxtData(null)
                        }
                    }, {
                        it.printStackTrace()
                        // A network or parsing error takes the same failure path as an empty
                        // payload.
                        setImgTxtData(null)
                    })
            // Kept in mDisposable together with the other subscriptions.
            mDisposable.add(d)
        } else if (haveIntroFuc()) {
            with(mAdapter.adapter.items as Items) {
                // The check keeps repeated calls, such as load-more scrolls or refreshes, from
                // adding a second intro row.
                if (isEmpty() || this[0] !is LiveInfo) {
                    clear()
                    val info = LiveInfo()
                    info.richText = mIntro
                    add(info)
                    mAdapter.notifyDataSetChanged()
                    // Marks the list as having no more data, so scrolling does not request
                    // anything further.
                    mAdapter.moreComplete()
                }
            }
        }
    }

    /**
     * Resets the helper's paging, then requests whichever page it now reports as current.
     */
    fun refreshImgTxt() {
        mPageHelper.refresh()
        getImgTxtList(mLiveId, mPageHelper.currentPage)
    }

    private fun setImgTxtData(imgTxtPage: Page<TxtImgLive>?) {
        if (imgTxtPage?.data == null) {
            mPageHelper.error()
        } else {
            val pageModel = PageModel<LiveInfoInterface>()
            pageModel.data = imgTxtPage.data
            // A null totalPage is passed as 0.
            pageModel.total = imgTxtPage.totalPage ?: 0
            mPageHelper.load(pageModel)
        }
    }

    private fun initPage() {
        mPageHelper.setClearDataListener {
            (mAdapter.adapter.items as Items).clear()
        }.setOnEmptyListener {
            mAdapter.empty()
        }.setOnFirstFailListener {
            mAdapter.error()
        }.setOnLoadMoreFailListener {
            mAdapter.moreFail()
        }.setOnNoMoreDataListener {
            mAdapter.moreComplete()
        }.setOnAddDataListener { data, isFirst ->
            if (isFirst) {
                // A first page rebuilds the whole list as the optional intro, then the LivePicHead
                // header, then the items. With the intro on and 20 items, this gives 22 rows.
                with(mAdapter.adapter.items as Items) {
                    clear()
                    if (haveIntroFuc()) {
                        val info = LiveInfo()
                        info.richText = mIntro
                        add(info)
                    }
                    add(LivePicHead())
                    addAll(data)
                }
                mAdapter.notifyDataSetChanged()
            } else {
                // The old item count is where the new rows start. With 22 rows and 20 new items,
                // positions 22 to 41 are announced as inserted.
                val lastIndex = mAdapter.adapter.itemCount
                (mAdapter.adapter.items as Items).addAll(data)
                mAdapter.notifyItemRangeInserted(lastIndex, data.size)
            }
        }
    }

    private fun haveIntroFuc(): Boolean {
        // Returns false when there is no activity or it does not implement LiveRoomInterface.
        return (activity as? LiveRoomInterface)?.haveIntroFunction() == true
    }

    companion object {
        private const val ARG_LIVE_ID = "live_id"
        private const val ARG_INTRO = "intro"

        /**
         * The number of items asked for in each page request.
         */
        private const val SIZE = 20

        @JvmStatic
        fun newInstance(id: Long, intro: String?): LiveInfoFragment {
            return LiveInfoFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_LIVE_ID, id)
                    // A null intro is stored as an empty string, so mIntro is read back as
                    // non-null.
                    putString(ARG_INTRO, intro ?: "")
                }
            }
        }
    }
}
