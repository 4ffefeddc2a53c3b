/*
 * Binds a text-and-image post: text entries are joined into a title, image URLs fill a nested
 * grid, and tapping a grid image opens the Transferee viewer at that position. Subclasses supply
 * the grid's layout manager and spacing. All holders of one binder share mRecycledViewPool, so
 * image item views can be reused across the nested grids of different rows.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.ImgAdapter2
import com.ixnevex.fc.android.elive.pojo.TxtImgLive
import com.ixnevex.fc.android.elive.transferee.loader.GlideImageLoader
import com.ixnevex.fc.android.elive.transferee.transfer.TransferConfig
import com.ixnevex.fc.android.elive.transferee.transfer.Transferee
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.elive_binder_img_txt_multiple.*
import me.drakeet.multitype.ItemViewBinder
import me.bravanex.android.rvhelper.adapter.OnItemClickListener

abstract class MultipleImgTxtBinder(val transfer: Transferee) : ItemViewBinder<TxtImgLive, MultipleImgTxtBinder.ViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.elive_binder_img_txt_multiple, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TxtImgLive) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        /**
         * The first access happens in init, so each holder creates exactly one adapter and keeps
         * it for its lifetime.
         */
        val mAdapter: ImgAdapter2 by lazy {
            ImgAdapter2()
        }

        init {
            // mAdapter.mDatas is read at click time, so the viewer gets the current item's URLs.
            // bindRecyclerView ties it to this grid's views with id imv_iv.
            mAdapter.setOnItemClickListener(object : OnItemClickListener<String> {
                override fun onItemClick(position: Int, item: String, view: View) {
                    transfer.apply(TransferConfig.build()
                            .setImageLoader(GlideImageLoader.with(view.context))
                            .setSourceUrlList(mAdapter.mDatas)
                            .setNowThumbnailIndex(position)
                            .bindRecyclerView(recycler_view, R.id.imv_iv))
                            .show()
                }
            })
            // Layout manager, spacing and pool are set once per holder here, so bind only needs to
            // swap the data.
            recycler_view.layoutManager = createGridLayoutManager(itemView.context)
            recycler_view.addItemDecoration(createGridSpace())
            recycler_view.setRecycledViewPool(mRecycledViewPool)
            recycler_view.adapter = mAdapter
        }

        override val containerView: View?
            get() = itemView

        fun bind(item: TxtImgLive) {
            // Example: type 1 with ["a","","b"] and type 2 with [u1] give the title "a\nb\n" and
            // urls [u1]. Empty strings are skipped and the trailing newline is kept. Other types
            // are ignored.
            val sb = StringBuilder()
            val urls = ArrayList<String>()
            item.contentList?.forEach { content ->
                // type 1 is text, types 2 and 4 carry image urls
                when (content.type) {
                    1 -> {
                        content.contentList?.forEach { s ->
                            if (!TextUtils.isEmpty(s)) {
                                sb.append(s)
                                sb.append("\n")
                            }
                        }
                    }
                    2, 4 -> {
                        content.contentList?.forEach { url ->
                            urls.add(url)
                        }
                    }
                }
            }
            // With no non-empty text, the title is hidden so it takes no space. The else branch
            // makes it visible again for a later item that has text.
            if (TextUtils.isEmpty(sb.toString())) {
                tv_title.visibility = View.GONE
            } else {
                tv_title.visibility = View.VISIBLE
                tv_title.text = sb.toString()
            }

            tv_name.text = item.userName
            tv_time.text = item.createTime
            // urls is a new list on each bind and is empty when the item has no type 2 or 4
            // entries.
            mAdapter.updateIfNecessary(urls)
        }

    }


    /**
     * The pool belongs to the binder instance and is initialized with it, before any holder's init
     * reads it.
     */
    private val mRecycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * Both abstract factories are called from each ViewHolder's init, once per created holder.
     */
    abstract fun createGridLayoutManager(context: Context): GridLayoutManager

    abstract fun createGridSpace(): RecyclerView.ItemDecoration

}
