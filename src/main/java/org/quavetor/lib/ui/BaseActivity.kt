/*
 * Base activity that builds each screen in a fixed order in onCreate: orientation, content view,
 * ButterKnife binding, EventBus registration, toolbar styling, then the subclass's initViews hook.
 * The layout comes from the constructor argument or from layoutId. The title helpers work on the
 * toolbar, toolbarTitle and iv_title ids in that layout. The EventBus registration made in
 * onCreate is released in onDestroy.
 */
package org.quavetor.lib.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.example.componentslib.R
import com.noober.background.BackgroundLibrary
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.pelnelix.ventures.base.TMActivity
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.tools.TMStatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.quavetor.lib.utils.ScreenUtil
import org.quavetor.lib.utils.SoftInputUtil

open class BaseActivity(@LayoutRes private val contentLayoutId: Int = 0) : TMActivity() {

    protected lateinit var mEventBus: EventBus
    private var typeface: Typeface? = null

    var loadingDialog = LoadingDialogFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        BackgroundLibrary.inject(this)
        super.onCreate(savedInstanceState)
        requestedOrientation = orientation
        // 沉浸式
        if (isImmersionBarEnabled()) {
            initImmersionBar()
        }
        // This must come before ButterKnife.bind and initActionBar, which look up views in this
        // layout, and initViews runs last so it can use bound views and a styled toolbar.
        setContentView()
        ButterKnife.bind(this)
        mEventBus = EventBus.getDefault().also {
            it.register(this)
        }
        // 初始化actionbar
        initActionBar()

        initViews()

    }

    open val orientation: Int
        get() = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // The constructor's layout takes precedence over getLayoutId()
    private fun setContentView() {
        // If both ids are 0, no content view is set and every toolbar lookup in initActionBar
        // returns null.
        if (contentLayoutId != 0) {
            setContentView(contentLayoutId)
        } else if (layoutId != 0) {
            setContentView(layoutId)
        }
    }

    open val layoutId: Int
        @LayoutRes
        get() = 0

    open fun initViews() {

    }

    //初始化沉浸栏
    open fun isImmersionBarEnabled(): Boolean = true

    private fun initImmersionBar() {

    }

    @SuppressLint("NewApi")
    private fun initActionBar() {

        //设置标题
        findViewById<TextView>(R.id.toolbarTitle)?.text = title

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            //设置显示
            if (supportActionBar != null) {
                // setDisplayOptions replaces all flags and leaves out DISPLAY_SHOW_TITLE, so the
                // built-in title is hidden and the toolbarTitle view shows the title instead;
                // HOME_AS_UP shows the back arrow.
                supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP)
            }
        }

        TMStatusBarUtil.translucentStatusBar(this, true)
        // The toolbar is padded and made taller by the status bar height so its content sits below
        // the translucent status bar; a 72 px status bar with 48 dp converting to 144 px gives a
        // 216 px toolbar with 72 px top padding.
        val statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this)
        toolbar?.setPadding(0, statusBarHeight, 0, 0)
        toolbar?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(48f) + statusBarHeight)

        // A stored title bar bitmap takes priority; otherwise the stored theme color string is
        // parsed, and any exception, such as for a string that is not a color, falls back to
        // colorPrimary.
        val bitmap = TMSharedPUtil.getTMTitleBarColor(this)
        if (bitmap != null) {
            toolbar?.background = BitmapDrawable(resources, bitmap)
        }else{
            val color: Int = try {
                Color.parseColor(TMSharedPUtil.getTMThemeColor(this))
            } catch (e: Exception) {
                ContextCompat.getColor(this, com.example.componentslib.R.color.colorPrimary)
            }

            toolbar?.setBackgroundColor(color)
        }
    }


    protected fun setBackDisabled() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
    }

    /**
     * Both overloads also write toolbarTitle, because the action bar's own title is hidden by the
     * display options.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<TextView>(R.id.toolbarTitle)
            ?.text = title
    }

    override fun setTitle(@StringRes titleId: Int) {
        super.setTitle(titleId)
        findViewById<TextView>(R.id.toolbarTitle)
            ?.setText(titleId)
    }

    fun setTitleImage(idDrawable: Int) {
        findViewById<TextView>(R.id.toolbarTitle)?.let {
            it.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_title)?.let {
            it.setImageResource(idDrawable)
        }
        findViewById<ImageView>(R.id.iv_title)?.let {
            it.visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onEvent(event: String) {

    }

    //后退
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed, so any back handling a subclass adds also
        // covers the toolbar arrow.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun finish() {
        SoftInputUtil.hideSoftInput(this)//关闭输入软键盘
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mEventBus.unregister(this)
    }
}
