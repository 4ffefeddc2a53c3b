/*
 * Shows a pull-to-refresh feed of posts fetched page by page from the server, with a banner
 * header, and for each post its text cut at 70 characters, an image grid or video thumbnail, up to
 * three comments and a like toggle. onCreate asks for runtime permissions, builds the views in
 * initView and then loads page 1 through initData. The page counter is shared state: onRefresh
 * resets it to 1, onLoadmore raises it, and a failed load lowers it again, while initData uses it
 * to decide whether to clear the rows. The adapter renders straight from datas, so every change to
 * that list is followed by notifyDataSetChanged. initView must run before initData because the
 * load callback reads headview and adp.
 */
package hlhj.fhp.burst.activitys

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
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
import com.pelnelix.ventures.config.TMServerConfig
import ezy.ui.view.BannerView
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.Contents.DIANZAN
import hlhj.fhp.burst.Contents.LIST
import hlhj.fhp.burst.Contents.PUBLICK_URL
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.MyListView
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.adapter.CommentAdp
import hlhj.fhp.burst.base.BaseAty
import hlhj.fhp.burst.bean.BaseBean
import hlhj.fhp.burst.bean.BurstListBean
import hlhj.fhp.burst.camera.util.LogUtil
import hlhj.fhp.burst.customView.LoadingDialog
import hlhj.fhp.burst.ninegrid.ImageInfo
import hlhj.fhp.burst.ninegrid.NineGridView
import hlhj.fhp.burst.ninegrid.preview.NineGridViewClickAdapter
import kotlinx.android.synthetic.main.activity_burst_aty.*

class BurstAty : BaseAty(), SpringView.OnFreshListener {
    // One-based page number sent as the "page" query parameter; it is only lowered on error while
    // above 1, so it never drops below 1.
    private var page: Int = 1
    // Inflated in initView and added as the adapter header; the success callback in initData looks
    // up the banner inside it, so it must exist before the first response arrives.
    private lateinit var headview: View
    // Banner items; they are filled only while this list is empty, so the banner is built from the
    // first successful response and later pages or refreshes leave it unchanged.
    private val pagerDatas = ArrayList<BurstListBean.DataBean.BannerBean>()
    // Backing list passed to adp by reference; rows change on screen only after
    // adp.notifyDataSetChanged.
    private val datas = ArrayList<BurstListBean.DataBean.ListBean>()
    private lateinit var adp: BaseQuickAdapter<BurstListBean.DataBean.ListBean, BaseViewHolder>
    // Shared by the list request and every like request: shown in onStart and dismissed in both
    // onError and onSuccess.
    private lateinit var loadDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_burst_aty)
        // Set before any row is bound, since the image grids in the rows load their pictures
        // through this loader.
        NineGridView.setImageLoader(BurstImageLoader())
        // Every URL built in this class is PUBLICK_URL plus a path, so the base must be assigned
        // before initData sends the first request.
        Contents.PUBLICK_URL = TMServerConfig.BASE_URL
        // If any one of the four permissions is missing, all four are requested together;
        // requestPermissions does not block, so setup below continues while the dialog is open.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO), 0)

        }

        // Created before initView and initData because their request callbacks call show and
        // dismiss on it.
        loadDialog = LoadingDialog(this)
        initView()
        initData()
        common_back_iv.setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            finish()
        }
    }

    private fun initData() {
        // Sends the current page; the same call serves the first load, refresh and load-more,
        // which differ only in the value of page.
        OkGo.get<String>(PUBLICK_URL + LIST)
                .params("page", page)
                .execute(object : StringCallback() {
                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        loadDialog.show()
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        loadDialog.dismiss()
                        spView.onFinishFreshAndLoad()
                        // Rolls the counter back after a failed load-more, e.g. page 3 fails, page
                        // returns to 2, and the next pull-up asks for 3 again instead of skipping
                        // it.
                        if (page > 1) {
                            page--
                        }
                    }

                    override fun onSuccess(response: Response<String>?) {
                        loadDialog.dismiss()
                        // Ends whichever animation started the request, header or footer, so the
                        // spinner stops on both success and error.
                        spView.onFinishFreshAndLoad()
                        val s = response?.body()
                        val bean = Gson().fromJson(s, BurstListBean::class.java)
                        // Only code 1 is treated as data; any other code leaves the rows and
                        // banner as they were.
                        if (bean != null && bean.code == 1) {
                            // Pages are appended. A page 1 response replaces the old rows.
                            if (page == 1) datas.clear()
                            datas.addAll(bean.data.list)
                            if (pagerDatas.size == 0) {
                                pagerDatas.addAll(bean.data.banner)
                                val banner = headview.findViewById<BannerView<BurstListBean.DataBean.BannerBean>>(R.id.banner)
                                // Each banner item gets a freshly inflated ImageView loaded from
                                // PUBLICK_URL plus its banner_img path.
                                banner.setViewFactory(BannerView.ViewFactory { item, _, container ->
                                    val img = LayoutInflater.from(container.context).inflate(R.layout.pager_item2, container, false) as ImageView
                                    Glide.with(container.context).load(PUBLICK_URL + item.banner_img).apply(GlideUtil.loadImageOption()).into(img)
                                    img
                                })
                                banner.setDataList(pagerDatas)
                                banner.start()

                            }
                            adp.notifyDataSetChanged()



                        }

                    }
                })

    }

    private fun initView() {
        initSp()
        // Inflated with no parent, because the adapter attaches it as a header later in this
        // method.
        headview = LayoutInflater.from(this).inflate(R.layout.burst_head_pager, null)
        // The newline in the label splits it over two lines.
        headview.findViewById<TextView>(R.id.btGoBurst).text = "我要\n报料"
        headview.findViewById<TextView>(R.id.btGoBurst).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            var intent = Intent(this, MyBurstAty::class.java)
            startActivity(intent)
        }
        // Binds one post per row; rows are reused, so each branch below sets visibility explicitly
        // rather than relying on the layout default.
        adp = object : BaseQuickAdapter<BurstListBean.DataBean.ListBean, BaseViewHolder>(R.layout.burst_item, datas) {
            override fun convert(helper: BaseViewHolder?, item: BurstListBean.DataBean.ListBean?) {
                // Backslashes in iconName become forward slashes before it is appended to the
                // base, e.g. "a\b.png" becomes "a/b.png".
                LogUtil.e("info", PUBLICK_URL + item?.iconName?.replace("\\", "/"))
                Glide.with(mContext).load(PUBLICK_URL + item?.iconName?.replace("\\", "/")).apply(GlideUtil.loadHeadOption()).into(helper!!.getView<ImageView>(R.id.userIcon))
                // The like count is stored only as this text; the like callback parses it back to
                // an int to add or subtract one.
                helper?.setText(R.id.btZan, item?.laud_num.toString())
                helper.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item!!.create_at.toLong()))
                var nineGridView = helper.getView<NineGridView>(R.id.nineGrideView)
                var btCheckAllContent = helper.getView<TextView>(R.id.btCheckAllContent)
                // Text longer than 70 characters is cut to its first 70 and gets the expand
                // button, e.g. 100 characters shows 70; text of exactly 70 is shown in full with
                // the button hidden.
                var integer = item.content?.length!!
                if (integer > 70) {
                    helper.setText(R.id.tvContent, item.content!!.substring(0, 70))
                    btCheckAllContent.visibility = View.VISIBLE
                    btCheckAllContent.setOnClickListener(CheckAllContentClickListener(helper, item))

                } else {
                    helper.setText(R.id.tvContent, item.content)
                    btCheckAllContent.visibility = View.GONE
                }
                var btCheckAll = helper.getView<TextView>(R.id.btCheckAll)
                var thumbLo = helper.getView<RelativeLayout>(R.id.thumbLo)
                var imgThumb = helper.getView<ImageView>(R.id.imgThumb)
                var btComment = helper.getView<ImageView>(R.id.btComment)
                var btZan = helper.getView<TextView>(R.id.btZan)
                var btShare = helper.getView<ImageView>(R.id.btShare)
                btShare!!.setOnClickListener(ShareClickListener(this, item))


                // The icon follows is_laud: ic_bl_dianzan1 when it is 1, ic_bl_dianzan otherwise.
                // setBounds is needed because setCompoundDrawables draws with the bounds as given.
                if (item != null && item.is_laud == 1) {
                    var drawable1 = resources.getDrawable(R.drawable.ic_bl_dianzan1)
                    drawable1.setBounds(0, 0, drawable1!!.getMinimumWidth(), drawable1!!.getMinimumHeight())
                    btZan?.setCompoundDrawables(drawable1, null, null, null)
                } else {
                    var drawable1 = resources.getDrawable(R.drawable.ic_bl_dianzan)
                    drawable1.setBounds(0, 0, drawable1!!.getMinimumWidth(), drawable1!!.getMinimumHeight())
                    btZan?.setCompoundDrawables(drawable1, null, null, null)
                }

                if (btZan != null)
                    // Each tap sends the token and burst_id. On code 1 the row is toggled locally
                    // without reloading, e.g. a shown "5" with is_laud 1 becomes "4" with is_laud
                    // 0. On code 500 GoLoginDialog is shown, and any other code changes nothing.
                    btZan.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            AutoTrackerAgent.onViewClick(view)
                            var request = OkGo.get<String>(PUBLICK_URL + DIANZAN)
                                    .params("token", TMSharedPUtil.getTMToken(mContext))
                            request.params("burst_id", item!!.id)
                                    .execute(object : StringCallback() {
                                        override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                                            super.onStart(request)
                                            loadDialog.show()
                                        }

                                        override fun onError(response: Response<String>?) {
                                            super.onError(response)
                                            loadDialog.dismiss()
                                        }

                                        override fun onSuccess(response: Response<String>?) {
                                            loadDialog.dismiss()
                                            // A missing body throws here instead of being handed
                                            // to Gson.
                                            var body = response?.body() ?: throw NullPointerException()
                                            var baseBean = Gson().fromJson<BaseBean>(body, BaseBean::class.java)
                                            when (baseBean.code) {
                                                1 -> {
                                                    if (item != null && item.is_laud == 1) {
                                                        btZan.text = (btZan.text.toString().toInt() - 1).toString()
                                                        item.is_laud = 0
                                                        var drawable1 = resources.getDrawable(R.drawable.ic_bl_dianzan)
                                                        drawable1.setBounds(0, 0, drawable1!!.getMinimumWidth(), drawable1!!.getMinimumHeight())
                                                        btZan.setCompoundDrawables(drawable1, null, null, null)
                                                    } else {
                                                        btZan.text = (btZan.text.toString().toInt() + 1).toString()
                                                        item?.is_laud = 1
                                                        var drawable1 = resources.getDrawable(R.drawable.ic_bl_dianzan1)
                                                        drawable1.setBounds(0, 0, drawable1!!.getMinimumWidth(), drawable1!!.getMinimumHeight())
                                                        btZan.setCompoundDrawables(drawable1, null, null, null)
                                                    }
                                                }
                                                500 -> {
                                                    GoLoginDialog(this@BurstAty).show()
                                                }
                                            }


                                        }
                                    })
                        }
                    })

                btComment?.setOnClickListener(CommentClickListener)

                // source_type 1 shows the image grid, 2 shows the video thumbnail, and anything
                // else hides both; each branch sets both views so a reused row does not keep the
                // previous post's media.
                if (item != null && item.source_type == 1) {
                    thumbLo?.visibility = View.GONE
                    if (item.source!!.size > 0)
                        nineGridView?.visibility = View.VISIBLE
                    else
                        nineGridView?.visibility = View.GONE
                    val imgs = ArrayList<ImageInfo>()
                    // Each source path is prefixed with the base URL and used as both thumbnail
                    // and full image.
                    for (i in 0..(item.source!!.size - 1)) {
                        val imageInfo = ImageInfo()
                        imageInfo.thumbnailUrl = PUBLICK_URL + item.source!![i]
                        imageInfo.bigImageUrl = PUBLICK_URL + item.source!![i]
                        imgs.add(imageInfo)
                    }
                    nineGridView?.setAdapter(NineGridViewClickAdapter(mContext, imgs))
                } else if (item != null && item.source_type == 2) {
                    thumbLo?.visibility = View.VISIBLE
                    nineGridView?.visibility = View.GONE
                    thumbLo?.setOnClickListener(ThumbClickListener(this, item!!))
                    Glide.with(mContext).load(PUBLICK_URL + item!!.video_thumb).into(imgThumb!!)
                } else {
                    nineGridView?.visibility = View.GONE
                    thumbLo?.visibility = View.GONE
                }

                // More than three comments shows the first three plus the check-all button; one to
                // three shows them all with the button hidden.
                if (item!!.comment?.size!! > 0) {
                    if (item!!.comment?.size!! > 3) {
                        btCheckAll?.visibility = View.VISIBLE
                        var tempDatas = ArrayList<BurstListBean.DataBean.ListBean.CommentBean>()
                        // Each add appends, so the rows come out in order: comment 0 first, then
                        // 1, then 2.
                        tempDatas.add(item!!.comment!!.get(0))
                        tempDatas.add(item!!.comment!!.get(1))
                        tempDatas.add(item!!.comment!!.get(2))
                        // This local adp is a CommentAdp over the three-item copy, separate from
                        // the activity's adp field.
                        var adp = CommentAdp(mContext, tempDatas)
                        var myListView = helper.getView<MyListView>(R.id.commentListView)
                        myListView?.setAdapter(adp)
                        myListView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                            }
                        })

                        btCheckAll?.setOnClickListener(CheckAllCommentsClickListener(this, item))
                    } else {
                        btCheckAll?.visibility = View.GONE
                        // All comments go to the list directly; the cast needs the list to be an
                        // ArrayList.
                        var adp = CommentAdp(mContext, item.comment as ArrayList<BurstListBean.DataBean.ListBean.CommentBean>)
                        var view = helper!!.getView<MyListView>(R.id.commentListView)
                        view?.adapter = adp
                        view?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                            }
                        })
                    }
                } else {
                    btCheckAll?.visibility = View.GONE
                }
            }
        }

        // The adapter is set before addHeaderView below, so the header is added to an adapter
        // already attached to the list.
        recyclerview.setAdapter(adp);
        recyclerview.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        adp.addHeaderView(headview)

    }

    // Registers this activity as the listener, so a pull-down calls onRefresh and a pull-up calls
    // onLoadmore.
    private fun initSp() {
        spView.setHeader(DefaultHeader(this));
        spView.setFooter(DefaultFooter(this))
        spView.setListener(this);
    }

    // The counter is raised before the fetch, e.g. from 1 to 2, and onError lowers it back if the
    // request fails.
    override fun onLoadmore() {
        page++
        initData()
    }

    override fun onRefresh() {
        // The page counter is reset before the fetch, so the new page 1 replaces the old rows
        // instead of being added to them.
        page=1
        initData()
    }
}
