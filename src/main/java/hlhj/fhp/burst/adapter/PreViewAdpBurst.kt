package hlhj.fhp.burst.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import hlhj.fhp.burst.GlideUtil

/**
 * The preview's pages, one picture each (links without "http" are on the server); a tap on a
 * picture closes the preview.
 */
class PreViewAdpBurst(private val datas: ArrayList<String>, private val context: Context, private val activity: Activity) : PagerAdapter() {

    override fun getCount(): Int = datas.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val img = ImageView(context)
        img.scaleType = ImageView.ScaleType.FIT_CENTER
        GlideUtil.loadImg(context, datas[position].replace("\\", "/"), img)
        img.setOnClickListener { activity.finish() }
        container.addView(img)
        return img
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
