package hlhj.fhp.burst.activitys

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.share.bean.TMLinkShare
import com.pelnelix.ventures.share.util.TMShareUtil
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BurstListBean
import hlhj.fhp.burst.ninegrid.NineGridView

// The row actions of BurstAty's list.

/** Draws the grid's pictures with Glide. */
class BurstImageLoader : NineGridView.ImageLoader {
    override fun onDisplayImage(context: Context, imageView: ImageView, url: String) {
        Glide.with(context).load(url).apply(GlideUtil.loadImageOption()).into(imageView)
    }
}

/** Shows the whole text of a report cut at 70 characters and hides the button. */
class CheckAllContentClickListener(private val helper: BaseViewHolder, private val item: BurstListBean.DataBean.ListBean) : View.OnClickListener {
    override fun onClick(view: View?) {
        AutoTrackerAgent.onViewClick(view)
        helper.setText(R.id.tvContent, item.content)
        helper.getView<TextView>(R.id.btCheckAllContent).visibility = View.GONE
    }
}

/** Shares the report's web page, with its first picture (or its video's picture) as thumbnail. */
class ShareClickListener(adapter: BaseQuickAdapter<*, *>, private val item: BurstListBean.DataBean.ListBean) : View.OnClickListener {
    override fun onClick(view: View) {
        AutoTrackerAgent.onViewClick(view)
        val param = TMLinkShare()
        param.description = item.content.toString()
        param.title = "报料"
        if (item.source_type == 1) {
            if (item.source.size > 0) {
                param.thumb = Contents.PUBLICK_URL + item.source[0]
            }
        } else if (item.video_thumb != null) {
            param.thumb = Contents.PUBLICK_URL + item.video_thumb
        }
        param.url = Contents.PUBLICK_URL + "/application/hlhjburst/asset/index.html?id=" + item.id
        TMShareUtil.getInstance(view.context).shareLink(param)
    }
}

/** The comment button of BurstAty's rows, which comment nowhere (BurstAty's list only shows). */
object CommentClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        AutoTrackerAgent.onViewClick(view)
    }
}

/** Plays the report's video. */
class ThumbClickListener(adapter: BaseQuickAdapter<*, *>, private val item: BurstListBean.DataBean.ListBean) : View.OnClickListener {
    override fun onClick(view: View) {
        AutoTrackerAgent.onViewClick(view)
        val intent = Intent(view.context, VideoPlayAty::class.java)
        intent.putExtra("url", item.source[0])
        intent.putExtra("img", Contents.PUBLICK_URL + item.video_thumb)
        view.context.startActivity(intent)
    }
}

/** Opens the report's detail page (BurstDetailAty) with every comment and the comment box. */
class CheckAllCommentsClickListener(adapter: BaseQuickAdapter<*, *>, private val item: BurstListBean.DataBean.ListBean) : View.OnClickListener {
    override fun onClick(view: View) {
        AutoTrackerAgent.onViewClick(view)
        val intent = Intent(view.context, BurstDetailAty::class.java)
        intent.putExtra("type", "1")
        intent.putExtra("id", item.id)
        intent.putExtra("icon", item.head_pic)
        view.context.startActivity(intent)
    }
}
