/*
 * Shows one disclose (a user report) as a header above a paged comment list, with a bottom input
 * bar and an emoji panel for writing comments. The fragment shares state across its methods:
 * `disclose`, `headerView`, `bottomView` and the base class's `mPageIndex`. `initViews` reads the
 * disclose from the arguments and then starts three requests without waiting for any of them. When
 * the detail request answers, `disclose` is replaced and the header is rebuilt. Like, dislike,
 * collect and comment actions update the views in place, post EventBus events and, for likes and
 * comments, send a point change through `PointApi`.
 */
package org.quavetor.app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sqk.emojirelease.Emoji
import com.sqk.emojirelease.EmojiUtil
import com.sqk.emojirelease.FaceFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCache
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.CommentSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Comment
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.receiver.PointApi
import org.quavetor.app.util.ViewBinder
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.quavetor.lib.utils.extends_.logd
import org.quavetor.lib.utils.extends_.toDateText
import org.jetbrains.anko.sdk25.coroutines.onClick

class DiscloseDetailFragment : BaseListFragment<Comment>() {
    /**
     * Set from the fragment arguments, then replaced by the object `loadDetail` returns, so every
     * later handler reads the most recent server copy.
     */
    lateinit var disclose: Disclose
    var needShowEmoji = false
    /**
     * Assigned in `getTopScrollView`; `initHeaderView` and `loadComments` read it, and reading it
     * before then throws `UninitializedPropertyAccessException`.
     */
    lateinit var headerView: View
    /**
     * The getter is renamed for the JVM because a property named `bottomView` would otherwise
     * compile to `getBottomView()`, clashing with the overridden `getBottomView(): View?`.
     */
    @get:JvmName("bottomViewOf") lateinit var bottomView: View

    companion object {
        /**
         * Stores the disclose under the key "disclose", which is the key `initViews` reads back.
         */
        fun getBundle(disclose: Disclose) = Bundle().apply { putParcelable("disclose", disclose) }
    }

    override fun getItemParams(): ItemParams {
        // Every comment row inflates `item_comment` and is filled by `onViewBind`.
        return ItemParams(R.layout.item_comment)
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // `containsKey` yields a non-null Boolean, so the `let` runs even when the key is absent.
        // A missing bundle or a missing parcel therefore ends in a `NullPointerException` from one
        // of the `!!`.
        disclose = arguments?.run { containsKey("disclose") }?.let { arguments?.getParcelable<Disclose>("disclose")!! }!!

        // The base setup runs only after `disclose` is set, since the header built from it reads
        // `disclose` directly.
        super.initViews()

        setTitle("报料详情")
        view!!.findViewById<TextView>(R.id.toolbarTitle).let { CommUtils.setTitleTextColor(it) }
        activity?.let { act -> view!!.findViewById<Toolbar>(R.id.toolbar).navigationIcon?.let { CommUtils.changeDrawableColor(it, act) } }
        // Content is shown at once; the header and comments fill in as their requests answer.
        pagerManger.showContent()

        // The three calls do not wait for each other. `loadDetail` rebuilds the header whenever it
        // answers, so the header may be drawn twice.
        getConfig()
        loadDetail()
        loadComments()

        // `replace` puts the emoji panel into `fl_emoji`, dropping whatever fragment was there
        // before.
        fragmentManager!!.beginTransaction().replace(R.id.fl_emoji, FaceFragment.Instance().apply {
            setListener(object : FaceFragment.OnEmojiClickListener {
                override fun onEmojiClick(emoji: Emoji?) {
                    if (emoji != null) {
                        // `selectionStart` is -1 when the field has no cursor, which makes the
                        // branch below append the emoji instead of inserting it.
                        val cursor = bottomView.findViewById<EditText>(R.id.et_content).selectionStart
                        val editable = bottomView.findViewById<EditText>(R.id.et_content).editableText//获取EditText的文字
                        if (cursor < 0) {
                            editable.append(emoji.content)
                        } else {//非删除 而且当前有光标 这添加到当前光标位置
                            editable.insert(cursor, emoji.content)
                        }
                    }
                    displayTextView()
                }

                // Emoji are stored as bracketed text, so one delete press has to remove a whole
                // `[...]` token rather than a single character.
                override fun onEmojiDelete() {
                    val et_content = bottomView.findViewById<EditText>(R.id.et_content).text.toString()
                    if (et_content.isEmpty()) {
                        return
                    }
                    // Only text ending in "]" is treated as an emoji; anything else gets one
                    // simulated DEL key press, like the hardware key would give.
                    val isDeleteEmoji = "]" == et_content.substring(et_content.length - 1, et_content.length)
                    if (!isDeleteEmoji) {
                        val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                        bottomView.findViewById<EditText>(R.id.et_content).onKeyDown(KeyEvent.KEYCODE_DEL, event)
                        displayTextView()
                        return
                    }
                    // For example, "hi[smile]" has its last "[" at index 2, so `delete(2, 9)`
                    // leaves "hi". A "]" with no "[" before it falls back to a single-character
                    // delete.
                    val index = et_content.lastIndexOf("[")
                    if (index == -1) {
                        val action = KeyEvent.ACTION_DOWN
                        val code = KeyEvent.KEYCODE_DEL
                        val event = KeyEvent(action, code)
                        bottomView.findViewById<EditText>(R.id.et_content).onKeyDown(KeyEvent.KEYCODE_DEL, event)
                        displayTextView()
                        return
                    }
                    bottomView.findViewById<EditText>(R.id.et_content).text.delete(index, et_content.length)
                    displayTextView()
                }
            })
        }).commit()
    }

    override fun getTopScrollView(): View? {
        // A null parent means the root layout attributes of the header are not applied when it is
        // inflated.
        headerView = layoutInflater.inflate(R.layout.header_disclose_detail, null)
        initHeaderView()
        return headerView
    }

    @SuppressLint("SetTextI18n")
    private fun initHeaderView() {
        // The whole header setup is skipped when `type` is null. Inside `run`, `this` is the type,
        // which is why the fragment is named explicitly below.
        disclose.type?.run {
            // The menu is cleared before inflating, so calling this again after `loadDetail` does
            // not duplicate the items.
            view!!.findViewById<Toolbar>(R.id.toolbar).menu.clear()
            view!!.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_disclose_detail)
            view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_collect).setIcon(if (disclose.collected()) R.drawable.ic_collect_yellow else R.drawable.ic_collect_white)
            view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_share).icon?.run { activity?.let { CommUtils.changeDrawableColor(this, it) } }

            // The share item is visible for any `shelf` other than 0.
            if (disclose.shelf == 0) {
                view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_share).isVisible = false
            } else {
                view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_share).isVisible = true
            }

            // Only the uncollected (white) icon is tinted for the toolbar; the yellow icon keeps
            // its own color.
            if (!disclose.collected()) {
                view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_collect).icon?.run {
                    activity?.let { CommUtils.changeDrawableColor(this, it) }
                }
            }

            view!!.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(HeaderMenuClickListener(this@DiscloseDetailFragment))

            // Load-more steps `mPageIndex` forward and refresh resets it to `PAGE_START`. Both
            // then call `loadComments`, which reads that index.
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)

            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mPageIndex++
                    loadComments()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mPageIndex = CommConstants.PAGE_START
                    loadComments()
                }
            })

            headerView.findViewById<TextView>(R.id.tv_name).run {
                // Name and avatar are filled only when `anonymous` is 0; otherwise the layout's
                // defaults stay.
                if (disclose.anonymous == 0) {
                    text = disclose.nickname
                    headerView.findViewById<ImageView>(R.id.iv_head).loadImage(this@DiscloseDetailFragment, disclose.photo, R.drawable.img_default_head, isCircle = true)
                }
            }

            headerView.findViewById<TextView>(R.id.tv_date).text = disclose.created_at
            headerView.findViewById<TextView>(R.id.tv_address).run {
                // Null, empty and the three placeholder location strings all hide the address; any
                // other value is shown.
                if (disclose.address.isNullOrEmpty() || disclose.address == "不显示") {
                    visibility = View.GONE
                } else if (disclose.address == "所在位置") {
                    visibility = View.GONE
                } else if (disclose.address == "不显示位置") {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    headerView.findViewById<TextView>(R.id.tv_address).text = disclose.address
                }
            }
            headerView.findViewById<TextView>(R.id.tv_category).text = disclose.categoryName
            headerView.findViewById<TextView>(R.id.tv_summary).text = disclose.burst_content
            // A type match with an empty attachment list falls through to the text-only branch.
            // Images go into a three-column grid, and video shows a cover that opens on click.
            when {
                // 图片报料
                disclose.type == Disclose.TYPE_IMAGE && disclose.attchment.isNotEmpty() -> {
                    headerView.findViewById<RecyclerView>(R.id.rv_medias).visibility = View.VISIBLE
                    headerView.findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE

                    headerView.findViewById<RecyclerView>(R.id.rv_medias).layoutManager = GridLayoutManager(activity!!, 3)
                    headerView.findViewById<RecyclerView>(R.id.rv_medias).adapter = MediaAdapter(R.layout.item_pic, disclose.attchment, this@DiscloseDetailFragment)
                }
                // 视频报料
                disclose.type == Disclose.TYPE_VIDEO && disclose.attchment.isNotEmpty() -> {
                    headerView.findViewById<RecyclerView>(R.id.rv_medias).visibility = View.GONE
                    headerView.findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
                    headerView.findViewById<ImageView>(R.id.iv_image_video).loadImage(this@DiscloseDetailFragment, disclose.cover_map, R.drawable.img_default_video)
                    headerView.findViewById<RelativeLayout>(R.id.rl_video).onClick(handler = VideoClickHandler(this@DiscloseDetailFragment))
                }
                // 文字
                else -> {
                    headerView.findViewById<RecyclerView>(R.id.rv_medias).visibility = View.GONE
                    headerView.findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
                }
            }

            headerView.findViewById<TextView>(R.id.tv_handle_suggestion).run {
                // The suggestion is shown only when `handel_status` is 1, prefixed by a colored
                // label parsed through `Html.fromHtml`.
                if (disclose.handel_status == 1) {
                    visibility = View.VISIBLE
                    text = Html.fromHtml("<font color='#7184A3'>处理意见：</font>" + disclose.handel_options)

                } else {
                    visibility = View.GONE
                }
            }

            headerView.findViewById<TextView>(R.id.tv_status).run {
                text = disclose.statusText
                // Visibility follows the app-wide `AppCache` flag, while the badge color still
                // follows this disclose's status (green when handled, red otherwise).
                if (AppCache.isShowHandleStatus) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                setBackgroundResource(if (disclose.handel_status == 1) R.drawable.bg_green_radius_2dp else R.drawable.bg_red_radius_2dp)
            }
            headerView.findViewById<TextView>(R.id.tv_read_count).text = disclose.view_count.toString()
            // The label uses `commentCount` from the current `disclose`. `loadComments` writes the
            // same text again after each page.
            headerView.findViewById<TextView>(R.id.tv_comment_count).text = "全部评价（" + disclose.commentCount.toString() + "）"

            headerView.findViewById<TextView>(R.id.tv_like).text = disclose.agree.toString()
            headerView.findViewById<TextView>(R.id.tv_dislike).text = disclose.oppose.toString()

            // Each icon reflects this user's current vote state on the disclose.
            val likeBg = if (disclose.liked()) R.drawable.ic_liked else R.drawable.ic_like
            val dislikeBg = if (disclose.disliked()) R.drawable.ic_disliked else R.drawable.ic_dislike
            headerView.findViewById<TextView>(R.id.tv_like).drawableLeft(likeBg)
            headerView.findViewById<TextView>(R.id.tv_dislike).drawableLeft(dislikeBg)

            // The handlers receive `headerView` so they can find both the like and dislike views
            // when calling `like` or `dislike`.
            headerView.findViewById<TextView>(R.id.tv_like).onClick(handler = LikeClickHandler(headerView, this@DiscloseDetailFragment))

            headerView.findViewById<TextView>(R.id.tv_dislike).onClick(handler = DislikeClickHandler(headerView, this@DiscloseDetailFragment))
        }
    }

    override fun getBottomView(): View? {
        // Built once per call; the emoji callbacks in `initViews` look up `et_content` through
        // this view.
        bottomView = layoutInflater.inflate(R.layout.bottom_disclose_detail, null)

        bottomView.apply {
            // The watcher, send, emoji and layout handlers each receive this bottom view. The send
            // and emoji handlers also receive the fragment, so they can reach methods such as
            // `comment`.
            findViewById<EditText>(R.id.et_content).addTextChangedListener(ContentWatcher(this))

            findViewById<TextView>(R.id.tv_send).onClick(handler = SendClickHandler(this, this@DiscloseDetailFragment))

            findViewById<ImageView>(R.id.iv_emoji).onClick(handler = EmojiClickHandler(this, this@DiscloseDetailFragment))

            findViewById<EditText>(R.id.et_content).viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutHandler(this, this@DiscloseDetailFragment))
        }
        return bottomView
    }

    private fun displayTextView() {}

    override fun onViewBind(helper: BaseViewHolder, item: Comment) {
        with(helper.itemView) {
            findViewById<ImageView>(R.id.iv_head_comment).loadImage(this@DiscloseDetailFragment, item.photo, R.drawable.img_default_head, isCircle = true)

            findViewById<TextView>(R.id.tv_name_comment).text = item.nickname

            // If `EmojiUtil` throws for any reason, the raw text, brackets included, is shown
            // instead.
            try {
                EmojiUtil.handlerEmojiText(findViewById(R.id.tv_content), item.content, activity)
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tv_content).text = item.content
            }

            findViewById<TextView>(R.id.tv_time).text = item.created_at

            // A null, zero or negative count shows "0回复"; a count of 3 shows "3回复".
            item.reply_count.run {
                if (this != null && this > 0) {
                    findViewById<TextView>(R.id.tv_reply_count).text = "${item.reply_count}回复"
                } else {
                    findViewById<TextView>(R.id.tv_reply_count).text = "0回复"
                }
            }

            val likeBg = if (item.liked()) R.drawable.ic_liked else R.drawable.ic_like
            findViewById<TextView>(R.id.rb_like_comment).text = item.praise_num.toString()
            findViewById<TextView>(R.id.rb_like_comment).drawableLeft(likeBg)
            // The handler receives the row view and its comment, so the like result can update
            // that row's count and icon.
            findViewById<TextView>(R.id.rb_like_comment).onClick(handler = LikeCommentClickHandler(this, this@DiscloseDetailFragment, item))

            findViewById<TextView>(R.id.tv_reply_count).onClick(handler = ReplyClickHandler(this@DiscloseDetailFragment, item))

        }
    }

    /**
     * Fetches the replies to one comment and opens them in a dialog under the tag "replyDialog". A
     * null result opens the dialog with the comment alone.
     */
    fun loadCommentComments(item: Comment) {
        CommApi.getAllComments(item.news_id!!, item.comment_id).request(childFragmentManager, {
            if (it == null) {
                ReplyDialogFragment.getFragment(item).show(childFragmentManager, "replyDialog")
            } else {
                // The result is cast to `ArrayList` because the dialog factory takes that type.
                ReplyDialogFragment.getFragment(item, it as ArrayList<Comment>).show(childFragmentManager, "replyDialog")
            }
        }, {
            ToastUtil.showToast((it.message))
        })
    }

    /** then runs once the detail has answered, or failed. */
    private fun loadDetail(then: () -> Unit = {}) {
        // A null detail keeps the old `disclose` and header, but `then` still runs, so a chained
        // comment reload is never lost.
        CommApi.getDiscloseDetail(disclose.news_id!!).request({
            if (it != null) {
                disclose = it
                initHeaderView()
            }
            then()
        }, { then() })
    }

    /**
     * Only asks `AppCache` to load its config; nothing here reads the result, although
     * `initHeaderView` later reads `AppCache.isShowHandleStatus`.
     */
    private fun getConfig() {
        AppCache.getConfig()
    }

    /**
     * Loads the page at `mPageIndex` and ends both the refresh and the load-more spinners on
     * either outcome, since the same call serves both gestures.
     */
    private fun loadComments() {
        logd("加载评论")
        CommApi.getComments(mPageIndex, disclose.news_id!!).request({
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            // A full page leaves paging open, while a short one, such as 7 items when the page
            // size is 20, marks the end. An empty page also marks the end.
            if (it.isNotEmpty()) {
                putData(it!!)
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(it.size < CommConstants.PAGE_SIZE)
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
            }

            // This only changes when `loadDetail` has replaced `disclose` with a newer count.
            headerView.findViewById<TextView>(R.id.tv_comment_count).text = "全部评价（" + disclose.commentCount.toString() + "）"
        }, {
            // Stepping back after a failed load-more means the next load-more asks for the same
            // page again, and the index never drops below `PAGE_START`.
            if (mPageIndex > CommConstants.PAGE_START) mPageIndex--
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        })
    }

    /**
     * Sends vote type 1 and, on success, adds `likePoints` to the user's points. It then updates
     * the two count views passed in from the header.
     */
    fun like(tv_like: TextView, tv_dislike: TextView, disclose: Disclose) {
        CommApi.likeOrDislike(1, disclose.news_id!!, disclose.uid!!).request(childFragmentManager, {
            val json = JsonObject().apply {
                addProperty("from_component", AppConfig.FROM_COMPONENT)
                addProperty("extend", AppConfig.EXTEND)
                addProperty("remarks", "点赞增加积分")
                addProperty("point", AppCookie.likePoints)
            }
            PointApi.editPoints(AppConfig.getHeadersStr(context), json, LikePointsResponse())

            mEventBus.post(LikedEvent(disclose))
            // The counts are read after this call, so the views show whatever values `ViewBinder`
            // left on the disclose.
            ViewBinder.letDiscloseLiked(disclose)
            tv_like.text = disclose.agree.toString()
            tv_dislike.text = disclose.oppose.toString()

            tv_like.drawableLeft(R.drawable.ic_liked)
            tv_dislike.drawableLeft(R.drawable.ic_dislike)
            ToastUtil.showToast("点赞成功")
        }, {
            ToastUtil.showToast(it.message)
        })
    }

    fun dislike(tv_like: TextView, tv_dislike: TextView, disclose: Disclose) {
        // Vote type 2 is a dislike.
        CommApi.likeOrDislike(2, disclose.news_id!!, disclose.uid!!).request(childFragmentManager, {

            // This check runs before `letDiscloseDisliked`, so points are deducted only if the
            // disclose was already liked or disliked when the request was made.
            if (disclose.disliked() || disclose.liked()) {
                val json = JsonObject().apply {
                    addProperty("from_component", AppConfig.FROM_COMPONENT)
                    addProperty("extend", AppConfig.EXTEND)
                    addProperty("remarks", "取消点赞减少积分")
                    addProperty("point", -AppCookie.likePoints)
                }
                PointApi.editPoints(AppConfig.getHeadersStr(context), json, DislikePointsResponse())
            }

            mEventBus.post(DislikedEvent(disclose))
            ViewBinder.letDiscloseDisliked(disclose)
            tv_like.text = disclose.agree.toString()
            tv_dislike.text = disclose.oppose.toString()

            tv_like.drawableLeft(R.drawable.ic_like)
            tv_dislike.drawableLeft(R.drawable.ic_disliked)

            ToastUtil.showToast("反对成功")
        }, {
            ToastUtil.showToast(it.message)
        })
    }

    fun likeComment(rb_like_comment: TextView, comment: Comment) {
        // The callback receives the fragment and the row's like view so it can update that row on
        // success.
        CommApi.likeComment(comment.comment_id!!, comment.uid!!).request(childFragmentManager, LikeCommentCallback(this, rb_like_comment), {
            ToastUtil.showToast(it.message)
        })
    }

    /**
     * `collected` is the state being requested: true sends a collect and sets status 1 with a
     * yellow icon, while false cancels, sets status 0 and restores the white icon. Both paths post
     * `CollectStatusChangedEvent`.
     */
    fun collect(disclose: Disclose, collected: Boolean, menuItem: MenuItem) {
        if (collected) {
            CommApi.collect(disclose.news_id!!).request(fm = childFragmentManager, onNext = {
                menuItem.setIcon(R.drawable.ic_collect_yellow)
                disclose.setCollectionStatus(1)
                mEventBus.post(CollectStatusChangedEvent(disclose))
                ToastUtil.showToast("收藏成功")
            }, onError = {
                ToastUtil.showToast(it.message)
            })
        } else {
            CommApi.cancelCollect(disclose.news_id!!).request(fm = childFragmentManager, onNext = {
                menuItem.setIcon(R.drawable.ic_collect_white)
                view!!.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.ab_collect).icon?.run {
                    activity?.let { CommUtils.changeDrawableColor(this, it) }
                }
                disclose.setCollectionStatus(0)
                mEventBus.post(CollectStatusChangedEvent(disclose))
                ToastUtil.showToast("取消成功")
            }, onError = {
                ToastUtil.showToast(it.message)
            })
        }
    }

    /**
     * Builds the comment from the trimmed text and the current user, addresses it to the
     * disclose's author, and stamps it with local time.
     */
    fun comment(editText: EditText) {
        val content = editText.text.toString().trim()
        val comment = Comment().apply {
            news_id = disclose.news_id
            photo = UserManager.photo
            nickname = UserManager.nickname
            this.content = content
            to_nickname = disclose.nickname
            to_uid = disclose.uid
            created_at = System.currentTimeMillis().toDateText()
        }
        // On success the page index is reset to the first page before the reload, so the list is
        // reloaded from the start rather than at the old page.
        CommApi.addComment(comment).request(childFragmentManager, onNext = {
            ToastUtil.showToast("评论成功")
            editText.setText("")
            mPageIndex = CommConstants.PAGE_START

            val json = JsonObject().apply {
                addProperty("from_component", AppConfig.FROM_COMPONENT)
                addProperty("extend", AppConfig.EXTEND)
                addProperty("remarks", "发布评论增加积分")
                addProperty("point", AppCookie.commentPoints)
            }
            PointApi.editPoints(AppConfig.getHeadersStr(context), json, CommentPointsResponse())

            // The comments are loaded after the detail, so the label shows the new total with them.
            loadDetail { loadComments() }
        }, onError = {
            ToastUtil.showToast(it.message)
        })
    }

    fun share() {
        // Sharing goes through `checkLogin`, which is given the share action to run.
        checkLogin(activity, ShareAction(this))
    }

    /**
     * Runs on the main thread because it changes adapter data and redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentSuccess(event: CommentSuccessEvent) {
        // Adds one reply to each loaded comment whose id matches; a null count becomes 1.
        mData.forEach {
            if (it.comment_id == event.comment.comment_id) {
                it.reply_count = (it.reply_count ?: 0) + 1
            }
        }
        // The whole list is redrawn because the matching row's position is not tracked.
        mAdapter.notifyDataSetChanged()
    }
}
