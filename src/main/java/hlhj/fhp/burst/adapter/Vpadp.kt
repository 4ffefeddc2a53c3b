/*
 * Feeds a ViewPager that appears endless: the count is Integer.MAX_VALUE and each page position
 * wraps onto the banner list by modulo, inflating a fresh image page per position and removing it
 * again when the pager destroys it.
 */
package hlhj.fhp.burst.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import hlhj.fhp.burst.Contents
import hlhj.fhp.burst.GlideUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.bean.BurstListBean

class Vpadp(private val context:Context,private val datas:ArrayList<BurstListBean.DataBean.BannerBean>):PagerAdapter() {


    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`

    }

    override fun getCount(): Int {
        return Integer.MAX_VALUE
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view= LayoutInflater.from(context).inflate(R.layout.pager_item2,null)
        val img=view.findViewById<ImageView>(R.id.img)
        try {
            // Position 7 with 3 banners shows banner 1; with an empty list the modulo throws, the
            // catch logs it and the page is returned without being added to the container.
            Glide.with(context).load(Contents.PUBLICK_URL+datas.get(position%datas.size).banner_img).apply(GlideUtil.loadImageOption()).into(img)
            container.addView(view)
        }catch (e:Exception){
            e.printStackTrace()
            Log.e("okgo","报错了"+e.toString())
            Log.e("okgo",  "什么是空img空？"+(img==null))
        }

        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }



}
