/*
 * Reads theme colors from TMSharedPUtil on create and restyles the shared title bar, title text
 * and back icon when the theme is applied. themeColor and nightThemeColor hold parsed color ints
 * for subclasses, and the title-bar restyle falls back to themeColor when no stored title-bar
 * value exists.
 */
package hlhj.fhp.burst.base

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnelix.ventures.base.TMActivity
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.tools.TMStatusBarUtil
import hlhj.fhp.burst.R
import hlhj.fhp.burst.StatusBarUtil

abstract class BaseAty:TMActivity() {
 protected var themeColor:Int=0
 /**
  * Stays 0 when no night theme color string is stored.
  */
 protected var nightThemeColor:Int=0


 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  themeColor=Color.parseColor(TMSharedPUtil.getTMThemeColor(this))
  val nightThemeStr = TMSharedPUtil.getTMNightThemeColor(this)
  if(!TextUtils.isEmpty(nightThemeStr)){
   nightThemeColor=Color.parseColor(nightThemeStr)
  }
 }
 private fun process() {
  if (Build.VERSION.SDK_INT >= 23) {
   val mChildView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
   if (null != mChildView) {
    mChildView.setFitsSystemWindows(true)
   }
  }
  // Black status bar text gets a white status bar
  if ("#000000" == TMSharedPUtil.getTMStatusBarTextColor(this)) {
   TMStatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"))
  }
 }
 override fun initTheme() {
  // The status bar is made translucent before the parent theme setup runs.
  StatusBarUtil.translucentStatusBar(this, true)
  super.initTheme()
  try {
   val baseHeaderRL = findViewById<LinearLayout?>(R.id.base_status_rl)
   // Only layouts that include base_status_rl get a header background; a stored title-bar value is
   // wrapped as a BitmapDrawable, otherwise themeColor fills it.
   if (baseHeaderRL != null) {
    if (null != TMSharedPUtil.getTMTitleBarColor(this)) {
     val bitmapDrawable: BitmapDrawable =
      BitmapDrawable(resources, TMSharedPUtil.getTMTitleBarColor(this))
     baseHeaderRL.background = bitmapDrawable
    } else {
     baseHeaderRL.setBackgroundColor(themeColor)
    }
   }
   val tvTitle = findViewById<TextView>(R.id.title_tv)
   tvTitle?.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)))
   val ivBack = findViewById<ImageView>(R.id.common_back_iv)
   ivBack?.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(this)))
  } catch (e: Exception) {
   e.printStackTrace()
  }
 }
}
