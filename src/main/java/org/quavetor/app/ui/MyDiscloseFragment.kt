/*
 * Shows a paged, refreshable list of disclose items fetched by CommApi.getMyDiscloses, with a
 * header banner that describes the latest activity event. initViews styles the toolbar, wires its
 * menu to the create screen, and hooks pull-to-refresh and load-more to loadData, which moves the
 * inherited page index. The header built in getTopView is kept in topView and refilled by
 * loadOneDynamic on resume, on refresh and on an edit event. Deleting asks for confirmation and
 * then posts an event that this same fragment receives to drop the row. Like, dislike and collect
 * events patch the matching rows in place by news_id.
 */
package org.quavetor.app.ui

import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DeleteDiscloseSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.EditDynamicSuccessEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.ViewBinder
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.ui.SingleFmActivity
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.widget.CommDialog
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColor

class MyDiscloseFragment : BaseListFragment<Disclose>() {
    /**
     * Assigned only in getTopView. loadOneDynamic reads it, so the base list must have requested
     * the header before onResume or refresh runs, or the lateinit access throws.
     */
    private lateinit var topView: View

    override fun getItemParams() =
        ItemParams(R.layout.item_disclose)

    override fun initViews() {
        super.initViews()

        setTitle("我的报料")

        CommUtils.setTitleTextColor(view!!.findViewById<TextView>(R.id.toolbarTitle))

        view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let { icon ->
            activity?.let { CommUtils.changeDrawableColor(icon, it) }
        }

        view!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_camera)
        view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_clear).icon?.let { icon ->
            activity?.let { CommUtils.changeDrawableColor(icon, it) }
        }
        // The listener ignores which item was tapped, so any menu item opens
        // CreateDiscloseActivity. Returning false reports the click as not consumed.
        view!!.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            startActivity<CreateDiscloseActivity>()
            false
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request. On failure loadData steps it back, so a
                // retry asks for the same page again.
                mPageIndex++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh restarts at the first page and also reloads the header banner, which
                // loading more pages does not do.
                mPageIndex = CommConstants.PAGE_START
                loadData()
                loadOneDynamic()
            }
        })
        loadData()
    }

    override fun onResume() {
        super.onResume()
        loadOneDynamic()
    }

    override fun getTopView(): View? {
        // Inflated with no parent. The result is also stored in topView so that loadOneDynamic can
        // fill it later.
        val view = layoutInflater.inflate(R.layout.top_my_disclose, null)
        view.findViewById<TextView>(R.id.tv_top_tip).textColor = AppUtil.getThemeColor()
        topView = view
        return view
    }

    /**
     * After the shared binding runs, every row gets a visible delete button wired to the confirm
     * dialog, and its collect label is hidden.
     */
    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
        helper.itemView.run {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_collect).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_delete).onClick { showDeleteDialog(item) }
        }
    }

    private fun loadData() {
        CommApi.getMyDiscloses(mPageIndex)
                .request({
                    // One callback serves both refresh and load-more, so both indicators are
                    // stopped whichever one started the request.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    if (it.isNotEmpty()) {
                        putData(it!!)
                        // A short page marks the end of the data. For example, if PAGE_SIZE were
                        // 10 and 7 items came back, further load-more would be disabled.
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(it.size < CommConstants.PAGE_SIZE)
                    } else {
                        // An empty or null page also ends paging. checkEmpty then decides from the
                        // whole list, not from this page.
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
                    }
                    checkEmpty()
                }, {
                    // The index is restored only above PAGE_START, so a failed first-page load
                    // leaves it at the start instead of going below it.
                    if (mPageIndex > CommConstants.PAGE_START) mPageIndex--
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                    ToastUtil.showToast(it.message)
                    checkEmpty()
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditDynamicSuccess(successEvent: EditDynamicSuccessEvent) {
        loadOneDynamic()
    }

    private fun loadOneDynamic() {
        // The click listener is attached again on every call. It needs a non-null activity to open
        // DiscloseDynamicFragment.
        topView.findViewById<TextView>(R.id.tv_disclose_dynamic).onClick {
            SingleFmActivity.start(activity!!, DiscloseDynamicFragment::class.java)
        }

        CommApi.getNewOneDynamic()
                .request({
                    if (it != null) {
                        topView.findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
                        // message shown for the latest dynamic, by its type code
                        val description = when (it.type) {
                            1    -> "您的报料审核成功！"
                            // Type 2 depends on status: status 2 gives the failure text, and any
                            // other status gives the pending text.
                            2    -> if (it.status == 2) "您的报料审核失败！" else "您的报料正在审核中..."
                            3    -> "${it.f_nickname}赞成了您的报料！"
                            4    -> "${it.f_nickname}反对了您的报料！"
                            5    -> "${it.f_nickname}评论了您的报料：${it.comment_content}"
                            6    -> "您的报料已被处理！"
                            7    -> "${it.f_nickname}回复了您的评论：${it.comment_content}"
                            else -> "有最新动态！"
                        }
                        topView.findViewById<TextView>(R.id.tv_disclose_dynamic).text = description
                    } else {
                        topView.findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
                        topView.findViewById<TextView>(R.id.tv_disclose_dynamic).text = ""
                    }
                })
    }

    private fun checkEmpty() {
        // mData covers every loaded page, so the empty state appears only when no items remain.
        if (mData.isEmpty()) {
            pagerManger.showEmpty()
        } else {
            pagerManger.showContent()
        }
    }

    /**
     * Only the confirm button leads to delete. Cancel passes a null listener and does nothing
     * else.
     */
    internal fun showDeleteDialog(disclose: Disclose) {
        CommDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否删除此报料？")
                .setCancelButton("否", null)
                .setConfirmButton("是", CommDialog.OnClickListener { delete(disclose) })
                .show()
    }


    private fun delete(disclose: Disclose) {
        // This throws if the item has no news_id.
        val id = disclose.news_id!!
        CommApi.deleteDisclose(id)
                .request(childFragmentManager, {
                    ToastUtil.showToast("删除成功")
                    // The row is not removed here. deleteSuccessEvent removes it when this event
                    // comes back through the bus, and other subscribers receive the event too.
                    mEventBus.post(DeleteDiscloseSuccessEvent(disclose))
                }, {
                    ToastUtil.showToast(it.message)
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        // Rows are matched by news_id, so the event's object does not have to be the same instance
        // as the list item. Only the first match is updated.
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        if (disclose != null) {
            ViewBinder.letDiscloseLiked(disclose)
            // indexOf finds the element picked above, and only that row is redrawn.
            mAdapter.notifyItemChanged(mData.indexOf(disclose))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        if (disclose != null) {
            ViewBinder.letDiscloseDisliked(disclose)
            mAdapter.notifyItemChanged(mData.indexOf(disclose))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        if (disclose != null) {
            // The index must be read before the removal, because afterwards indexOf would return
            // -1 and the wrong row would be notified.
            val index = mData.indexOf(disclose)
            mData.remove(disclose)
            mAdapter.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }
        if (disclose != null) {
            // Only the collection status is copied from the event's object. Its other fields are
            // ignored.
            disclose.setCollectionStatus(event.disclose.collectionStatus)
            mAdapter.notifyItemChanged(mData.indexOf(disclose))
        }
    }

}
