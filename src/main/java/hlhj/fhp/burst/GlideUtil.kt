/*
 * Builds the Glide request options and loads images into views, turning relative paths into full
 * URLs by prefixing PUBLICK_URL.
 */
package hlhj.fhp.burst

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object GlideUtil {

    /**
     * The avatar drawable is shown both while loading and when loading fails.
     */
    fun loadHeadOption():RequestOptions{
       return RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_bl_touxiang).placeholder(R.drawable.ic_bl_touxiang).priority(Priority.IMMEDIATE)
    }

    fun loadImageOption():RequestOptions{
        return RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE)
    }

    fun loadImg(context: Context,url:String?,img:ImageView?){
        // A null url does nothing, but a non-null url with a null img throws on img!!.
        if(url!=null){
            // The check only looks for "http", unlike BurstUtil.getUrl. For example, "/a.jpg"
            // becomes PUBLICK_URL + "/a.jpg".
            if(url.contains("http")){
                Glide.with(context).load(url).apply(loadImageOption()).into(img!!)
            }else{
                Glide.with(context).load(Contents.PUBLICK_URL+url).apply(loadImageOption()).into(img!!)
            }

        }
    }
}
