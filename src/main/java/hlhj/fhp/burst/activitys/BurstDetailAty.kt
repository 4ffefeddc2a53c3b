/*
 * Shows one item's comment thread and lets the user post or reply to comments. onCreate builds the
 * loading dialog and the comment list adapter. For a "type" extra of "1" or "2", it takes the
 * integer "id" extra as bid and calls getData; any other type leaves bid empty and fetches
 * nothing. getData requests the comments for bid and refills the shared datas list that the
 * adapter displays. bid, datas and loadingDialog are public so SendCallback can show progress and
 * reload the list after a post.
 */
package hlhj.fhp.burst.activitys

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.TimeUtils
import hlhj.fhp.burst.adapter.NineGridAdp
import hlhj.fhp.burst.base.BaseAty
import hlhj.fhp.burst.bean.DetailBean
import hlhj.fhp.burst.customView.LoadingDialog

import kotlinx.android.synthetic.main.activity_burst_detail_aty.*

class BurstDetailAty : BaseAty(), SwipeRefreshLayout.OnRefreshListener {

    // Sent as the "page" query parameter; nothing in this class changes it from 1, so each fetch
    // asks for the first page.
    private var page = 1
    // Backing list handed to the adapter in initRecy; it is changed in place and then followed by
    // notifyDataSetChanged, both here and in SendCallback, so it must not be replaced by a new
    // list.
    val datas = ArrayList<DetailBean.DataBean.CommentBean>()
    private lateinit var adp: BaseQuickAdapter<DetailBean.DataBean.CommentBean, BaseViewHolder>

    private lateinit var nineAdp: NineGridAdp

    // Id of the item, kept as a string; stays "" unless the type extra is "1" or "2".
    var bid: String =""
    // Set to "0" by the comment button and to a comment's id when that comment's row is tapped.
    var cid: String =""
    lateinit var loadingDialog: LoadingDialog
    private lateinit var headView: View
    private var icon: String = ""

    private val nineDatas = ArrayList<String>()

    // Hides the pull-to-refresh spinner at once, before the reload finishes, so the spinner never
    // waits on the network.
    override fun onRefresh() {
        swipe_layout.isRefreshing = false
        getData(bid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_burst_detail_aty)
        loadingDialog = LoadingDialog(this)
        val type = intent.getStringExtra("type")
        headView = LayoutInflater.from(this).inflate(R.layout.detail_head,null)
        initRecy()
        swipe_layout.setOnRefreshListener(this)
        // Copied only when present, so icon keeps its "" default instead of receiving null.
        if (intent.getStringExtra("icon") != null) {
            icon = intent.getStringExtra("icon")
        }
        nineAdp = NineGridAdp(nineDatas)
        when(type){
            "1"->{
                bid = intent.getIntExtra("id",0).toString()
                getData(bid)
            }
            "2"->{
                bid = intent.getIntExtra("id",0).toString()
                getData(bid)
            }
        }
        initListener()
    }

    private fun initListener() {
        common_back_iv.setOnClickListener(object :View.OnClickListener{

            override fun onClick(view: View?) {
                AutoTrackerAgent.onViewClick(view)
                finish()
            }
        })
        btComment.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                AutoTrackerAgent.onViewClick(view)
                // Makes the input focusable before requestFocus, because requestFocus has no
                // effect on a view that cannot take focus; then asks the input method to show the
                // keyboard for it.
                etContent.isFocusable= true
                etContent.isFocusableInTouchMode = true
                etContent.requestFocus()
                var inputManager =  etContent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(etContent, 0);
                cid = "0"
            }

        })
        btSend.setOnClickListener(SendListener(this))
    }

    private fun initRecy() {
        adp = object : BaseQuickAdapter<DetailBean.DataBean.CommentBean, BaseViewHolder>(R.layout.comment_detail_item, datas) {
            override fun convert(helper: BaseViewHolder?, item: DetailBean.DataBean.CommentBean?) {
                // Stored paths may contain backslashes; they are turned into slashes and appended
                // to the base URL, so "a\b.jpg" becomes PUBLICK_URL + "a/b.jpg".
                Glide.with(mContext).load(Contents.PUBLICK_URL + item?.head_pic?.replace("\\","/")).apply(GlideUtil.loadHeadOption()).into(helper?.getView<ImageView>(R.id.userIcon)!!)
                GlideUtil.loadImg(mContext,item?.head_pic?.replace("\\","/"),helper.getView(R.id.userIcon))
                // The member nickname wins when it is non-null and non-empty; a member_nickname of
                // "" falls back to user_nickname.
                if(item?.member_nickname!=null && item.member_nickname.length!=0){
                    helper?.setText(R.id.userName, item?.member_nickname)
                }else{
                    helper?.setText(R.id.userName, item?.user_nickname)
                }
                helper?.setText(R.id.tvContent, item?.content)
                var btlo = helper?.getView<LinearLayout>(R.id.lo)
                btlo?.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        AutoTrackerAgent.onViewClick(view)
                        etContent.isFocusable= true
                        etContent.isFocusableInTouchMode = true
                        etContent.requestFocus()
                        var inputManager =  etContent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.showSoftInput(etContent, 0);
                        // item is captured at bind time, so a recycled row reports the id of the
                        // comment it was last bound to.
                        cid = item?.id.toString()
                    }
                })
                // create_at is forced non-null and parsed as a Long, so a missing or non-numeric
                // value throws here during binding.
                helper?.setText(R.id.tvHowLong, TimeUtils.convertTimeToFormat(item?.create_at!!.toLong()))
                // Rows that answer another comment show the parent comment's text in the lorep
                // block; other rows hide it, which also resets recycled views.
                if(item?.p_comment==null){
                    helper?.setVisible(R.id.lorep,false)
                }else{
                    helper?.setVisible(R.id.lorep,true)
                    helper?.setText(R.id.name,"@:")
                    helper.setText(R.id.tvRep,item?.p_comment!!.content)
                }

            }
        }
        recyclerview.adapter = adp
        recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }


    fun getData(bid: String){
        OkGo.get<String>(Contents.PUBLICK_URL + Contents.DETAIL)
                .params("burst_id",bid)
                .params("page",page)
                .execute(object :StringCallback(){
                    override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                    }
                    override fun onSuccess(response: Response<String>?) {
                        // The list is emptied before the response is parsed, so a body that parses
                        // to null or carries a code other than 1 leaves the list empty.
                        datas.clear()
                        adp.notifyDataSetChanged()
                        val s = response?.body()
                        val bean = Gson().fromJson<DetailBean>(s,DetailBean::class.java)
                        // Gson returns null for a null body, hence the null check; only code 1
                        // counts as success.
                        if(bean!=null && bean.code == 1){
                            datas.addAll(bean.data.comment)
                            adp.notifyDataSetChanged()
                        }
                    }
                })
    }
}
