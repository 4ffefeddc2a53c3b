/*
 * Shows a text-and-picture feed entry from a TxtImgLive. Bind flattens the entry's typed content
 * pieces into one title and picks a single media URL for the thumbnail. A click on that thumbnail
 * either plays the URL as a video or opens it in the Transferee passed to the binder. The holder
 * is an inner class so its click handler can reach that Transferee. The listener is set once per
 * holder and reads mUrl, which each bind overwrites, so a recycled holder acts on its latest item.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.ixnevex.fc.android.elive.transferee.transfer.TransferConfig
import com.ixnevex.fc.android.elive.transferee.transfer.Transferee
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import me.bravanex.android.views.RatioImageView

/**
 * 文字+1张图
 */
class ImgTxt1Binder(private val transfer: Transferee) : ItemViewBinder<TxtImgLive, ImgTxt1Binder.ViewHolder>() {

    companion object {
        /**
         * Shared by all holders; shows a default picture while the thumbnail loads.
         */
        val sOpts = RequestOptions()
            .placeholder(R.drawable.elive_default_pic)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.elive_binder_img_txt1,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TxtImgLive) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
        /**
         * Media URL of the item bound last. It is null when the item has neither picture nor
         * video, and then clicks do nothing.
         */
        var mUrl: String? = null

        init {
            this.itemView.findViewById<RatioImageView>(R.id.imv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (TextUtils.isEmpty(mUrl)) {
                        return
                    }

                    // A URL containing ".m3u8" after its first character is played as a video. Any
                    // other URL opens the viewer with just this one ImageView and this one URL.
                    if (mUrl!!.indexOf(".m3u8") > 0) {
                        //视频
                        Transferee.playVideo(mUrl, v?.context)
                    } else {
                        //图片
                        transfer
                            .apply(
                                TransferConfig.build()
                                    .setOriginImageList(listOf(v?.findViewById<ImageView>(R.id.imv)))
                                    .setSourceUrlList(listOf(mUrl))
                                    .enableHideThumb(false)
                                    .create()
                            )
                            .show()
                    }
                }
            })
        }

        fun bind(item: TxtImgLive) {
            val sb = StringBuilder()
            val picList = ArrayList<String>()
            val videoList = ArrayList<String>()
            item.contentList?.forEach {
                when (it.type) { // 1=文本，2=图片，4=视频
                    1 -> {
                        // Pieces of any type other than 1, 2 or 4 are ignored. Each text line is
                        // followed by a newline, so lines "a" and "b" give "a\nb\n".
                        it.contentList?.forEach {
                            sb.append(it)
                            sb.append("\n")
                        }
                    }
                    2 -> {
                        it.contentList?.forEach {
                            picList.add(it)
                        }
                    }
                    4 -> {
                        it.contentList?.forEach {
                            videoList.add(it)
                        }
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.tv_title).text = sb.toString()
            itemView.findViewById<TextView>(R.id.tv_name).text = item.userName
            itemView.findViewById<TextView>(R.id.tv_time).text = item.createTime
            // A picture wins over a video, and only the first of each kind is used. A video URL is
            // also handed to Glide as the thumbnail source. With neither kind present, the
            // thumbnail is hidden.
            val pic = when {
                picList.isNotEmpty() -> picList[0]
                videoList.isNotEmpty() -> videoList[0]
                else -> null
            }

            if (pic != null) {
                itemView.findViewById<RatioImageView>(R.id.imv).visibility = View.VISIBLE
                Glide.with(itemView)
                    .load(pic)
                    .apply(sOpts)
                    .into(itemView.findViewById<RatioImageView>(R.id.imv))
            } else {
                itemView.findViewById<RatioImageView>(R.id.imv).visibility = View.GONE
            }

            // Set after the views are updated so the click handler uses the same URL the thumbnail
            // shows.
            mUrl = pic
        }
    }

}
