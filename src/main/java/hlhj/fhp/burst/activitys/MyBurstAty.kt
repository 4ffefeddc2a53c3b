/*
 * Shows a paged, pull-to-refresh list of posts fetched with the stored token, under a header
 * button that opens the new-post screen. Each row shows the author, text, time and place, likes,
 * sharing, an image grid or video thumbnail, and up to three comments that can be replied to. Data
 * flows from getData into datas, and adp.notifyDataSetChanged then makes convert rebind each row.
 * The page and datas fields are shared by onResume, onRefresh, onLoadmore and the network
 * callbacks. onCreate must build the views and adapter before onResume starts the first fetch.
 */
package hlhj.fhp.burst.activitys

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.liaoinstan.springview.container.DefaultFooter
import com.liaoinstan.springview.container.DefaultHeader
import com.liaoinstan.springview.widget.SpringView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.MyListView
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.adapter.CommentAdp2
import hlhj.fhp.burst.adapter.NineGridAdp
import hlhj.fhp.burst.base.BaseAty
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.MyBurstBean
import hlhj.fhp.burst.camera.util.LogUtil
import hlhj.fhp.burst.customView.EditPop
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.ninegrid.NineGridView

/**
 * Implements SpringView.OnFreshListener so that a pull-down calls onRefresh and a pull-up calls
 * onLoadmore, once initSp has registered this activity.
 */
class MyBurstAty : BaseAty(), SpringView.OnFreshListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_burst_aty)
        // Both dialogs must exist before any request starts, because getData and the like callback
        // show or check them.
        loadingDialog = LoadingDialog(this)
        goLoginDialog = GoLoginDialog(this)
        // Both buttons of the login prompt close the screen, so a 500 reply from the server always
        // ends this activity once the user answers the dialog.
        goLoginDialog.setListener(object : GoLoginDialog.OnCancelListener {
            override fun cancle() {
                finish()
            }

            override fun yes() {
                finish()
            }

        })
        // initView comes first because it creates adp, which onResume uses right after onCreate
        // returns.
        initView()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.common_back_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AutoTrackerAgent.onViewClick(p0)
                finish()
            }
        })
    }

    /**
     * Builds the list: the spring container, the header with the new-post button, and the row
     * adapter that binds datas, in that order.
     */
    private fun initView() {
        initSp()
        // Inflated without a parent because addHeaderView below attaches it as row 0 of the
        // RecyclerView.
        headView = LayoutInflater.from(this).inflate(R.layout.my_head, null)

        // The theme colour is applied only when one is stored; otherwise the button keeps the look
        // from its layout.
        if (!TextUtils.isEmpty(TMSharedPUtil.getTMThemeColor(this))) {
            //设置发布爆料按钮颜色
            val drawable = headView.findViewById<TextView>(R.id.btGoBurst).background as GradientDrawable
            drawable.setStroke(2, Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
            headView.findViewById<TextView>(R.id.btGoBurst).background = drawable
            headView.findViewById<TextView>(R.id.btGoBurst).setTextColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)))
        }

        headView.findViewById<TextView>(R.id.btGoBurst).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AutoTrackerAgent.onViewClick(p0)
                var intent = Intent(this@MyBurstAty, ToBurstAty::class.java)
                startActivity(intent)
            }
        })
        // The adapter keeps a reference to datas, so every later clear or addAll on that list
        // followed by notifyDataSetChanged changes what is shown.
        adp = object : BaseQuickAdapter<MyBurstBean.DataBean, BaseViewHolder>(R.layout.burst_item, datas) {
            // Runs for every visible post row and rebinds all views and click listeners, because
            // recycled holders still carry the listeners of an earlier item.
            override fun convert(helper: BaseViewHolder?, item: MyBurstBean.DataBean?) {
                LogUtil.e("info", Contents.PUBLICK_URL + item?.iconName?.replace("\\", "/"))
                if (item != null) {
                    item.head_pic?.apply {
                        // A head_pic that contains "http" is loaded as is, with backslashes turned
                        // into slashes. Otherwise it is treated as server-relative, so "up\\a.png"
                        // loads PUBLICK_URL + "/up/a.png".
                        if (contains("http")) {
                            Glide.with(mContext).load(replace("\\", "/")).apply(GlideUtil.loadHeadOption()).into(helper?.getView<ImageView>(R.id.userIcon)!!)
                        } else
                            Glide.with(mContext).load(Contents.PUBLICK_URL + "/" + replace("\\", "/")).apply(GlideUtil.loadHeadOption()).into(helper?.getView<ImageView>(R.id.userIcon)!!)
                    }

                }
                // Prefers the nickname and falls back to member_name when the nickname is null or
                // empty.
                if (item?.member_nickname != null && !item.member_nickname.isEmpty()) {
                    helper?.setText(R.id.userName, item?.member_nickname)
                } else {
                    helper?.setText(R.id.userName, item?.member_name)
                }
                helper?.setText(R.id.tvContent, item?.content)
                // The like count is shown as plain text. The like handler later parses it back to
                // an Int, so it must stay numeric.
                helper?.setText(R.id.btZan, item?.laud_num.toString())
                // A null, empty or "0" address shows only the formatted create_at time. Any other
                // value adds "发布于" and the address after the time.
                if (item?.address == null || item?.address == "" || item?.address == "0") {
                    helper?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item?.create_at?.toLong()!!))
                } else {
                    helper?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item?.create_at?.toLong()!!) + "发布于" + item.address)
                }
                var nineGridView = helper?.getView<NineGridView>(R.id.nineGrideView)
                val btCheckAllContent: TextView? = helper?.getView(R.id.btCheckAllContent)
                // The expand button appears only for text over 70 characters, so 71 characters
                // show it and 70 do not. It also throws if item or its content is null.
                if (item?.content?.length!! > 70) {
                    btCheckAllContent?.visibility = View.VISIBLE
                    btCheckAllContent?.setOnClickListener(ContentCheckAllListener(btCheckAllContent))
                } else {
                    btCheckAllContent?.visibility = View.GONE
                }
                val btCheckAll: TextView? = helper?.getView(R.id.btCheckAll)
                val thumbLo: RelativeLayout? = helper?.getView(R.id.thumbLo)
                val imgThumb: ImageView? = helper?.getView(R.id.imgThumb)
                val btComment: ImageView? = helper?.getView(R.id.btComment)
                val btZan: TextView? = helper?.getView(R.id.btZan)
                val btShare: ImageView? = helper?.getView(R.id.btShare)
                // Builds a link share for this post: a fixed title, the post text as description,
                // and a page URL that carries the post id.
                btShare!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        AutoTrackerAgent.onViewClick(p0)
                        var tmLinkShare = TMLinkShare()
                        tmLinkShare.setDescription(item?.content.toString())
                        tmLinkShare.setTitle("报料")
                        // For image posts (source_type 1) the thumb is the first source path, if
                        // there is one. For other posts it is video_thumb, if present. Both are
                        // prefixed with PUBLICK_URL.
                        if (item != null && item.source_type == 1) {
                            if (item.source.size > 0)
                                tmLinkShare.setThumb(Contents.PUBLICK_URL + item.source.get(0))
                        } else if (item?.video_thumb != null) {
                            tmLinkShare.setThumb(Contents.PUBLICK_URL + item?.video_thumb)

                        }
                        tmLinkShare.setUrl(Contents.PUBLICK_URL + "/application/hlhjburst/asset/index.html?id=" + item?.id!!)
                        TMShareUtil.getInstance(mContext).shareLink(tmLinkShare)

                    }
                })
                // Picks the filled or empty like icon from is_laud. Bounds must be set by hand
                // because setCompoundDrawables does not size the drawable itself.
                if (item != null && item.is_laud == 1) {
                    var drawable = resources.getDrawable(R.drawable.ic_bl_dianzan1);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btZan?.setCompoundDrawables(drawable, null, null, null);
                } else {
                    var drawable = resources.getDrawable(R.drawable.ic_bl_dianzan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    btZan?.setCompoundDrawables(drawable, null, null, null);
                }
                btZan?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        AutoTrackerAgent.onViewClick(p0)

                        // Sends the like toggle for this post id with the stored token. The same
                        // endpoint is used whether the post is being liked or unliked.
                        var request = OkGo.get<String>(Contents.PUBLICK_URL + Contents.DIANZAN).params("token", TMSharedPUtil.getTMToken(this@MyBurstAty)).params("burst_id", item!!.id)
                        request.execute(object : StringCallback() {
                            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                                super.onStart(request)

                            }

                            override fun onSuccess(response: Response<String>?) {
                                var body = response?.body();

                                val gson: Gson = Gson()
                                val baseBean: BaseBean
                                // The body is parsed without a null check on the result, so the
                                // code is read straight from the parsed BaseBean.
                                baseBean = gson.fromJson(body!!, BaseBean::class.java)
                                // On code 1 the row is flipped locally, without reloading. For
                                // example, a count of "5" with is_laud 1 becomes "4" with is_laud
                                // 0 and the empty icon, and the reverse adds 1.
                                if (baseBean.getCode() == 1) {
                                    if (item != null && item.is_laud == 1) {
                                        btZan.text = (btZan.text.toString().toInt() - 1).toString()
                                        item.is_laud = 0
                                        var drawable = resources.getDrawable(R.drawable.ic_bl_dianzan);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        btZan.setCompoundDrawables(drawable, null, null, null);

                                    } else {
                                        btZan.text = (btZan.text.toString().toInt() + 1).toString()
                                        item?.is_laud = 1
                                        var drawable = resources.getDrawable(R.drawable.ic_bl_dianzan1);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        btZan.setCompoundDrawables(drawable, null, null, null);

                                    }

                                } else if (baseBean.getCode() == 500) {
                                    // Code 500 opens the login prompt. The isShowing check keeps
                                    // several replies from stacking more than one dialog.
                                    if (!goLoginDialog.isShowing) {
                                        goLoginDialog.show()
                                    }

                                }
                            }
                        })
                    }
                })
                //发布评论
                btComment?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        AutoTrackerAgent.onViewClick(p0)

                        // Opens the comment popup for the post itself. "0" stands where a reply
                        // passes the id of the tapped comment.
                        EditPop(mContext, item?.id!!.toString(), "0",
                                object : EditPop.CommentSuccessListener {
                                    override fun commmentSuccess(str: String, id: String) {
                                        var bean = MyBurstBean.DataBean.CommentBean()
                                        bean.id = id.toInt()
                                        bean.one_member_name = TMSharedPUtil.getTMUser(mContext).member_name
                                        bean.one_member_nickname = TMSharedPUtil.getTMUser(mContext).member_nickname
                                        bean.one_content = str
                                        bean.content = str
                                        // Adapter positions are offset by one because the header
                                        // occupies position 0. The row at adapter position 3
                                        // therefore maps to datas[2].
                                        datas.get(helper?.adapterPosition!! - 1).comment.add(bean)
                                        notifyDataSetChanged()
                                    }

                                }).showAtLocation(findViewById<RelativeLayout>(R.id.father), Gravity.CENTER_VERTICAL, 0, 0)
                    }

                })

                //处理单图多图
                val nineRcy: RecyclerView? = helper?.getView(R.id.nineRcy)
                // source_type 1 shows a 3-column image grid from source and hides the video block.
                // source_type 2 shows the video thumbnail. Any other type hides both.
                if (item != null && item.source_type == 1) {
                    thumbLo?.visibility = View.GONE
                    if (item.source.size > 0) {
                        nineRcy?.visibility = View.VISIBLE

                        // The cast assumes source is an ArrayList, and the same list is passed to
                        // the preview.
                        val nineAdp: NineGridAdp = NineGridAdp(item.source as ArrayList<String>)
                        var gridLayoutManager = GridLayoutManager(mContext, 3)
                        gridLayoutManager.setAutoMeasureEnabled(true)
                        nineRcy!!.setLayoutManager(gridLayoutManager)
                        nineRcy.setAdapter(nineAdp)
                        // Any tapped cell opens the preview with the whole image list. The tapped
                        // position is not passed on.
                        nineAdp.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                                var intent = Intent(mContext, PreviewAtyBurst::class.java)
                                intent.putExtra("imgs", item.source as ArrayList<String>)
                                startActivity(intent)
                            }

                        })
                    } else {
                        nineRcy?.visibility = View.GONE
                    }
                } else if (item != null && item.source_type == 2) {
                    thumbLo?.visibility = View.VISIBLE
                    nineRcy?.visibility = View.GONE
                    // Playing the video uses source[0] as the URL and video_thumb as the cover, so
                    // a type-2 post with an empty source would fail here on tap.
                    thumbLo?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            AutoTrackerAgent.onViewClick(p0)
                            var intent = Intent(mContext!!, VideoPlayAty::class.java)
                            intent.putExtra("url", item.source.get(0))
                            intent.putExtra("img", item.video_thumb)
                            startActivity(intent)
                        }
                    })

                    GlideUtil.loadImg(mContext, item.video_thumb, imgThumb);

                } else {
                    nineRcy?.visibility = View.GONE
                    thumbLo?.visibility = View.GONE
                }

                // Holds the comments shown when there are more than three. In the other cases it
                // stays empty, or the item's own list is used.
                val tempDatas = ArrayList<MyBurstBean.DataBean.CommentBean>()
                if (item!!.comment.size > 0) {
                    if (item.comment.size > 3) {
                        // More than three comments shows the see-all button and a three-item
                        // preview. One to three comments show the full list and no button. Zero
                        // comments binds an empty adapter, so a recycled row does not keep old
                        // comments.
                        btCheckAll?.visibility = View.VISIBLE
                        // The first three comments are appended in order. For comments
                        // [c0, c1, c2, c3], tempDatas holds [c0, c1, c2].
                        // A tap at position 0 therefore replies to c0.
                        tempDatas.add(item.comment.get(0))
                        tempDatas.add(item.comment.get(1))
                        tempDatas.add(item.comment.get(2))
                        var adp = CommentAdp2(mContext, tempDatas)
                        var myListView: MyListView? = helper?.getView(R.id.commentListView)
                        myListView?.adapter = adp
                        // The see-all listener gets the activity and the whole item, not the
                        // trimmed preview.
                        btCheckAll?.setOnClickListener(CheckAllCommentListener(this, item))

                        myListView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                                EditPop(mContext, item.id.toString(), tempDatas.get(position).id.toString(),
                                        object : EditPop.CommentSuccessListener {
                                            override fun commmentSuccess(str: String, id: String) {
                                                var bean = MyBurstBean.DataBean.CommentBean()
                                                bean.id = id.toInt()
                                                bean.member_nickname = TMSharedPUtil.getTMUser(mContext).member_nickname
                                                bean.member_name = TMSharedPUtil.getTMUser(mContext).member_name
                                                // The new reply records who it answers. If the
                                                // tapped comment has a member_name, that author is
                                                // used; otherwise the tapped comment's own
                                                // one_member_name and nickname are carried over.
                                                if (tempDatas.get(position).member_name != null && !tempDatas.get(position).member_name.isEmpty()) {
                                                    bean.one_member_name = tempDatas.get(position).member_name
                                                    bean.one_member_nickname = tempDatas.get(position).member_nickname
                                                } else {
                                                    bean.one_member_name = tempDatas.get(position).one_member_name
                                                    bean.one_member_nickname = tempDatas.get(position).one_member_nickname
                                                }
                                                bean.content = str
                                                bean.one_content = str
                                                // Appending to the model and calling
                                                // notifyDataSetChanged makes convert run again, so
                                                // the new reply appears without a network reload.
                                                datas.get(helper?.adapterPosition!! - 1).comment.add(bean)
                                                notifyDataSetChanged()
                                            }

                                        }).showAtLocation(findViewById<RelativeLayout>(R.id.father), Gravity.CENTER_VERTICAL, 0, 0)
                            }
                        })
                    } else {
                        // This branch is reached only when the list is not empty, so comment.size
                        // == 0 can never be true here and the else path always runs.
                        if (item.comment.size == 0) {
                            btCheckAll?.visibility = View.GONE
                            var adp = CommentAdp2(mContext, tempDatas)
                            var myListView: MyListView? = helper?.getView(R.id.commentListView)
                            myListView?.adapter = adp
                        } else {
                            btCheckAll?.visibility = View.GONE
                            // Binds the item's real comment list, so positions in the list view
                            // index item.comment directly.
                            var adp = CommentAdp2(mContext, item.comment as ArrayList<MyBurstBean.DataBean.CommentBean>)
                            var myListView: MyListView? = helper?.getView(R.id.commentListView)
                            myListView?.adapter = adp
                            myListView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                                    EditPop(mContext, item.id.toString(), item.comment.get(position).id.toString(),
                                            object : EditPop.CommentSuccessListener {
                                                override fun commmentSuccess(str: String, id: String) {
                                                    var bean = MyBurstBean.DataBean.CommentBean()
                                                    bean.id = id.toInt()
                                                    bean.member_nickname = TMSharedPUtil.getTMUser(mContext).member_nickname
                                                    bean.member_name = TMSharedPUtil.getTMUser(mContext).member_name
                                                    if (item.comment.get(position).member_name != null && !item.comment.get(position).member_name.isEmpty()) {
                                                        bean.one_member_name = item.comment.get(position).member_name
                                                        bean.one_member_nickname = item.comment.get(position).member_nickname
                                                    } else {
                                                        bean.one_member_name = item.comment.get(position).one_member_name
                                                        bean.one_member_nickname = item.comment.get(position).one_member_nickname
                                                    }
                                                    bean.content = str
                                                    bean.one_content = str
                                                    datas.get(helper?.adapterPosition!! - 1).comment.add(bean)
                                                    notifyDataSetChanged()
                                                }

                                            }).showAtLocation(findViewById<RelativeLayout>(R.id.father), Gravity.CENTER_VERTICAL, 0, 0)
                                }
                            })
                        }
                    }

                } else {
                    // No comments: the empty tempDatas adapter replaces whatever a recycled row
                    // showed.
                    btCheckAll?.visibility = View.GONE
                    var adp = CommentAdp2(mContext, tempDatas)
                    var myListView: MyListView? = helper?.getView(R.id.commentListView)
                    myListView?.adapter = adp
                }

            }

        }

        // The layout manager is set after the adapter, and the header is added last. The header
        // then sits above the first post, and rows start at adapter position 1.
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adp
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adp.addHeaderView(headView)

    }


    /**
     * The header view from my_head, which holds the new-post button.
     */
    private lateinit var headView: View

    /**
     * The list the adapter reads from. Only the main-thread callbacks and refresh handlers change
     * it.
     */
    val datas = ArrayList<MyBurstBean.DataBean>()
    private lateinit var adp: BaseQuickAdapter<MyBurstBean.DataBean, BaseViewHolder>
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Shown on a 500 reply; either of its buttons closes the activity.
     */
    lateinit var goLoginDialog: GoLoginDialog

    /**
     * Must run before any fetch, because every fetch result calls onFinishFreshAndLoad on this
     * SpringView to stop its animation.
     */
    private fun initSp() {
        this.findViewById<SpringView>(R.id.spView).setHeader(DefaultHeader(this))
        this.findViewById<SpringView>(R.id.spView).setFooter(DefaultFooter(this))
        this.findViewById<SpringView>(R.id.spView).setListener(this)
    }

    /**
     * The page index sent to the server. onResume sets it to 0 before the first request, so the
     * starting 1 is never sent.
     */
    private var page = 1

    /**
     * Requests the current page with the token sent both as a parameter and as a header. The reply
     * either replaces or extends datas, depending on page.
     */
    private fun getData() {
        OkGo.get<String>(Contents.PUBLICK_URL + Contents.MYBUrst).params("token", TMSharedPUtil.getTMToken(this)).headers("token", TMSharedPUtil.getTMToken(this)).params("page", page).execute(object : StringCallback() {
            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                loadingDialog.show()
            }

            // A failed load stops the spring animation and moves page back one step. A failed load
            // of page 2 leaves page at 1, so the next pull-up asks for 2 again.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                loadingDialog.dismiss()
                if (page > 0) {
                    page--
                }
            }

            // The spring animation and loading dialog are always closed first, whatever the
            // server's code.
            override fun onSuccess(response: Response<String>?) {
                findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                LogUtil.i("okgo", "OKle ?")
                loadingDialog.dismiss()
                val str = response?.body()
                val gson = Gson()
                // The model is changed only when parsing gives a bean with code 1. A null bean or
                // any code other than 1 and 500 leaves the list untouched.
                val bean = gson.fromJson(str, MyBurstBean::class.java)
                if (bean != null && bean.code == 1) {
                    LogUtil.i("okgo", "OKle！！ ?")
                    // Only a response for page 0, the first, replaces the list. Any other page is
                    // appended to what is already in datas.
                    if (page == 0) {
                        datas.clear()
                    }
                    datas.addAll(bean.data)
                    adp.notifyDataSetChanged()
                } else if (bean != null && bean.code == 500) {
                    if (!goLoginDialog.isShowing) {
                        goLoginDialog.show()
                    }

                }
            }
        })
    }


    /**
     * The counter moves before the request. onError in getData steps it back if that page fails.
     */
    override fun onLoadmore() {
        page++
        getData()
    }

    /**
     * Runs on every return to the screen, including the first show after onCreate. It clears and
     * reloads from page 0, so changes made elsewhere, such as a new post, appear.
     */
    override fun onResume() {
        super.onResume()
        page = 0
        datas.clear()
        adp.notifyDataSetChanged()
        getData()
    }

    /**
     * Does the same reset as onResume. The clear and notify empty the list at once, before the new
     * page arrives.
     */
    override fun onRefresh() {
        page = 0
        datas.clear()
        adp.notifyDataSetChanged()
        getData()
    }
}
