/*
 * Binds image URLs into a three-column grid: each image loads through GlideUtil with backslashes
 * turned into forward slashes, and each cell gets margins by its column.
 */
package hlhj.fhp.burst.adapter

import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.R

class NineGridAdp(private val dats:ArrayList<String>): BaseQuickAdapter<String,BaseViewHolder>(R.layout.nine_item_burst,dats) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        GlideUtil.loadImg(mContext,item?.replace("\\","/"),helper?.getView<ImageView>(R.id.itemImg))
        val view = helper?.itemView as (RelativeLayout)
        val layoutParams = view.layoutParams as (GridLayoutManager.LayoutParams)
        // Three columns: outer cells get no outer margin
        when((helper?.adapterPosition)!!%3){
            0->layoutParams.setMargins(0,0,5,10)
            1->layoutParams.setMargins(5,0,5,10)
            2->layoutParams.setMargins(5,0,0,10)
        }

        view.layoutParams=layoutParams
    }
}
