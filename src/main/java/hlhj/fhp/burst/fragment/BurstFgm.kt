/*
 * Shows a paged, pull-to-refresh feed of user-submitted posts under a banner carousel, and lets
 * the user like, share, comment on and reply to each post. onCreateView inflates the layout, then
 * initView builds the header and the list adapter over the shared datas list. Loading starts from
 * onResume, only while the fragment is visible, and after that from the SpringView's refresh and
 * load-more callbacks. initData fetches one page per call, tracked by the page field, appends it
 * to datas and fills pagerDatas for the banner; when the server answers code 500 it repeats the
 * request once without the token. Likes and new comments update the bound item in place and redraw
 * the adapter rather than reloading the page.
 */
package hlhj.fhp.burst.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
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
import com.pelnelix.ventures.config.TMServerConfig
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import ezy.ui.view.BannerView
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.LocationUtils
import hlhj.fhp.burst.MyListView
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.activitys.GoLoginDialog
import hlhj.fhp.burst.activitys.MyBurstAty
import hlhj.fhp.burst.activitys.PreviewAtyBurst
import hlhj.fhp.burst.activitys.VideoPlayAty
import hlhj.fhp.burst.adapter.CommentAdp
import hlhj.fhp.burst.adapter.NineGridAdp
import hlhj.fhp.burst.adapter.Vpadp
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.BurstListBean
import hlhj.fhp.burst.camera.util.LogUtil
import hlhj.fhp.burst.customView.EditPop
import hlhj.fhp.burst.customView.LoadingDialog

/**
 * The fragment is also the SpringView listener, so pull gestures call onRefresh and onLoadmore on
 * it directly.
 */
class BurstFgm : Fragment(), SpringView.OnFreshListener {

    /**
     * Root view inflated in onCreateView. initView, initSp and the request error handlers look up
     * the refresh view and the list through it, so it must be set before any of them run.
     */
    private lateinit var rooView: View

    /**
     * Created in onCreateView because it needs the fragment's context. initData and its retry both
     * use it, so it must exist before the first load.
     */
    lateinit var loadDialog: LoadingDialog

    /**
     * Feed adapter built in initView over datas. The callbacks change datas in place and then call
     * notifyDataSetChanged on this adapter.
     */
    lateinit var adp: BaseQuickAdapter<BurstListBean.DataBean.ListBean, BaseViewHolder>

    /**
     * Header row holding the banner and the submit button. It sits at adapter position 0, which is
     * why item positions are shifted by one when comments are added.
     */
    lateinit var headview: View

    /**
     * Page number sent with each list request; 1 means reload from the start. onLoadmore
     * increments it before fetching, and a failed request steps it back: a failed load of page 3
     * returns it to 2, so the next pull asks for page 3 again.
     */
    var page = 1

    private var pagerAdp: Vpadp? = null

    /**
     * Banner items. initData only builds the banner while this list is empty, so it is cleared on
     * page 1 and left alone on later pages.
     */
    val pagerDatas = arrayListOf<BurstListBean.DataBean.BannerBean>()

    /**
     * Backing list of the feed adapter, shared by reference. Clearing or appending here changes
     * what the adapter shows once it is notified.
     */
    val datas = arrayListOf<BurstListBean.DataBean.ListBean>()

    private var i = 1

    /**
     * Stays true until the first visible onResume starts a load. After that onResume no longer
     * fetches, and only pull-to-refresh reloads.
     */
    private var firstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base address is copied into Contents.PUBLICK_URL before any request or image URL in
        // this class is built from it.
        Contents.PUBLICK_URL = TMServerConfig.BASE_URL
        rooView = inflater.inflate(R.layout.home_fgm, null)
        // The theme color is applied to the title bar only when a non-empty value is stored.
        // Color.parseColor needs a valid color string.
        if (TMSharedPUtil.getTMThemeColor(context) != null && TMSharedPUtil.getTMThemeColor(
                context
            ).isNotEmpty()
        ) {
            rooView.findViewById<RelativeLayout>(R.id.loTittle).setBackgroundColor(
                Color.parseColor(
                    TMSharedPUtil.getTMThemeColor(context)
                )
            )
        }
        // initView runs after rooView is inflated because it wires the SpringView, the list and
        // the header through it.
        loadDialog = LoadingDialog(context!!)
        initView()

        // The exit button finishes the whole hosting activity, not only this fragment.
        rooView.findViewById<ImageView>(R.id.btExit).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            activity!!.finish()
        }

        return rooView
    }

    /**
     * Removes the location-updates listener from the LocationUtils instance before the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        LocationUtils.getInstance(context!!).removeLocationUpdatesListener()
        super.onDestroy()
    }

    /**
     * Fetches the current page with the stored token sent both as a query parameter and as a
     * header. On code 1 it appends the page to datas, first clearing datas and pagerDatas when
     * page is 1, and builds the banner if pagerDatas is still empty. On code 500 it overwrites the
     * stored token with an empty string and repeats the same page request without any token. Any
     * other code on the first request leaves the list unchanged.
     */
    private fun initData() {
        Log.e("fhpp", "碎片里面的token")
        OkGo.get<String>(Contents.PUBLICK_URL + Contents.LIST)
            .params("page", page)
            .params("token", TMSharedPUtil.getTMToken(context))
            .headers(
                "token", TMSharedPUtil.getTMToken(context)
            )
            .execute(object : StringCallback() {
                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    // The dialog is shown for every request and dismissed in onSuccess or onError.
                    loadDialog.show()
                }

                // On a network or HTTP failure the refresh indicator is stopped and a load-more
                // page is rolled back. Page 1 stays as it is because it is the lowest page.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    loadDialog.dismiss()
                    rooView.findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                    if (page > 1) {
                        page--
                    }
                }

                // The SpringView is reached through view, which is null once the fragment's view
                // is gone, so the indicator is only stopped while the view exists.
                override fun onSuccess(response: Response<String>?) {
                    loadDialog.dismiss()
                    view?.findViewById<SpringView>(R.id.spView)?.onFinishFreshAndLoad()
                    // Gson returns null for a null or empty body. The result != null checks below
                    // then treat that case as neither success nor code 500.
                    val result = Gson().fromJson(
                        response?.body(),
                        BurstListBean::class.java
                    )
                    if (result != null && result.code == 1) {
                        // Page 1 replaces the feed. Both lists are emptied so that the banner is
                        // rebuilt below and the new items are not appended after stale ones.
                        if (page == 1) {
                            datas.clear()
                            pagerDatas.clear()
                        }
                        datas.addAll(result.data.list)
                        synchronized(this) {
                            // This block runs only while pagerDatas is empty, so later pages skip
                            // it. If the first page brought no banner items, the list stays empty
                            // and a later page's banner items would be used instead.
                            if (pagerDatas.size == 0) {
                                val banner = headview.findViewById<BannerView<BurstListBean.DataBean.BannerBean>>(R.id.banner)
                                pagerDatas.addAll(result.data.banner)
                                // The factory creates one FIT_XY ImageView per banner item. A path
                                // containing "http" is loaded as given; any other path is appended
                                // to Contents.PUBLICK_URL without an added slash.
                                banner.setViewFactory(object :
                                    BannerView.ViewFactory<BurstListBean.DataBean.BannerBean> {
                                    override fun create(
                                        item: BurstListBean.DataBean.BannerBean?,
                                        position: Int,
                                        container: ViewGroup
                                    ): ImageView {
                                        val imageView = ImageView(container.context)
                                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                                        if (item!!.banner_img.contains("http")) {
                                            Glide.with(container.context)
                                                .load(item.banner_img)
                                                .apply(GlideUtil.loadImageOption())
                                                .into(imageView)
                                        } else {
                                            Glide.with(container.context)
                                                .load(Contents.PUBLICK_URL + item.banner_img)
                                                .apply(GlideUtil.loadImageOption())
                                                .into(imageView)
                                        }
                                        return imageView
                                    }
                                })
                                // The list is handed to the banner before start, so the carousel
                                // runs over the items just added.
                                banner.setDataList(pagerDatas)
                                banner.start()
                            }
                        }
                        // A single notify after both lists are updated redraws every row,
                        // including the header.
                        adp.notifyDataSetChanged()
                    } else if (result != null && result.code == 500) {
                        // Code 500 is handled by replacing the saved token with an empty string
                        // and fetching the same page again with neither the token parameter nor
                        // the header.
                        TMSharedPUtil.saveTMToken(context, "")
                        OkGo.get<String>(Contents.PUBLICK_URL + Contents.LIST)
                            .params("page", page)
                            .execute(object : StringCallback() {
                                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                                    super.onStart(request)
                                    loadDialog.show()
                                }

                                // Same handling as the first request: the indicator stops and a
                                // load-more page is stepped back.
                                override fun onError(response: Response<String>?) {
                                    super.onError(response)
                                    loadDialog.dismiss()
                                    rooView.findViewById<SpringView>(R.id.spView).onFinishFreshAndLoad()
                                    if (page > 1) {
                                        page--
                                    }
                                }

                                override fun onSuccess(response: Response<String>?) {
                                    loadDialog.dismiss()
                                    view?.findViewById<SpringView>(R.id.spView)?.onFinishFreshAndLoad()
                                    val result = Gson().fromJson(
                                        response?.body(),
                                        BurstListBean::class.java
                                    )
                                    if (result != null && result.code == 1) {
                                        // Unlike the first request, only datas is cleared here.
                                        // The banner block below clears and refills pagerDatas on
                                        // its own.
                                        if (page == 1) {
                                            datas.clear()
                                        }
                                        datas.addAll(result.data.list)
                                        adp.notifyDataSetChanged()
                                        // The banner is rebuilt on every successful retry,
                                        // whatever the page, because pagerDatas is replaced each
                                        // time.
                                        synchronized(this) {
                                            val banner = headview.findViewById<BannerView<BurstListBean.DataBean.BannerBean>>(R.id.banner)
                                            pagerDatas.clear()
                                            pagerDatas.addAll(result.data.banner)
                                            banner.setViewFactory(object :
                                                BannerView.ViewFactory<BurstListBean.DataBean.BannerBean> {
                                                override fun create(
                                                    item: BurstListBean.DataBean.BannerBean?,
                                                    position: Int,
                                                    container: ViewGroup
                                                ): ImageView {
                                                    val imageView = ImageView(container.context)
                                                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                                                    if (item!!.banner_img.contains("http")) {
                                                        Glide.with(container.context)
                                                            .load(item.banner_img)
                                                            .apply(GlideUtil.loadImageOption())
                                                            .into(imageView)
                                                    } else {
                                                        Glide.with(container.context)
                                                            .load(Contents.PUBLICK_URL + item.banner_img)
                                                            .apply(GlideUtil.loadImageOption())
                                                            .into(imageView)
                                                    }
                                                    return imageView
                                                }
                                            })
                                            banner.setDataList(pagerDatas)
                                            banner.start()
                                        }
                                    }else{
                                        // Any code other than 1 on the retry shows the server's
                                        // msg as a short toast.
                                        Toast.makeText(context,result?.msg,Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                    }
                }
            })
    }

    /**
     * Builds the banner header and the feed adapter and attaches them to the RecyclerView. It must
     * run after rooView is inflated and before initData, which uses both headview and adp.
     */
    private fun initView() {
        initSp()
        // The header is inflated without a parent and added later through addHeaderView, which
        // places it at adapter position 0.
        headview = LayoutInflater.from(context).inflate(R.layout.burst_head_pager, null)

        // The button label is set in code with a line break, so its two words sit on separate
        // lines.
        headview.findViewById<TextView>(R.id.btGoBurst).text = "我要\n报料"
        // The button's background is cast to GradientDrawable and given the theme color as its
        // fill, which keeps the drawable's shape. This needs the layout background to be a shape
        // drawable.
        if (!TextUtils.isEmpty(TMSharedPUtil.getTMThemeColor(context))) {
            (headview.findViewById<TextView>(R.id.btGoBurst).background as GradientDrawable).setColor(
                Color.parseColor(
                    TMSharedPUtil.getTMThemeColor(context)
                )
            )
        }
        headview.findViewById<TextView>(R.id.btGoBurst).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            val intent = Intent(context, MyBurstAty::class.java)
            startActivity(intent)
        }

        // convert binds one post to a recycled row. Every view whose state depends on the item is
        // therefore set in each branch, or a row would keep the previous post's text or
        // visibility.
        adp = object : BaseQuickAdapter<BurstListBean.DataBean.ListBean, BaseViewHolder>(
            R.layout.burst_item, datas
        ) {
            override fun convert(helper: BaseViewHolder?, item: BurstListBean.DataBean.ListBean?) {
                LogUtil.e("info", Contents.PUBLICK_URL + item?.head_pic?.replace("\\", "/"))

                // An avatar path containing "http" is loaded as given. Any other path gets
                // Contents.PUBLICK_URL plus a slash. In both cases backslashes become forward
                // slashes, so "upload\a.png" turns into PUBLICK_URL + "/upload/a.png".
                if (item!!.head_pic.contains("http")) {
                    Glide.with(mContext)
                        .load(item.head_pic?.replace("\\", "/"))
                        .apply(GlideUtil.loadHeadOption())
                        .into(helper?.getView<ImageView>(R.id.userIcon)!!)
                } else {
                    Glide.with(mContext)
                        .load(Contents.PUBLICK_URL + "/" + item.head_pic?.replace("\\", "/"))
                        .apply(GlideUtil.loadHeadOption())
                        .into(helper?.getView<ImageView>(R.id.userIcon)!!)
                }
                // The nickname is preferred; member_name is used when the nickname is null or
                // empty.
                if (item.member_nickname != null && item.member_nickname!!.isNotEmpty()) {
                    helper?.setText(R.id.userName, item.member_nickname)
                } else {
                    helper?.setText(R.id.userName, item.member_name)
                }
                helper?.setText(R.id.btZan, item.laud_num.toString())
                // The address suffix is added only when the address is not null, not empty and not
                // the string "0". Otherwise the row shows just the formatted creation time.
                if (item.address != null && item.address != "" && item.address != "0") {
                    helper?.setText(
                        R.id.tvHowLong,
                        TimeUtils.convertTimeToFormat(item.create_at) + "发布于" + item.address
                    )
                } else {
                    helper?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item.create_at))
                }

                val btCheckAllContent =
                    helper?.getView<TextView>(R.id.btCheckAllContent)
                // Content longer than 70 characters is cut to its first 70 and the expand button
                // is shown. A 120-character post shows 70 characters until the button is tapped.
                if (item.content!!.length > 70) {
                    helper?.setText(R.id.tvContent, item.content!!.substring(0, 70))
                    btCheckAllContent?.visibility = View.VISIBLE
                    btCheckAllContent?.setOnClickListener {
                        AutoTrackerAgent.onViewClick(it)
                        // show the whole text
                        helper?.setText(R.id.tvContent, item.content)
                        // The expanded state lives only in the row's views, not in the item. A row
                        // that is bound again shows the shortened text.
                        helper?.getView<TextView>(R.id.btCheckAllContent)?.visibility = View.GONE
                    }
                } else {
                    helper?.setText(R.id.tvContent, item.content)
                    btCheckAllContent?.visibility = View.GONE
                }

                val btCheckAll =
                    helper?.getView<TextView>(R.id.btCheckAll)
                val thumbLo =
                    helper?.getView<RelativeLayout>(R.id.thumbLo)
                val imgThumb = helper?.getView<ImageView>(R.id.imgThumb)
                val btComment = helper?.getView<ImageView>(R.id.btComment)
                val btZan = helper?.getView<TextView>(R.id.btZan)

                // The share data is built at tap time from the item captured for this binding. It
                // uses the content as description, a fixed title, and a thumbnail from the first
                // image for image posts or from video_thumb otherwise, each prefixed with
                // Contents.PUBLICK_URL.
                helper?.getView<ImageView>(R.id.btShare)!!.setOnClickListener {
                    AutoTrackerAgent.onViewClick(it)
                    val param = TMLinkShare()
                    val data = item
                    param.description = data?.content.toString()
                    param.title = "报料"
                    // An image post with an empty source list gets no thumbnail.
                    if (data!!.source_type == 1) {
                        if (data.source.size > 0) {
                            param.thumb = Contents.PUBLICK_URL +  data.source.get(0)
                        }
                    }else if (data.video_thumb != null) {
                        param.thumb = Contents.PUBLICK_URL +  data.video_thumb
                    }
                    var url="/application/hlhjburst/asset/index.html?id="+data!!.id
                    param.url = Contents.PUBLICK_URL + url
                    TMShareUtil.getInstance(mContext).shareLink(param)
                }



                // The like icon follows is_laud as bound. setBounds with the minimum size is
                // needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
                // uses the bounds already set on the drawable.
                if (item.is_laud == 1) {
                    val drawable = resources.getDrawable(R.drawable.ic_bl_dianzan1)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    btZan?.setCompoundDrawables(drawable, null, null, null)
                } else {
                    val drawable = resources.getDrawable(R.drawable.ic_bl_dianzan)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    btZan?.setCompoundDrawables(drawable, null, null, null)
                }
                // 点赞
                btZan?.setOnClickListener {
                    AutoTrackerAgent.onViewClick(it)
                    // The same request is sent whether the post is liked or not. The client picks
                    // the direction from the item's current is_laud once the server answers code
                    // 1.
                    OkGo.get<String>(Contents.PUBLICK_URL + Contents.DIANZAN)
                        .params("token", TMSharedPUtil.getTMToken(mContext))
                        .params("burst_id", item!!.id)
                        .execute(object : StringCallback() {
                            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                                super.onStart(request)
                            }

                            override fun onSuccess(response: Response<String>?) {
                                val data = Gson().fromJson(
                                    response?.body()!!, BaseBean::class.java
                                )
                                // On code 1 the number in the button text moves by one and is_laud
                                // is flipped: "12" with is_laud 1 becomes "11" with is_laud 0. The
                                // item's is_laud is changed too, so a later bind shows the new
                                // icon.
                                if (data.code == 1) {
                                    if (item != null && item.is_laud == 1) {
                                        btZan.text =
                                            (btZan.text.toString().toInt() - 1).toString()
                                        item?.is_laud = 0
                                        val drawable =
                                            resources.getDrawable(R.drawable.ic_bl_dianzan)
                                        drawable.setBounds(
                                            0,
                                            0,
                                            drawable.minimumWidth,
                                            drawable.minimumHeight
                                        )
                                        btZan.setCompoundDrawables(drawable, null, null, null)
                                    } else {
                                        btZan.text =
                                            (btZan.text.toString().toInt() + 1).toString()
                                        item?.is_laud = 1
                                        val drawable =
                                            resources.getDrawable(R.drawable.ic_bl_dianzan1)
                                        drawable.setBounds(
                                            0,
                                            0,
                                            drawable.minimumWidth,
                                            drawable.minimumHeight
                                        )
                                        btZan.setCompoundDrawables(drawable, null, null, null)
                                    }
                                } else if (data.code == 500) {
                                    // Code 500 on a like opens the login dialog and changes
                                    // nothing else.
                                    GoLoginDialog(context!!).show()
                                }
                            }
                        })
                }

                // 评论
                btComment?.setOnClickListener {
                    AutoTrackerAgent.onViewClick(it)
                    // A top-level comment passes "0" where the reply paths below pass the tapped
                    // comment's id.
                    val editPop = EditPop(mContext,
                        item!!.id.toString(),
                        "0",
                        object : EditPop.CommentSuccessListener {
                            override fun commmentSuccess(str: String, id: String) {
                                // A top-level comment is stored with the current user in the
                                // one_member fields and the text in both content fields. It is
                                // added locally rather than refetched.
                                val commentBean = BurstListBean.DataBean.ListBean.CommentBean()
                                commentBean.id = id.toInt()
                                commentBean.one_member_name =
                                    TMSharedPUtil.getTMUser(mContext).member_name
                                commentBean.one_member_nickname =
                                    TMSharedPUtil.getTMUser(mContext).member_nickname
                                commentBean.one_content = str
                                commentBean.content = str
                                // adapterPosition counts the header as 0, so subtracting one gives
                                // the index in datas. The first post is at adapter position 1 and
                                // at datas index 0.
                                datas[helper?.adapterPosition!! - 1].comment.add(commentBean)
                                notifyDataSetChanged()
                            }
                        })
                    editPop.showAtLocation(
                        this@BurstFgm.view!!.findViewById<RelativeLayout>(R.id.father),
                        Gravity.CENTER_VERTICAL,
                        0,
                        0
                    )
                }


                val nineRcy = helper?.getView<RecyclerView>(R.id.nineRcy)
                // source_type 1 shows the image grid, 2 shows a video thumbnail, and any other
                // value hides both media views.
                if (item.source_type == 1) {
                    thumbLo?.visibility = View.GONE
                    if (item.source.size > 0) {
                        nineRcy?.visibility = View.VISIBLE
                        // A new three-column grid adapter is created on each bind. Auto-measure
                        // lets the nested RecyclerView size itself to its rows inside the outer
                        // list.
                        val nineAdp = NineGridAdp(item.source as ArrayList<String>)
                        val manager = GridLayoutManager(mContext, 3)
                        manager.isAutoMeasureEnabled = true
                        nineRcy!!.layoutManager = manager
                        nineRcy.adapter = nineAdp
                        // Tapping any image opens the preview with the post's whole image list.
                        nineAdp.setOnItemClickListener { _, _, _ ->
                            val intent = Intent(mContext, PreviewAtyBurst::class.java)
                            intent.putExtra("imgs", item.source as ArrayList<String>)
                            startActivity(intent)
                        }
                    } else {
                        nineRcy?.visibility = View.GONE
                    }
                } else if (item.source_type == 2) {
                    //视频
                    thumbLo?.visibility = View.VISIBLE
                    // The video path hides the grid so that a recycled row from an image post does
                    // not show it.
                    nineRcy?.visibility = View.GONE
                    // The player gets the first source entry as its address and the thumbnail
                    // prefixed with Contents.PUBLICK_URL. The list thumbnail is loaded through
                    // GlideUtil.loadImg with the raw video_thumb.
                    thumbLo?.setOnClickListener {
                        AutoTrackerAgent.onViewClick(it)
                        val intent = Intent(context!!, VideoPlayAty::class.java)
                        intent.putExtra("url", item!!.source[0])
                        intent.putExtra("img", Contents.PUBLICK_URL + item.video_thumb)
                        startActivity(intent)
                    }
                    GlideUtil.loadImg(mContext, item.video_thumb, imgThumb)
                } else {
                    nineRcy?.visibility = View.GONE
                    thumbLo?.visibility = View.GONE
                }

                val myListView = helper?.getView<MyListView>(R.id.commentListView)
                // Null or empty comment lists still get an adapter over an empty list, so a
                // recycled row does not keep the previous post's comments.
                if (item.comment != null) {
                    if (item.comment!!.size > 0) {
                        // More than three comments shows only the first three plus the view-all
                        // button. A post with 5 comments lists comments 0 to 2 inline, and the
                        // dialog lists all 5.
                        if (item.comment!!.size > 3) {
                            btCheckAll?.visibility = View.VISIBLE
                            val tempDatas =
                                arrayListOf<BurstListBean.DataBean.ListBean.CommentBean>()
                            tempDatas.add(item.comment!![0])
                            // Each add appends, so tempDatas holds comment[0], comment[1],
                            // comment[2], in the order of item.comment. Taps are resolved against
                            // tempDatas, not item.comment.
                            tempDatas.add(item.comment!![1])
                            tempDatas.add(item.comment!![2])
                            val adp = CommentAdp(mContext, tempDatas)
                            myListView?.adapter = adp
                            // Here position indexes tempDatas, the first three comments,
                            // so a reply targets the comment shown in that row.
                            myListView?.setOnItemClickListener { _, _, position, _ ->
                                val editPop = EditPop(
                                    mContext,
                                    item!!.id.toString(),
                                    tempDatas[position].id.toString(),
                                    object : EditPop.CommentSuccessListener {
                                        // The reply keeps the current user in the member fields
                                        // and copies its target from the tapped comment. It takes
                                        // the member fields when member_name is set, as on replies
                                        // built here, and the one_member fields otherwise.
                                        override fun commmentSuccess(str: String, id: String) {
                                            val commentBean =
                                                BurstListBean.DataBean.ListBean.CommentBean()
                                            commentBean.id = id.toInt()
                                            commentBean.member_nickname =
                                                TMSharedPUtil.getTMUser(mContext).member_nickname
                                            commentBean.member_name =
                                                TMSharedPUtil.getTMUser(mContext).member_name
                                            if (tempDatas[position].member_name != null && tempDatas[position].member_name.isNotEmpty()) {
                                                commentBean.one_member_name =
                                                    tempDatas[position].member_name
                                                commentBean.one_member_nickname =
                                                    tempDatas[position].member_nickname
                                            } else {
                                                commentBean.one_member_name =
                                                    tempDatas[position].one_member_name
                                                commentBean.one_member_nickname =
                                                    tempDatas[position].one_member_nickname
                                            }
                                            commentBean.content = str
                                            commentBean.one_content = str
                                            // The reply is appended to the post's full comment
                                            // list, not to tempDatas. Once the row is rebound it
                                            // is past the first three, so it appears only in the
                                            // view-all dialog.
                                            datas[helper?.adapterPosition!! - 1].comment.add(
                                                commentBean
                                            )
                                            notifyDataSetChanged()
                                        }
                                    })
                                editPop.showAtLocation(
                                    this@BurstFgm.view!!.findViewById<RelativeLayout>(R.id.father),
                                    Gravity.CENTER_VERTICAL,
                                    0,
                                    0
                                )
                            }
                            btCheckAll?.setOnClickListener {
                                AutoTrackerAgent.onViewClick(it)
                                // list every comment of this item
                                AlertDialog.Builder(mContext)
                                    .setAdapter(
                                        CommentAdp(
                                            mContext,
                                            item.comment as ArrayList<BurstListBean.DataBean.ListBean.CommentBean>
                                        ), null
                                    )
                                    .show()
                            }
                        } else {
                            // With one to three comments the whole list is shown inline, and tap
                            // positions index item.comment directly.
                            btCheckAll?.visibility = View.GONE
                            val adp =
                                CommentAdp(mContext, item.comment as ArrayList<BurstListBean.DataBean.ListBean.CommentBean>)
                            myListView?.adapter = adp
                            myListView?.setOnItemClickListener { _, _, position, _ ->
                                val editPop = EditPop(
                                    mContext,
                                    item.id.toString(),
                                    item.comment!![position].id.toString(),
                                    object : EditPop.CommentSuccessListener {
                                        override fun commmentSuccess(str: String, id: String) {
                                            val commentBean =
                                                BurstListBean.DataBean.ListBean.CommentBean()
                                            commentBean.id = id.toInt()
                                            commentBean.member_nickname =
                                                TMSharedPUtil.getTMUser(mContext).member_nickname
                                            commentBean.member_name =
                                                TMSharedPUtil.getTMUser(mContext).member_name
                                            // Same target rule as the truncated path, read from
                                            // item.comment at the tapped position.
                                            if (item.comment!![position].member_name != null && item.comment!![position].member_name.isNotEmpty()) {
                                                commentBean.one_member_name =
                                                    item.comment!![position].member_name
                                                commentBean.one_member_nickname =
                                                    item.comment!![position].member_nickname
                                            } else {
                                                commentBean.one_member_name =
                                                    item.comment!![position].one_member_name
                                                commentBean.one_member_nickname =
                                                    item.comment!![position].one_member_nickname
                                            }
                                            commentBean.content = str
                                            commentBean.one_content = str
                                            LogUtil.e("到底是写什么数据" + commentBean.member_nickname + "-" + commentBean.member_name + "-" + commentBean.one_member_name + "-" + commentBean.one_member_nickname)
                                            // As above, the header offset is removed before
                                            // indexing datas, and the whole list is redrawn.
                                            datas[helper?.adapterPosition!! - 1].comment.add(
                                                commentBean
                                            )
                                            notifyDataSetChanged()
                                        }
                                    })
                                editPop.showAtLocation(
                                    this@BurstFgm.view!!.findViewById<RelativeLayout>(R.id.father),
                                    Gravity.CENTER_VERTICAL,
                                    0,
                                    0
                                )
                            }
                        }
                    } else {
                        btCheckAll?.visibility = View.GONE
                        val tempDatas = arrayListOf<BurstListBean.DataBean.ListBean.CommentBean>()
                        val adp =
                            CommentAdp(mContext, tempDatas)
                        myListView!!.adapter = adp
                    }
                } else {
                    val tempDatas = arrayListOf<BurstListBean.DataBean.ListBean.CommentBean>()
                    val adp = CommentAdp(mContext, tempDatas)
                    myListView!!.adapter = adp
                }
            }
        }
        // addHeaderView below puts the banner header at position 0, which the comment callbacks
        // undo with their minus one.
        rooView.findViewById<RecyclerView>(R.id.recyclerview).adapter = adp
        rooView.findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        adp.addHeaderView(headview)
    }

    /**
     * The default header and footer give the pull-down and pull-up indicators. Registering this
     * fragment as listener routes them to onRefresh and onLoadmore, and initData stops them with
     * onFinishFreshAndLoad.
     */
    private fun initSp() {
        rooView.findViewById<SpringView>(R.id.spView).header =
            DefaultHeader(context!!)
        rooView.findViewById<SpringView>(R.id.spView).footer =
            DefaultFooter(context!!)
        rooView.findViewById<SpringView>(R.id.spView).setListener(this)
    }


    /**
     * Moves to the next page before fetching. initData appends that page to datas and steps page
     * back if the request fails.
     */
    override fun onLoadmore() {
        page++
        initData()
    }

    /**
     * Pull-down starts again from the first page.
     */
    override fun onRefresh() {
        page = 1
        // initData clears the list, together with the banner data, when page 1 arrives.
        initData()
    }

    /**
     * Visibility changes are forwarded to onResume and onPause by hand. onResume is only called
     * when the fragment is already resumed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            onResume()
        } else if (!isVisibleToUser) {
            onPause()
        }
    }

    /**
     * Loads the first page once, on the first resume while the fragment is visible. A resume that
     * finds isFromImage set skips loading and resets the flag.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            if (isFromImage) {
                isFromImage = false
            } else {
                if (firstLoad) {
                    page = 1
                    datas.clear()
                    initData()
                    firstLoad = false
                }
            }
        }
    }

    companion object {
        /**
         * Read and reset by onResume; when it is true, the next visible resume skips loading once.
         * No code in this class sets it to true.
         */
        var isFromImage = false
    }
}
