/*
 * Provides static entry points for the burst feature: each go* method starts one screen with a
 * plain explicit Intent on the caller's context. setBase replaces the shared base URL in Contents,
 * which getUrl and GlideUtil read on every call. getCity sends a location request built from the
 * coordinates stored in Contents.
 */
package hlhj.fhp.burst

import android.content.Context
import android.content.Intent

import com.lzy.okgo.OkGo

import hlhj.fhp.burst.activitys.BurstAty
import hlhj.fhp.burst.activitys.CameraAty
import hlhj.fhp.burst.activitys.ToBurstAty
import hlhj.fhp.burst.fragment.BurstFgm

object BurstUtil {
    fun goHome(context: Context){
        val intent=Intent(context,BurstAty::class.java)
        context.startActivity(intent)
    }



    fun goCamera(context:Context){
        val intent=Intent(context,CameraAty::class.java)
        context.startActivity(intent)
    }

    fun goPub(context:Context){
        val intent=Intent(context,ToBurstAty::class.java)
        context.startActivity(intent)
    }

    /**
     * Later getUrl calls and image loads use the new value, but URLs already built keep the old
     * one.
     */
    fun setBase(baseUrl:String){
        Contents.PUBLICK_URL=baseUrl
    }

    fun getHomeFgm(context: Context):BurstFgm{
        return BurstFgm()
    }

    fun getCity(){
        // Lat and Long must be set in Contents first, because a null coordinate is written as
        // "null" in the location parameter, giving "null,null". The response goes to CityCallback.
        OkGo.get<String>(Contents.loctionUrl).params("output", "json").params("location", Contents.Lat.toString() + "," + Contents.Long).params("ak", "YOUR_BAIDU_MAP_AK").execute(CityCallback())
    }

    /**
     * Only values without "http:" or "https:" are prefixed. For example, "/a.jpg" becomes PUBLICK_URL +
     * "/a.jpg".
     */
    fun getUrl(baseUrl:String):String{
      // This is a substring test, not a prefix test, so any value containing "http:" anywhere is
      // returned unchanged.
      return if(!baseUrl.contains("http:")&&!baseUrl.contains("https:")){
            Contents.PUBLICK_URL+baseUrl
        }else{
            baseUrl
        }
    }
}
