/*
 * Shows a bottom-anchored reply dialog for one parent comment, listing its replies and letting the
 * user post a reply or like one. The parent arrives as a Parcelable argument; the reply list is
 * either passed in by the caller or fetched once the view is built. A global layout listener on
 * the activity's decor view guesses from the visible frame whether the soft keyboard is open, and
 * swaps between the keyboard and the emoji panel using the shared needShowEmoji flag. Posting or
 * liking calls the comment API, then sends a points award whose outcome is ignored.
 */
package org.quavetor.app.ui

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.sqk.emojirelease.Emoji
import com.sqk.emojirelease.EmojiUtil
import com.sqk.emojirelease.FaceFragment

import kotlinx.android.synthetic.main.dialog_reply.view.*

import org.greenrobot.eventbus.EventBus
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCookie
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.CommentSuccessEvent
import org.quavetor.app.model.Comment
import org.quavetor.app.network.CommApi
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.ScreenUtil
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.SoftInputUtil
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.quavetor.lib.utils.extends_.logd
import org.quavetor.lib.utils.extends_.toDateText
import org.jetbrains.anko.sdk25.coroutines.onClick

class ReplyDialogFragment : DialogFragment() {
    companion object {
        /**
         * Builds a dialog holding only the parent; with no "comments" key, onCreateView fetches
         * the replies from the network.
         */
        fun getFragment(comment: Comment): ReplyDialogFragment {
            return ReplyDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("comment", comment)
                }
            }
        }

        /**
         * Builds a dialog with a preloaded reply list; because the "comments" key is present,
         * onCreateView skips loadComments and shows this list as given.
         */
        fun getFragment(comment: Comment, comments: ArrayList<Comment>): ReplyDialogFragment {
            return ReplyDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("comment", comment)
                    putParcelableArrayList("comments", comments)
                }
            }
        }
    }

    //判断是否显示表情面板
    internal var needShowEmoji = false
    private lateinit var comment: Comment
    private lateinit var contentView: View
    private lateinit var commentAdapter: BaseQuickAdapter<Comment, BaseViewHolder>
    /**
     * Kept so onDestroyView can detach the listener from the activity's decor view, which outlives
     * this fragment's view.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if called before the dialog is created, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initWindow()
        // The "comment" argument is required: if it is absent the let yields null and the !!
        // throws a NullPointerException.
        comment = arguments?.let {
            if (it.containsKey("comment")) it.getParcelable<Comment>("comment") else null
        }!!
        // Inflated without a parent, so the layout's root params are not applied; onResume and
        // initWindow size the window instead.
        contentView = layoutInflater.inflate(R.layout.dialog_reply, null)
        val rvReply = contentView.findViewById<RecyclerView>(R.id.rv_reply)
        rvReply.layoutManager = LinearLayoutManager(context)
        val data = arrayListOf<Comment>()
        arguments?.let {
            if (it.containsKey("comments")) {
                data.addAll(it.getParcelableArrayList<Comment>("comments")!!)
            }
        }

        // Each row shows avatar, name, content, time and like count; the reply-count label is
        // always hidden because replies are not nested further here.
        commentAdapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment, data) {
            override fun convert(helper: BaseViewHolder, item: Comment) {
                with(helper.itemView) {
                    findViewById<ImageView>(R.id.iv_head_comment)
                            .loadImage(this@ReplyDialogFragment, item.photo, R.drawable.img_default_head, true)
                    findViewById<TextView>(R.id.tv_name_comment).text = item.nickname
                    // Content is first parsed for emoji markup; if the parser throws, the raw text
                    // is shown so a bad token never breaks the row.
                    try {
                        EmojiUtil.handlerEmojiText(findViewById<TextView>(R.id.tv_content),
                                item.content, activity)
                    } catch (e: Exception) {
                        findViewById<TextView>(R.id.tv_content).text = item.content
                    }
                    findViewById<TextView>(R.id.tv_time).text = item.created_at
                    findViewById<TextView>(R.id.tv_reply_count).visibility = View.GONE
                    val drawableLeft = if (item.liked())
                        R.drawable.ic_liked
                    else
                        R.drawable.ic_like
                    findViewById<TextView>(R.id.rb_like_comment).drawableLeft(drawableLeft)
                    findViewById<TextView>(R.id.rb_like_comment).text = item.praise_num.toString()
                    // The like click passes the bound row's TextView, so like() updates the count
                    // and icon on that row in place.
                    findViewById<TextView>(R.id.rb_like_comment).onClick {
                        findViewById<TextView>(R.id.rb_like_comment).run {
                            like(this, item)
                        }
                    }
                }
            }
        }
        rvReply.adapter = commentAdapter

        // 内容改变时根据是否有文字切换发送按钮是否可用
        contentView.et_content.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    contentView.tv_send.isEnabled = editable.isNotEmpty()
                }
            })

        // The send button is enabled only while the input has text, via the text watchers.
        contentView.tv_send.onClick {
            comment()
        }

        contentView.iv_close.onClick {
            dismiss()
        }

        contentView.ll_root.onClick {
            dismiss()
        }

        // 拦截内容区域的点击，避免触发根布局的关闭
        contentView.ll_content.onClick {

        }

        contentView.et_content.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(editable: Editable) {
                    contentView.tv_send.isEnabled = editable.isNotEmpty()
                }
            })

        // Focusing the input closes the emoji panel so it and the keyboard are not both shown.
        contentView.et_content.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                contentView.fl_emoji.visibility = View.GONE
            }
        }

        // Toggles between emoji panel and keyboard, and the icon shows the mode the user can
        // switch to next.
        contentView.iv_emoji.onClick {
            if (contentView.fl_emoji.visibility == View.VISIBLE) {
                contentView.fl_emoji.visibility = View.GONE
                needShowEmoji = false
                contentView.iv_emoji.setImageResource(R.drawable.ic_emoji)
                SoftInputUtil.showSoftInput(activity, contentView.et_content)
            } else {
                needShowEmoji = true
                contentView.iv_emoji.setImageResource(R.drawable.ic_input)
                SoftInputUtil.hideSoftInput(activity, contentView.et_content)
                // The 300 ms delay lets the keyboard start closing before the panel appears; the
                // layout listener can also show it when the keyboard is gone and needShowEmoji is
                // still true.
                contentView.fl_emoji.postDelayed({
                    contentView.fl_emoji.visibility = View.VISIBLE
                }, 300)
            }
        }
        // Fetch only when no list was preloaded; the comparison with false also skips the fetch if
        // arguments is null.
        if (arguments?.containsKey("comments") == false) {
            loadComments()
        }
        // Called at once so the empty label and list height match the preloaded data before any
        // fetch returns.
        checkEmpty()
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The emoji panel is a child fragment placed in fl_emoji; its callbacks edit the input
        // directly.
        val emojiFragment = FaceFragment.Instance()
        emojiFragment.setListener(object : FaceFragment.OnEmojiClickListener {
            override fun onEmojiDelete() {
                // Deletion treats a trailing bracketed token as one unit: for "hi[smile]" the last
                // char is "]", the last "[" is at 2, and delete(2, 9) leaves "hi".
                val text = contentView.et_content.text.toString()
                if (text.isNotEmpty()) {
                    val lastStr = text.substring(text.length - 1, text.length)
                    if ("]" == lastStr) {
                        val index = text.lastIndexOf("[")
                        // No opening bracket means the "]" is plain text, so a single DEL key
                        // event removes one character.
                        if (index == -1) {
                            val action = KeyEvent.ACTION_DOWN
                            val code = KeyEvent.KEYCODE_DEL
                            val event = KeyEvent(action, code)
                            contentView.et_content.onKeyDown(KeyEvent.KEYCODE_DEL, event)
                            displayTextView()
                            return
                        }
                        contentView.et_content.text.delete(index, text.length)
                        displayTextView()
                        return
                    }
                    // Any other last character is removed with one simulated DEL key press.
                    val action = KeyEvent.ACTION_DOWN
                    val code = KeyEvent.KEYCODE_DEL
                    val event = KeyEvent(action, code)
                    contentView.et_content.onKeyDown(KeyEvent.KEYCODE_DEL, event)
                    displayTextView()
                }
            }

            override fun onEmojiClick(emoji: Emoji?) {
                if (emoji != null) {
                    // selectionStart is negative when the input has no cursor, so the emoji is
                    // appended; otherwise it is inserted at the cursor.
                    val index = contentView.et_content.selectionStart
                    val editable = contentView.et_content.editableText
                    if (index < 0) {
                        editable.append(emoji.content)
                    } else {
                        editable.insert(index, emoji.content)
                    }
                }
                displayTextView()
            }
        })
        childFragmentManager.beginTransaction()
                .replace(R.id.fl_emoji, emojiFragment)
                .commit()

        // The listener is added on the activity's window, not the dialog's, and is stored through
        // also so it can be removed later.
        activity!!.window.decorView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The callback may run after the fragment is detached; with no activity it
                        // only logs.
                        if (activity != null) {
                            val r = Rect()
                            activity!!.window.decorView.getWindowVisibleDisplayFrame(r)
                            // 获取屏幕的高度
                            val screenHeight = activity!!.window.decorView.rootView.height
                            // 计算软键盘的高度
                            val heightDifference = screenHeight - r.bottom
                            // 以1/3屏幕高度为依据判断软键盘是显示还是隐藏
                            val visible = heightDifference > screenHeight / 3 // 软键盘可见
                            // An open keyboard always wins: the panel is hidden and the icon reset
                            // to the emoji mode.
                            if (visible) {
                                logd("软键盘：显示 " + needShowEmoji)
                                contentView.fl_emoji.visibility = View.GONE
                                contentView.iv_emoji.setImageResource(R.drawable.ic_emoji)
                                contentView.fl_emoji.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_out))
                                return
                            } else {
                                logd("软键盘：隐藏 " + needShowEmoji)
                                // The panel is shown only when the emoji button asked for it, and
                                // the flag is cleared so later layout passes do not reopen it.
                                if (needShowEmoji) {
                                    needShowEmoji = false
                                    contentView.fl_emoji.visibility = View.VISIBLE
                                }
                                return
                            }
                        }
                        logd("软键盘：activity = null")
                    }
                }.also { globalLayoutListener = it })
    }

    /**
     * Removes the listener before the view goes away so later layout passes on the activity no
     * longer touch this fragment's views.
     */
    override fun onDestroyView() {
        globalLayoutListener?.let {
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        globalLayoutListener = null
        super.onDestroyView()
    }

    private fun displayTextView() {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and stretches the dialog to full screen width, overriding the
        // narrower width of the MinWidth dialog theme.
        dialog.window!!.setLayout(ScreenUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Anchors the dialog to the bottom with a transparent background and slide animation; skipped
     * when there is no dialog.
     */
    private fun initWindow() {
        if (dialog != null) {
            val window = dialog.window
            window!!.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setWindowAnimations(R.style.WindowBottomAnimation)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
    }

    /**
     * The displayed count is bumped by one locally after the server accepts the like, rather than
     * reloading the list.
     */
    internal fun like(rb_like_comment: TextView, comment: Comment) {
        // Both ids must be non-null or the !! throws before any request is sent.
        CommApi.likeComment(comment.comment_id!!, comment.uid!!)
                .request(childFragmentManager, onNext = {
                    var s = rb_like_comment.text.toString()
                    s = s.trim()
                    val like_count = Integer.parseInt(s)
                    rb_like_comment.text = (like_count + 1).toString()
                    val contentJson = JsonObject()
                    contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
                    contentJson.addProperty("extend", AppConfig.EXTEND)
                    contentJson.addProperty("remarks", "点赞评论增加积分")
                    contentJson.addProperty("point", AppCookie.getLikePoints())
                    PointApi.editPoints(AppConfig.getHeadersStr(context), contentJson, object : DataResponse {
                        override fun onSuccess(content: String?) {
                        }

                        override fun onFailer(error: String?) {
                        }
                    })
                    ToastUtil.showToast("点赞成功")
                    rb_like_comment.drawableLeft(R.drawable.ic_liked)
                }, onError = {
                    ToastUtil.showToast(it.message)
                })
    }

    /**
     * Fetches the replies under this parent in its news item; an empty result keeps the current
     * rows instead of clearing them.
     */
    private fun loadComments() {
        CommApi.getAllComments(comment.news_id!!, comment.comment_id).request(onNext = {
            if (it.isNotEmpty()) {
                commentAdapter.replaceData(it!!)
            }
            checkEmpty()
        }, onError = {
            checkEmpty()
        })
    }

    /**
     * Shows the empty label when there are no rows, and caps the list at half the screen once
     * there are more than four, e.g. 5 rows on a 1920 px screen give a 960 px list.
     */
    private fun checkEmpty() {
        if (commentAdapter.data.isNotEmpty()) {
            contentView.tv_empty.visibility = View.GONE
        } else {
            contentView.tv_empty.visibility = View.VISIBLE
        }

        if (commentAdapter.data.size > 4) {
            contentView.rv_reply.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight() / 2)
        }
    }

    /**
     * Builds a reply addressed to the parent's author, with parent_id set to the parent's
     * comment_id so the server nests it.
     */
    private fun comment() {
        val text = contentView.et_content.text.toString().trim()
        val c = Comment().apply {
            news_id = comment.news_id
            photo = UserManager.photo
            nickname = UserManager.nickname
            content = text
            to_nickname = comment.nickname
            to_uid = comment.uid
            parent_id = comment.comment_id
            // The timestamp is set on the client from the current time.
            created_at = System.currentTimeMillis().toDateText()
        }
        // On success the input is cleared, points are requested, the list is reloaded from the
        // server and an event carrying the parent comment is posted; on error only a toast is
        // shown and the typed text stays.
        CommApi.addComment(c)
                .request(childFragmentManager, onNext = {
                    contentView.et_content.setText("")
                    val contentJson = JsonObject()
                    contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
                    contentJson.addProperty("extend", AppConfig.EXTEND)
                    contentJson.addProperty("remarks", "发布评论增加积分")
                    contentJson.addProperty("point", AppCookie.getCommentPoints())
                    PointApi.editPoints(AppConfig.getHeadersStr(context), contentJson, object : DataResponse {
                        override fun onSuccess(content: String?) {
                        }

                        override fun onFailer(error: String?) {
                        }
                    })
                    loadComments()
                    EventBus.getDefault().post(CommentSuccessEvent(comment))
                }, onError = {
                    ToastUtil.showToast(it.message)
                })
    }
}
