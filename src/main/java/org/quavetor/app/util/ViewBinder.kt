/*
 * Binds one Disclose record to a feed row and turns taps on that row into server calls for liking,
 * disliking, collecting and sharing. bindDiscloseView fills the row's views from the record and
 * picks each icon from the record's current like, dislike and collect state. It also attaches
 * click handlers that go through checkLogin and then call the private request helpers. When a
 * request succeeds, those helpers post an EventBus event carrying the same Disclose instance.
 * Likes, dislikes that replace an earlier vote, and completed shares also send a point change
 * through PointApi. letDiscloseLiked and letDiscloseDisliked apply a vote to the counters on the
 * object only; no request is sent.
 */
package org.quavetor.app.util

import android.app.Activity
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonObject
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import org.greenrobot.eventbus.EventBus
import org.quavetor.app.R
import org.quavetor.app.config.AppConfig
import org.quavetor.app.context.AppCache
import org.quavetor.app.context.AppCookie
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.Attchment
import org.quavetor.app.model.Disclose
import org.quavetor.app.network.CommApi
import org.quavetor.app.receiver.DataResponse
import org.quavetor.app.receiver.PointApi
import org.quavetor.app.ui.DiscloseDetailActivity
import org.quavetor.app.ui.VideoPlayActivity
import org.quavetor.app.util.extend.checkLogin
import org.quavetor.app.widget.ImageDetailDialog
import org.quavetor.app.widget.PeriscopeLayout
import org.quavetor.lib.network.request
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.drawableLeft
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick

object ViewBinder {
    /**
     * Moves the record into the liked state. If it currently holds an active dislike (type 2,
     * status 1), that dislike is taken back first. Example: agree=5, oppose=3 with an active
     * dislike becomes agree=6, oppose=2, type 1, status 1.
     */
    fun letDiscloseLiked(disclose: Disclose) {
        if ( disclose.fabulousStatusType == 2 && disclose.fabulousStatus==1){
            disclose.oppose -=1
        }
        disclose.fabulousStatus=1
        disclose.fabulousStatusType=1
        disclose.agree += 1
    }

    /**
     * Mirror of letDiscloseLiked. An active like (type 1, status 1) is taken back from agree
     * before oppose is raised. Example: agree=5, oppose=3 with an active like becomes agree=4,
     * oppose=4, type 2, status 1.
     */
    fun letDiscloseDisliked(disclose: Disclose) {
        if ( disclose.fabulousStatusType == 1 && disclose.fabulousStatus==1){
            disclose.agree -=1
        }
        disclose.fabulousStatus=1
        disclose.fabulousStatusType=2
        disclose.oppose += 1
    }

    /**
     * Every branch below sets visibility and listeners on both sides. A recycled holder would
     * otherwise keep the layout, media or click targets of the item it showed before.
     */
    fun bindDiscloseView(helper: BaseViewHolder,item: Disclose,fragment: Fragment){
        val itemView = helper.itemView
        //发布人信息
        if (item.anonymous==0){
            itemView.findViewById<TextView>(R.id.tv_name).text = item.nickname
            itemView.findViewById<ImageView>(R.id.iv_head).loadImage(fragment,item.photo,R.drawable.img_default_head,true)
        }else{
            itemView.findViewById<TextView>(R.id.tv_name).text="匿名"
            itemView.findViewById<ImageView>(R.id.iv_head).setImageResource(R.drawable.img_default_head)
        }
        itemView.findViewById<TextView>(R.id.tv_date).text=item.created_at
        // The address row is hidden when the address is null or empty, or when it equals one of
        // three fixed label strings. Any other text is shown as is.
        if (item.address.isNullOrEmpty()||item.address=="不显示"||item.address=="所在位置"||item.address=="不显示位置"){
            itemView.findViewById<TextView>(R.id.tv_address).visibility=View.GONE
        }else{
            itemView.findViewById<TextView>(R.id.tv_address).visibility=View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_address).text=item.address
        }
        //消息内容
        itemView.findViewById<TextView>(R.id.tv_category).text=item.categoryName
        itemView.findViewById<TextView>(R.id.tv_summary).text=item.burst_content
        val type = item.type
        // The image grid is shown only for image posts that have attachments. A video post with no
        // attachments falls through to the last branch, which hides both media areas.
        if (type==Disclose.TYPE_IMAGE&&item.attchment.isNotEmpty()){
            itemView.findViewById<RecyclerView>(R.id.rv_medias).visibility=View.VISIBLE
            itemView.findViewById<RelativeLayout>(R.id.rl_video).visibility=View.GONE
            itemView.findViewById<RecyclerView>(R.id.rv_medias).layoutManager=GridLayoutManager(fragment.activity,3)
            // A new three-column adapter is built on each bind. Tapping a thumbnail opens the
            // detail dialog with the URLs of every attachment in this post, starting at the tapped
            // position.
            itemView.findViewById<RecyclerView>(R.id.rv_medias).adapter=object :BaseQuickAdapter<Attchment,BaseViewHolder>(R.layout.item_pic,item.attchment){
                override fun convert(helper: BaseViewHolder, it: Attchment) {
                    val itemView=helper.itemView
                    itemView.findViewById<ImageView>(R.id.iv_image).loadImage(fragment,it.thumb,R.drawable.img_default)
                    itemView.findViewById<ImageView>(R.id.iv_image).onClick {
                        ImageDetailDialog(fragment.activity!!)
                                .setImages(data.map { it.url },helper.layoutPosition)
                                .show()
                    }
                }
            }
            // Forward taps on the image grid to the item itself
            itemView.findViewById<RecyclerView>(R.id.rv_medias).setOnTouchListener{ view: View, motionEvent: MotionEvent ->
                if (motionEvent.action==MotionEvent.ACTION_UP){
                    // Returning false lets the grid and its image views still handle the same
                    // touch. As a result, a tap that opens an image can also open the detail page.
                    helper.itemView.performClick()
                }
                return@setOnTouchListener false
            }
        }else if (type==Disclose.TYPE_VIDEO&&item.attchment.isNotEmpty()){
            itemView.findViewById<RecyclerView>(R.id.rv_medias).visibility=View.GONE
            itemView.findViewById<RelativeLayout>(R.id.rl_video).visibility=View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_image_video).loadImage(fragment,item.cover_map,R.drawable.img_default_video)

            // The cover image is loaded from cover_map, not from the attachment list. A tap passes
            // the whole record to the player.
            itemView.findViewById<RelativeLayout>(R.id.rl_video).onClick {
                VideoPlayActivity.start(fragment.activity!!,item)
            }
        }else{
            itemView.findViewById<RecyclerView>(R.id.rv_medias).visibility=View.GONE
            itemView.findViewById<RelativeLayout>(R.id.rl_video).visibility=View.GONE
        }

        //消息状态
        itemView.findViewById<TextView>(R.id.tv_status).text=item.statusText

        // The status label is shown only when the app-wide flag allows it, but its text and
        // background are still set every time. A handel_status of 1 gets the green background; any
        // other value, including null, gets red.
        if (AppCache.isShowHandleStatus()){
            itemView.findViewById<TextView>(R.id.tv_status).visibility=View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tv_status).visibility=View.GONE
        }

        itemView.findViewById<TextView>(R.id.tv_status).setBackgroundResource(if (item.handel_status==1) R.drawable.bg_green_radius_2dp else R.drawable.bg_red_radius_2dp)
        //底部状态
        itemView.findViewById<TextView>(R.id.tv_read_count).text=item.view_count.toString()
        itemView.findViewById<TextView>(R.id.tv_comment_count).text=item.commentCount.toString()
        itemView.findViewById<TextView>(R.id.tv_like).text=item.agree.toString()
        itemView.findViewById<TextView>(R.id.tv_dislike).text=item.oppose.toString()

        // The icons reflect the record as it is at bind time. After a vote or collect, a new look
        // appears only when the row is bound again with the updated record.
        val likedDrawable = if (item.liked()) R.drawable.ic_liked else R.drawable.ic_like
        val dislikedDrawable = if (item.disliked()) R.drawable.ic_disliked else R.drawable.ic_dislike
        val collectedDrawable =  if (item.collected()) R.drawable.ic_collected else R.drawable.ic_collect
        itemView.findViewById<TextView>(R.id.tv_like).drawableLeft(likedDrawable)
        itemView.findViewById<TextView>(R.id.tv_dislike).drawableLeft(dislikedDrawable)
        itemView.findViewById<TextView>(R.id.tv_collect).drawableLeft(collectedDrawable)

        //点赞
        itemView.findViewById<TextView>(R.id.tv_like).onClick {
            checkLogin(fragment.activity) {
                // A second like on an already liked record is rejected here, before any request. A
                // liked record can still be disliked through the other handler.
                if (item.fabulousStatusType != null && item.fabulousStatusType == 1 && item.fabulousStatus != null && item.fabulousStatus == 1) {
                    ToastUtil.showToast("你已参与过，不能再次投票")
                    return@checkLogin
                }
                // Five hearts are added before the request is sent. The animation therefore plays
                // even if the server later rejects the vote.
                itemView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                itemView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                itemView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                itemView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                itemView.findViewById<PeriscopeLayout>(R.id.pl_like).addHeart()
                like(itemView.findViewById<TextView>(R.id.tv_like), itemView.findViewById<TextView>(R.id.tv_dislike), item,itemView.findViewById<PeriscopeLayout>(R.id.pl_like),fragment)
            }
        }
        //点踩
        itemView.findViewById<TextView>(R.id.tv_dislike).onClick {
            checkLogin(fragment.activity){
                // The same guard as for likes, but for type 2. A disliked record can still be
                // liked, which switches the vote.
                if (item.fabulousStatusType != null && item.fabulousStatusType == 2 && item.fabulousStatus != null && item.fabulousStatus == 1) {
                    ToastUtil.showToast("你已参与过，不能再次投票")
                    return@checkLogin
                }
                dislike(itemView.findViewById<TextView>(R.id.tv_like), itemView.findViewById<TextView>(R.id.tv_dislike), item,fragment)
            }
        }
        //分享
        val shelf = item.shelf
        itemView.findViewById<ImageView>(R.id.iv_share).apply {
            // The share icon is shown only when shelf equals exactly 1. A null or any other value
            // hides it.
            if (shelf!=1){
                visibility= View.GONE
            }else{
                visibility= View.VISIBLE
            }
        }
        itemView.findViewById<ImageView>(R.id.iv_share).onClick {
            checkLogin(fragment.activity){
                share(fragment.activity!!,item)
            }
        }
        //收藏
        itemView.findViewById<TextView>(R.id.tv_collect).onClick {
            checkLogin(fragment.activity){
                collect(item,fragment)
            }
        }
        // Tapping anywhere else on the row, or lifting a finger on the image grid, opens the
        // detail screen by news_id.
        itemView.onClick {
            DiscloseDetailActivity.start(fragment.activity!!,item.news_id)
        }
    }

    private fun like(tv_like: TextView, tv_dislike: TextView, disclose: Disclose, pl_like: PeriscopeLayout,fragment: Fragment) {
        // Type 1 means like. A null news_id or uid throws before the request is made. The success
        // work runs after a 500 ms delay, then posts LikedEvent with the same record, requests the
        // like-point award, and shows the toast. The point request's result is neither awaited nor
        // reported.
        CommApi.likeOrDislike(1, disclose.news_id!!, disclose.uid!!).request(fragment.childFragmentManager,{
            Handler().postDelayed({
                EventBus.getDefault().post(LikedEvent(disclose))
                val contentJson = JsonObject()
                contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
                contentJson.addProperty("extend", AppConfig.EXTEND)
                contentJson.addProperty("remarks", "点赞增加积分")
                contentJson.addProperty("point", AppCookie.getLikePoints())
                PointApi.editPoints(AppConfig.getHeadersStr(fragment.context),contentJson,object :DataResponse{
                    override fun onSuccess(content: String?) {

                    }

                    override fun onFailer(error: String?) {

                    }
                })
                ToastUtil.showToast("点赞成功")
            },500)

        },{
            ToastUtil.showToast(it.message)
        })
    }

    private fun dislike(tv_like: TextView, tv_dislike: TextView, disclose: Disclose,fragment: Fragment) {
        // Type 2 means dislike. If the record still shows a like or a dislike when the request
        // succeeds, the like-point value is sent negated. For example, a value of 5 is sent as -5.
        // DislikedEvent is posted in every successful case.
        CommApi.likeOrDislike(2, disclose.news_id!!, disclose.uid!!).request(fragment.childFragmentManager,{
            if (disclose.disliked() || disclose.liked()){
                val contentJson = JsonObject()
                contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
                contentJson.addProperty("extend", AppConfig.EXTEND)
                contentJson.addProperty("remarks", "取消点赞减少积分")
                contentJson.addProperty("point", -AppCookie.getLikePoints())
                PointApi.editPoints(AppConfig.getHeadersStr(tv_like.context),contentJson,object :DataResponse{
                    override fun onSuccess(content: String?) {

                    }

                    override fun onFailer(error: String?) {

                    }
                })
            }
            EventBus.getDefault().post(DislikedEvent(disclose))
            ToastUtil.showToast("反对成功")
        },{
            ToastUtil.showToast(it.message)
        })
    }

    /**
     * Chooses between cancel and collect from the current collected state. collectionStatus
     * changes only after the server confirms: 0 after a cancel, 1 after a collect. Then the event
     * is posted, so other views can refresh from the same object.
     */
    private fun collect(disclose: Disclose,fragment: Fragment) {
        if (disclose.collected()) {
            CommApi.cancelCollect(disclose.news_id!!).request(fragment.childFragmentManager, {
                disclose.collectionStatus = 0
                EventBus.getDefault().post(CollectStatusChangedEvent(disclose))
                ToastUtil.showToast("取消成功")
            }, {
                ToastUtil.showToast(it.message)
            })
        } else {
            CommApi.collect(disclose.news_id!!).request(fragment.childFragmentManager, {
                disclose.collectionStatus = 1
                EventBus.getDefault().post(CollectStatusChangedEvent(disclose))
                ToastUtil.showToast("收藏成功")
            }, {
                ToastUtil.showToast(it.message)
            })
        }
    }

    /**
     * The title comes from special_column_title and the thumbnail from cover_map, with the post
     * text as the description. The share-point award is requested only in onComplete. A cancelled
     * or failed share changes nothing.
     */
    fun share(activity: Activity, disclose: Disclose) {
        val tmShare = TMLinkShare()
        tmShare.title = disclose.special_column_title
        tmShare.url = disclose.share_url
        tmShare.description = disclose.burst_content
        tmShare.thumb=disclose.cover_map
        TMShareUtil.getInstance(activity).shareLink(tmShare, null, object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                val contentJson = JsonObject()
                contentJson.addProperty("from_component", AppConfig.FROM_COMPONENT)
                contentJson.addProperty("extend", AppConfig.EXTEND)
                contentJson.addProperty("remarks", "分享增加积分")
                contentJson.addProperty("point", AppCookie.getSharePoints())
                PointApi.editPoints(AppConfig.getHeadersStr(activity),contentJson,object :DataResponse{
                    override fun onSuccess(content: String?) {

                    }

                    override fun onFailer(error: String?) {
                    }
                })
            }

            override fun onCancel(platform: Platform?, action: Int) {}

            override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {}
        })
    }
}
