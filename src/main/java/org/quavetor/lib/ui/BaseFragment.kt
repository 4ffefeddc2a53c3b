/*
 * Base fragment that inflates getLayoutId() when it is non-zero, then in onViewCreated binds
 * ButterKnife, styles the toolbar and calls the subclass's initViews hook. The title helpers and
 * setBackDisabled look up the toolbar, toolbarTitle and iv_title ids in the fragment's view, so
 * they need that view to exist. EventBus registration follows the view: it is made in onCreate,
 * renewed in onCreateView if missing, and released in onDestroyView.
 */
package org.quavetor.lib.ui

import android.annotation.TargetApi
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.example.componentslib.R
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.tools.TMStatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.quavetor.lib.utils.ScreenUtil

open class BaseFragment : Fragment() {

    protected lateinit var mEventBus: EventBus

    var loadingDialog = LoadingDialogFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and again in onCreateView; unregistered in onDestroyView.
        mEventBus = EventBus.getDefault().also { it.register(this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the fragment returns from the back stack, onCreateView runs again without onCreate
        // after onDestroyView has unregistered it. The isRegistered check avoids a second
        // registration on the first pass, which EventBus rejects.
        if (!mEventBus.isRegistered(this)) mEventBus.register(this)
        return if (getLayoutId() != 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ButterKnife.bind(this, view)

        initActionBar()

        initViews()
    }

    @LayoutRes
    open fun getLayoutId(): Int = 0

    open fun initViews() {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun initActionBar() {
        // view!! requires the fragment to have produced a view, so a subclass with layout id 0 has
        // to supply one in onCreateView.
        val toolbar: Toolbar? = view!!.findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    // The click is reported to AutoTrackerAgent and then the host activity is
                    // finished, so the arrow closes the whole activity rather than popping this
                    // fragment.
                    AutoTrackerAgent.onViewClick(v)
                    activity?.finish()
                }
            })
        }


        TMStatusBarUtil.translucentStatusBar(activity, true)
        val statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(activity)
        // The toolbar is padded and made taller by the status bar height; a 72 px status bar with
        // 48 dp converting to 144 px gives a 216 px toolbar.
        toolbar?.setPadding(0, statusBarHeight, 0, 0)
        toolbar?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtil.dip2px(48f) + statusBarHeight
        )

        // A stored title bar bitmap takes priority; otherwise the stored theme color string is
        // parsed, and any exception falls back to colorPrimary, which uses activity!! and so needs
        // the fragment attached.
        val bitmap = TMSharedPUtil.getTMTitleBarColor(activity)
        if (bitmap != null) {
            toolbar?.background = BitmapDrawable(resources, bitmap)
        }else{
            val color: Int = try {
                Color.parseColor(TMSharedPUtil.getTMThemeColor(activity))
            } catch (e: Exception) {
                ContextCompat.getColor(activity!!, R.color.colorPrimary)
            }

            toolbar?.setBackgroundColor(color)
        }
    }


    protected fun setBackDisabled() {
        val toolbar: Toolbar? = view!!.findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbar.visibility = View.VISIBLE
            // The arrow is replaced by a transparent drawable and its listener is removed, so the
            // toolbar stays visible but the back control cannot be seen and does nothing.
            toolbar.setNavigationIcon(ColorDrawable(Color.TRANSPARENT))
            toolbar.setNavigationOnClickListener(null)
        }
    }

    protected fun setTitle(title: CharSequence?) {
        val toolbar: Toolbar? = view!!.findViewById(R.id.toolbar)
        if (toolbar != null) {
            // Each title change makes the toolbar visible, so a layout that starts with the
            // toolbar hidden shows it once a title is set.
            toolbar.visibility = View.VISIBLE
        }

        val tvTitle: TextView? = view!!.findViewById(R.id.toolbarTitle)
        if (tvTitle != null) {
            tvTitle.text = title
        }
    }

    protected fun setTitle(@StringRes titleId: Int) {
        val toolbar: Toolbar? = view!!.findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbar.visibility = View.VISIBLE
        }

        val tvTitle: TextView? = view!!.findViewById(R.id.toolbarTitle)
        if (tvTitle != null) {
            tvTitle.setText(titleId)
        }
    }

    protected fun setTitleImage(idDrawable: Int) {
        val toolbar: Toolbar? = view!!.findViewById(R.id.toolbar)
        if (toolbar != null) {
            toolbar.visibility = View.VISIBLE
        }

        val tvTitle: TextView? = view!!.findViewById(R.id.toolbarTitle)
        if (tvTitle != null) {
            tvTitle.visibility = View.GONE
        }

        val ivTitle: ImageView? = view!!.findViewById(R.id.iv_title)
        if (ivTitle != null) {
            ivTitle.setImageResource(idDrawable)
        }

        if (ivTitle != null) {
            ivTitle.visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onEvent(event: String) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        mEventBus.unregister(this)
    }
}
