/*
 * Shows a paged list of disclosure activity entries, where each row's badges, status line and
 * action buttons depend on the entry's type, and the entry's comments appear in a nested list that
 * can be expanded. Pull-to-refresh and load-more both go through loadData, which fetches the page
 * numbered by mPageIndex and hands the results to putData. mPageIndex is the shared cursor:
 * refresh and edit events reset it to PAGE_START, load-more increments it, and a failed request
 * steps it back. After every response, checkEmpty chooses between the content view and the empty
 * view.
 */
package org.quavetor.app.ui

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.event.CommentSuccessEvent
import org.quavetor.app.event.EditDynamicSuccessEvent
import org.quavetor.app.model.Comment
import org.quavetor.app.model.Dynamic
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.EmojiUtil2
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.drawableRight
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

/**
 * 报料动态
 */
class DiscloseDynamicFragment : BaseListFragment<Dynamic>() {

    /**
     * Each row is inflated from item_disclose_dynamic and filled in by onViewBind.
     */
    override fun getItemParams() =
        ItemParams(R.layout.item_disclose_dynamic)

    /**
     * Calls super first so the base list views exist before this method looks them up. It then
     * styles the toolbar, wires the refresh layout to mPageIndex and starts loading the first
     * page.
     */
    override fun initViews() {
        super.initViews()
        setTitle("报料动态")
        CommUtils.setTitleTextColor(view!!.findViewById<TextView>(R.id.toolbarTitle))
        // The navigation icon is recoloured only when both the icon and the host activity are
        // present.
        view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let {
            activity?.let { act ->
                CommUtils.changeDrawableColor(it, act)
            }
        }
        // Load-more has to be enabled explicitly, otherwise onLoadMore below is never triggered.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.isEnableLoadMore = true
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {

            // Advances the page cursor before loading. If the request fails, loadData's error
            // branch undoes this step.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPageIndex++
                loadData()
            }

            // A refresh starts again from the first page.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = CommConstants.PAGE_START
                loadData()
            }

        })

        // Triggers the first load as soon as the views are ready, without waiting for a pull
        // gesture.
        loadData()
    }

    /**
     * Every call binds a row that RecyclerView may be reusing. Each view whose visibility depends
     * on the item is therefore reset here, so that nothing from a previously bound entry remains
     * visible.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewBind(helper: BaseViewHolder, item: Dynamic) {
        helper.itemView.run {
            // The avatar falls back to img_default_head. The cover image is hidden below whenever
            // cover_map is empty.
            this.findViewById<ImageView>(R.id.iv_head).loadImage(this@DiscloseDynamicFragment, item.photo, R.drawable.img_default_head, true)
            this.findViewById<ImageView>(R.id.iv_pic).loadImage(this@DiscloseDynamicFragment, item.cover_map)
            this.findViewById<ImageView>(R.id.iv_pic).visibility = if (TextUtils.isEmpty(item.cover_map)) View.GONE else View.VISIBLE
            this.findViewById<TextView>(R.id.tv_name).text = item.nickname
            this.findViewById<TextView>(R.id.tv_desc).text = "我: ${item.burst_content}"
            this.findViewById<TextView>(R.id.tv_date).text = item.created_at
            this.findViewById<TextView>(R.id.tv_status).textColor = AppUtil.getThemeColor()
            this.findViewById<TextView>(R.id.tv_option).textColor = AppUtil.getThemeColor()
            // Types 1 and 6 open the detail screen and type 2 opens the edit screen. For any other
            // type the when does nothing, and the option button is hidden in those cases anyway.
            this.findViewById<TextView>(R.id.tv_option).onClick {
                when (item.type) {
                    1, 6 -> {
                        DiscloseDetailActivity.start(activity!!, item.news_id)
                    }
                    2 -> {
                        CreateDiscloseActivity.start(activity!!, item.news_id)
                    }
                }
            }
            this.findViewById<TextView>(R.id.tv_reply).textColor = AppUtil.getThemeColor()
            this.findViewById<TextView>(R.id.tv_reply).onClick {
                DiscloseDetailActivity.start(activity!!, item.news_id)
            }
            //默认为GONE
            this.findViewById<TextView>(R.id.tv_option).visibility = View.GONE
            // These resets must run before the type switch below, which only turns on the views
            // that the current type needs.
            this.findViewById<TextView>(R.id.tv_reply).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
            this.findViewById<TextView>(R.id.tv_liked_me).visibility = View.GONE
            this.findViewById<TextView>(R.id.tv_my_publish).visibility = View.GONE
            // Chooses which views to show for each type. 1 means review passed, 2 is under review
            // or rejected, 3 and 4 are agree and disagree badges, 5 and 7 are comment and reply
            // notices with a reply button, and 6 means the entry was handled.
            when (item.type) {
                1 -> {
                    this.findViewById<TextView>(R.id.tv_option).visibility = View.VISIBLE
                    this.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_status).text = "审核通过: "
                    this.findViewById<TextView>(R.id.tv_reason).text = item.notice
                    this.findViewById<TextView>(R.id.tv_option).text = "查看"
                }
                2 -> {
                    // Status 2 means the review failed and the notice explains why, so the re-edit
                    // button is shown. Any other status is shown as pending, with an empty reason
                    // and no button.
                    if (item.status == 2) {
                        this.findViewById<TextView>(R.id.tv_option).visibility = View.VISIBLE
                        this.findViewById<TextView>(R.id.tv_status).text = "审核失败: "
                        this.findViewById<TextView>(R.id.tv_reason).text = item.notice
                    } else {
                        this.findViewById<TextView>(R.id.tv_option).visibility = View.GONE
                        this.findViewById<TextView>(R.id.tv_status).text = "审核中..."
                        this.findViewById<TextView>(R.id.tv_reason).text = ""
                    }
                    this.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_option).text = "重新编辑"
                }
                3 -> {
                    this.findViewById<TextView>(R.id.tv_liked_me).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_liked_me).text = "赞成我"
                    this.findViewById<TextView>(R.id.tv_liked_me).drawableLeft(R.drawable.ic_like)
                }
                4 -> {
                    this.findViewById<TextView>(R.id.tv_liked_me).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_liked_me).text = "反对我"
                    this.findViewById<TextView>(R.id.tv_liked_me).drawableLeft(R.drawable.ic_dislike)
                }
                5 -> {//评论我
                    this.findViewById<TextView>(R.id.tv_reply).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_liked_me).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_liked_me).drawableLeft(R.drawable.ic_message)
                    this.findViewById<TextView>(R.id.tv_liked_me).text = "评论我"
                }
                6 -> {
                    this.findViewById<TextView>(R.id.tv_option).visibility = View.VISIBLE
                    this.findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_status).text = "状态更新:"
                    this.findViewById<TextView>(R.id.tv_reason).text = "已处理"
                    this.findViewById<TextView>(R.id.tv_option).text = "查看"
                }
                7 -> {//回复我
                    this.findViewById<TextView>(R.id.tv_reply).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_liked_me).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.tv_liked_me).drawableLeft(R.drawable.ic_message)
                    this.findViewById<TextView>(R.id.tv_liked_me).text = "回复我"
                }
            }

            // The nested comment list is shown only when the item has comments. A new adapter is
            // created on every bind, so no list data carries over from a reused row.
            if (item.comment.isNullOrEmpty().not()) {
                this.findViewById<RecyclerView>(R.id.rv_comments).visibility = View.VISIBLE
                this.findViewById<RecyclerView>(R.id.rv_comments).layoutManager = LinearLayoutManager(activity)
                val adapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_reply) {

                    // Builds each line as sender, verb, receiver and then the content. The verb is
                    // " 评论 " (comment) when parent_id is empty or "0", and " 回复 " (reply)
                    // otherwise. For example, parent_id "12" gives a line like "A 回复 B: text".
                    override fun convert(helper: BaseViewHolder, item: Comment) {
                        val itemView = helper.itemView
                        val sender = item.nickname
                        var type = " 评论 "
                        val receiver = item.to_nickname + ": "
                        if (!TextUtils.isEmpty(item.parent_id) && !TextUtils.equals("0", item.parent_id)
                        ) {
                            type = " 回复 "
                        }

                        // If the emoji formatter throws, the same parts are joined into plain text
                        // instead, so the row still shows the message.
                        try {
                            EmojiUtil2.handlerText(
                                itemView.findViewById<TextView>(R.id.tv_message), item.content, activity,
                                sender, type, receiver
                            )
                        } catch (e: Exception) {
                            itemView.findViewById<TextView>(R.id.tv_message).text =
                                (sender + type + receiver + item.content)
                        }
                    }

                }
                this.findViewById<RecyclerView>(R.id.rv_comments).adapter = adapter
                // The toggle appears only when there are more than three comments. The flag
                // item.expended lives on the model, so the expanded state survives the row being
                // rebound. For example, with five comments and the flag false, three are shown and
                // the label reads "查看全部".
                if (item.comment.size > 3) {
                    this.findViewById<LinearLayout>(R.id.ll_more).visibility = View.VISIBLE
                    if (!item.expended) {
                        this.findViewById<TextView>(R.id.tv_more).text = "查看全部"
                        this.findViewById<TextView>(R.id.tv_more).drawableRight(R.drawable.ic_arrow_down_gray2)
                        adapter.replaceData(item.comment.take(3))
                    } else {
                        this.findViewById<TextView>(R.id.tv_more).text = "关闭全部"
                        this.findViewById<TextView>(R.id.tv_more).drawableRight(R.drawable.ic_arrow_up_gray2)
                        // After these two calls, the adapter holds the full comment list.
                        adapter.replaceData(adapter.data.take(3))
                        adapter.replaceData(item.comment)
                    }
                    // The size check works as the collapsed test because this handler is only
                    // attached when there are more than three comments. With five comments, a size
                    // of 3 means collapsed, so a click expands to five. A second click finds five
                    // and shrinks back to three.
                    this.findViewById<LinearLayout>(R.id.ll_more).onClick {
                        if (adapter.data.size == 3) {
                            item.expended = true
                            this@run.findViewById<TextView>(R.id.tv_more).text = "关闭全部"
                            this@run.findViewById<TextView>(R.id.tv_more).drawableRight(R.drawable.ic_arrow_up_gray2)
                            adapter.replaceData(item.comment)
                        } else {
                            this@run.findViewById<TextView>(R.id.tv_more).text = "查看全部"
                            item.expended = false
                            this@run.findViewById<TextView>(R.id.tv_more).drawableRight(R.drawable.ic_arrow_down_gray2)
                            adapter.replaceData(item.comment.take(3))
                        }
                    }
                } else {
                    // With three or fewer comments there is nothing to expand, so the toggle is
                    // hidden and the whole list is shown.
                    this.findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                    adapter.replaceData(item.comment.take(3))
                }

            } else {
                this.findViewById<LinearLayout>(R.id.ll_more).visibility = View.GONE
                this.findViewById<RecyclerView>(R.id.rv_comments).visibility = View.GONE
            }

        }
    }


    /**
     * 展示回复框
     */
    private fun showReply(comment: Comment) {
        // Shows the reply dialog for the given comment in the child fragment manager, under the
        // tag "replyDialog".
        val dialog = ReplyDialogFragment.getFragment(comment)
        dialog.show(childFragmentManager, "replyDialog")
    }

    /**
     * 分页加载报料动态
     */
    private fun loadData() {
        // Requests the page numbered by the current mPageIndex. Whichever callback runs must stop
        // both the refresh and the load-more indicators, because the layout does not tell them
        // apart here.
        CommApi.getDynamicList(mPageIndex)
            .request({
                // The screen may have been left before the page arrived.
                if (view == null) return@request
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                // A full page leaves load-more enabled. A short page, such as 7 items when
                // PAGE_SIZE is 10, marks the end of the data. An empty or null page also marks the
                // end.
                if (it.isNullOrEmpty().not()) {
                    putData(it!!)
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        ?.setNoMoreData(it.size < CommConstants.PAGE_SIZE)
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        ?.setNoMoreData(true)
                }
                checkEmpty()
            }, {
                // The error path also ignores results that arrive after the view has been
                // destroyed.
                if (view == null) return@request
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                // Undoes the increment made by onLoadMore, so the next attempt asks for the same
                // page again. For example, if page 3 fails the cursor goes back to 2, and the next
                // load-more requests 3 again. The cursor never drops below PAGE_START.
                if (mPageIndex > CommConstants.PAGE_START) {
                    mPageIndex--
                }
                ToastUtil.showToast(it.message)
                checkEmpty()
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentSuccess(event: CommentSuccessEvent) {
    }

    /**
     * Runs on the main thread when an edit-success event is posted, and reloads the list from the
     * first page so the edited entry appears with its new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditDynamicSuccess(successEvent: EditDynamicSuccessEvent) {
        mPageIndex = CommConstants.PAGE_START
        loadData()
    }

    /**
     * Decides what to show from mData, so it must run after putData has had a chance to add the
     * new page.
     */
    private fun checkEmpty() {
        if (mData.isNotEmpty()) {
            pagerManger.showContent()
        } else {
            pagerManger.showEmpty()
        }
    }

}
