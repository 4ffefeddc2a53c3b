/*
 * Shows a paged list of disclose posts, split into tabs by special column, under a header with the
 * user's latest post and one hot post. initViews wires the views and then loads data in one of two
 * modes. With no specID it fetches the column list first, and each column result then triggers the
 * newest and hot requests for the selected tab. With a specID it loads that one column directly
 * and hides the tabs. The paging state (mPageIndex), specialColumns, the selected index and id,
 * headerView and hotAdapter are shared by the loaders, the refresh listener and the EventBus
 * handlers, which keep both lists in step with like, dislike, delete and collect changes made
 * elsewhere.
 */
package org.quavetor.app.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import com.pelnelix.ventures.devkit.TmDevkit

import de.hdodenhof.circleimageview.CircleImageView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.quavetor.app.R
import org.quavetor.app.context.AppCache
import org.quavetor.app.context.DiscloseApplication
import org.quavetor.app.context.UserManager
import org.quavetor.app.event.CollectStatusChangedEvent
import org.quavetor.app.event.DeleteDiscloseSuccessEvent
import org.quavetor.app.event.DislikedEvent
import org.quavetor.app.event.LikedEvent
import org.quavetor.app.model.ConfigResult
import org.quavetor.app.model.Disclose
import org.quavetor.app.model.SpecialColumn
import org.quavetor.app.network.CommApi
import org.quavetor.app.util.SyncLocationManager
import org.quavetor.app.util.ViewBinder
import com.pelbelio.news.mobile.live_xm.view.NoSpaceTextView
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.ui.SingleFmActivity
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.isNotEmpty
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The list rows are R.layout.item_disclose, and headerView is added above them through
 * getTopScrollView, so positions in mAdapter are shifted by one relative to mData.
 */
class DiscloseHomeFragment : BaseListFragment<Disclose>() {
    /**
     * Index into specialColumns of the selected tab. Load-more pages through this column, and
     * getDiscloseColumn recomputes it from currentSpecialColumnId after each column fetch.
     */
    var currentSpecialColumnIndex: Int = 0
    override fun getItemParams(): ItemParams {
        return ItemParams(R.layout.item_disclose)
    }

    override fun getLayoutId(): Int = R.layout.layout_home_list

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both init calls run before super.onCreate, so they are done before the base class's
        // creation code. activity!! throws if the fragment is not attached yet.
        TmDevkit.init(activity!!)

        DiscloseApplication.init(activity!!.application)
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()

        setTitle("关键词搜索")

        CommUtils.setTitleTextColor(
                view!!.findViewById(R.id.toolbarTitle),
                TMSharedPUtil.getTMThemeColor(context))

        //设置背景色
        val color =Color.parseColor(TMSharedPUtil.getTMThemeColor(context))

        // The publish button's background must be a GradientDrawable or this cast throws. The
        // color comes from Color.parseColor, which throws on a theme color string it cannot parse.
        val drawable = view!!.findViewById<ImageView>(R.id.ivPublishDisclose).background as GradientDrawable
        drawable.setColor(color)
        view!!.findViewById<ImageView>(R.id.ivPublishDisclose).background = drawable

        // A non-empty "title" argument replaces the default search title. An empty or missing one
        // leaves it unchanged.
        val args = arguments
        args?.apply {
            if (containsKey("title")) {
                val title = args.getString("title")
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title)
                }
            }
        }

        pagerManger.showContent()

        // A "json_parameter" argument carrying a specID switches the fragment to single-column
        // mode. For example {"specID":"12"} sets specID to "12". Without the key, specID stays
        // null and columns are fetched.
        if (arguments != null) {
            val parameterStr = arguments!!.getString("json_parameter")
            if (!parameterStr.isNullOrEmpty()) {
                val parameter = Gson().fromJson(parameterStr, JsonObject::class.java)
                if (parameter.has("specID")) {
                    specID = parameter["specID"].asString
                }
            }
        }


        //设置图片的颜色
        var drawable1: Drawable = view!!.findViewById<ImageView>(R.id.ivHomeNotification).drawable
        // The notification and logo icons use the changeDrawableColor overload that takes the
        // activity. The search icon in between is tinted with the theme color string.
        activity?.let { CommUtils.changeDrawableColor(drawable1, it) }

        drawable1 = view!!.findViewById<ImageView>(R.id.ivHomeSearch).drawable
        activity?.let {
            val tmThemeColor = TMSharedPUtil.getTMThemeColor(context)
            CommUtils.changeDrawableColor(drawable1, tmThemeColor)
        }

        drawable1 = view!!.findViewById<ImageView>(R.id.ivHomeDiscloseLogo).drawable
        activity?.let { CommUtils.changeDrawableColor(drawable1, it) }

        view!!.findViewById<ImageView>(R.id.ivPublishDisclose).onClick(PublishDiscloseClickHandler(this))

        view!!.findViewById<ImageView>(R.id.image_create).onClick(CreateClickHandler(this))

        view!!.findViewById<LinearLayout>(R.id.llSearchDisclose).onClick {
            SingleFmActivity.start(activity!!, SearchDiscloseFragment::class.java)
        }


        view!!.findViewById<ImageView>(R.id.ivHomeNotification).setOnClickListener(NotificationClickListener(this))

        // Asks for one location update and passes a null callback, so the result is not used here.
        SyncLocationManager.getInstance().requestOnceLocation(null)
        // headerView is lateinit and is assigned in getTopScrollView. That must have run before
        // this point or the access throws.
        headerView.apply {
            findViewById<TextView>(R.id.tv_my_disclose)
                    .onClick(MyDiscloseClickHandler(this@DiscloseHomeFragment))

            findViewById<NoSpaceTextView>(R.id.tv_hot)
                    .onClick(HotTitleClickHandler(this@DiscloseHomeFragment))

            // Nested scrolling is turned off so the hot list inside the header moves with the
            // outer list instead of scrolling on its own.
            findViewById<RecyclerView>(R.id.rv_hot)
                    .isNestedScrollingEnabled = false

            findViewById<RecyclerView>(R.id.rv_hot)
                    .layoutManager = LinearLayoutManager(activity)

            // hotAdapter is assigned only here. getHotDiscloses and every event handler use it, so
            // they depend on initViews having reached this line.
            findViewById<RecyclerView>(R.id.rv_hot)
                    .adapter = HotDiscloseAdapter(R.layout.item_disclose,this@DiscloseHomeFragment).apply {
                hotAdapter = this
            }

        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(true)

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // The page is advanced before the request, and getNewestDiscloses reads
                // mPageIndex. In column mode with no columns loaded yet, the increment is undone
                // and the spinner is closed so the page count does not drift.
                mPageIndex++
                if (specID.isNullOrEmpty()) {
                    // Before the column list arrives there is no tab to page through, so load-more
                    // just ends without a request.
                    if (specialColumns.isNotEmpty()) {
                        getNewestDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    } else {
                        mPageIndex--
                        refreshLayout.finishLoadMore()
                    }
                } else {

                    getNewestDiscloses(specID!!)

                }
            }
            // Refresh restarts at PAGE_START. In column mode it refetches the columns, which in
            // turn reloads newest and hot for the remembered column. In fixed mode it calls the
            // three loaders directly.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = CommConstants.PAGE_START
                if (specID.isNullOrEmpty()) {

                    getDiscloseColumn()
                } else {
                    getNewestDiscloses(specID!!)
                    getMyDiscloses()
                    getHotDiscloses(specID!!)

                }
            }
        })
        // Both branches wait for the AppCache config callback. They apply the publish-button
        // config first and only then start the first data requests.
        if (specID.isNullOrEmpty()) {
            view!!.findViewById<MagicIndicator>(R.id.magic_disclose).visibility = View.VISIBLE
            headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.VISIBLE
            AppCache.getConfig {
                setConfig(it)
                getDiscloseColumn()
            }

        } else {
            view!!.findViewById<MagicIndicator>(R.id.magic_disclose).visibility = View.GONE
            headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.GONE
            AppCache.getConfig {
                setConfig(it)
                getNewestDiscloses(specID!!)
                getMyDiscloses()
                getHotDiscloses(specID!!)

            }

        }


    }



    /**
     * Refreshes the header's latest-post text on every resume, so a login or new post made on
     * another screen shows up here.
     */
    override fun onResume() {
        super.onResume()
        getMyDiscloses()
    }

    private lateinit var headerView: View
    override fun getTopScrollView(): View? {
        // Inflated without a parent, then the header's three icons are tinted with the theme color
        // before the view is handed to the base list.
        headerView = layoutInflater.inflate(R.layout.header_disclose_home, null).apply {
            findViewById<TextView>(R.id.tv_my_disclose_tip).setTextColor(AppUtil.getThemeColor())
            var drawable: Drawable  //设置图片的颜色
            drawable = findViewById<ImageView>(R.id.iv_hot).drawable
            var tmThemeColor = TMSharedPUtil.getTMThemeColor(context)
            CommUtils.changeDrawableColor(drawable, tmThemeColor)

            drawable = findViewById<ImageView>(R.id.iv_new).drawable
            tmThemeColor = TMSharedPUtil.getTMThemeColor(context)
            CommUtils.changeDrawableColor(drawable, tmThemeColor)

            drawable = findViewById<ImageView>(R.id.iv_my_disclose_tip).drawable
            tmThemeColor = TMSharedPUtil.getTMThemeColor(context)
            CommUtils.changeDrawableColor(drawable, tmThemeColor)

        }

        return headerView
    }

    /**
     * Row binding is delegated to ViewBinder along with this fragment.
     */
    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
    }


    /**
     * Replaced only when a non-empty column list arrives. An empty or failed fetch keeps the
     * previous columns and tabs.
     */
    var specialColumns = ArrayList<SpecialColumn>()

    /**
     * Get the disclose column.
     */
    private fun getDiscloseColumn() {
        // Tab titles are built in the same order as specialColumns, so tab index N is column N.
        val titleDataList = arrayListOf<String>()
        val observable = CommApi.getSpecialColumns()
        val fragmentManager = childFragmentManager
        observable.request(fragmentManager, {
            if (it.isNotEmpty()) {
                specialColumns.clear()
                specialColumns.addAll(it!!)
                it.forEach {
                    titleDataList.add(it.short_title)
                }
                // Restores the previous selection by id. With column ids [3, 7, 9] and remembered
                // id 7, the index becomes 1. If 7 is no longer in the list, the index falls back
                // to 0. On the first fetch the id is -1 and the index keeps its current value.
                if (currentSpecialColumnId != -1) {
                    var isSpecialColumnDelete = true
                    for (index in 0 until specialColumns.size) {
                        val spec = specialColumns[index]
                        if (spec.id == currentSpecialColumnId) {
                            isSpecialColumnDelete = false
                            currentSpecialColumnIndex = index
                            break
                        }
                    }
                    if (isSpecialColumnDelete) {
                        currentSpecialColumnIndex = 0
                    }

                }
                if (specialColumns.size > 0) {
                    // Header info, tabs, remembered id, newest list, hot list and indicator
                    // position all follow the same currentSpecialColumnIndex.
                    showSpecialColumnInfo(specialColumns[currentSpecialColumnIndex])
                    initSpecialColumnTab(titleDataList)
                    // Stored so the next refresh can find the same column again even if the list
                    // order changed.
                    currentSpecialColumnId = specialColumns[currentSpecialColumnIndex].id
                    getNewestDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    getHotDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    // Moves the indicator to the restored tab, since a new navigator is created on
                    // each fetch.
                    view!!.findViewById<MagicIndicator>(R.id.magic_disclose)
                            .onPageSelected(currentSpecialColumnIndex)


                }
                // With a single column the tab bar is hidden, because there is nothing to switch
                // between.
                if (specialColumns.size == 1) {
                    view!!.findViewById<MagicIndicator>(R.id.magic_disclose).visibility = View.GONE
                } else {
                    view!!.findViewById<MagicIndicator>(R.id.magic_disclose).visibility = View.VISIBLE
                    headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.VISIBLE
                }

            } else {
                // An empty column list only closes the refresh spinner and shows a toast. The
                // existing tabs and list are left in place.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                ToastUtil.showToast("暂无分类")
            }
        }, {
            // On failure the spinner is closed and the error message is shown as a toast.
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            ToastUtil.showToast(it.message)
        })
    }

    @SuppressLint("SetTextI18n")
    fun showSpecialColumnInfo(specialColumn: SpecialColumn) {
        headerView.findViewById<CircleImageView>(R.id.ivSpecialColumnLogo).loadImage(
                activity!!,
                specialColumn.logo,
                R.drawable.img_default,
                true, 45)

        headerView.findViewById<TextView>(R.id.tvSpecialColumnName).text = specialColumn.title
        headerView.findViewById<TextView>(R.id.tvSpecialColumnIntro).text ="简介："+ specialColumn.intro
    }

    private fun initSpecialColumnTab(titleDataList: ArrayList<String>) {
        // Each call builds a fresh CommonNavigator and replaces the indicator's navigator.
        // TabNavigatorAdapter receives the fragment and the titles in specialColumns order.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = TabNavigatorAdapter(this, titleDataList, commonNavigator)
        val magicIndicator = view!!.findViewById<MagicIndicator>(R.id.magic_disclose)
        magicIndicator.navigator = commonNavigator

    }

    private fun getMyDiscloses() {
        // The my-posts row is always made visible. When logged out, its text is cleared and no
        // request is sent.
        headerView.findViewById<LinearLayout>(R.id.ll_my_discloses).visibility = View.VISIBLE
        if (UserManager.isLogined().not()) {

            headerView.findViewById<TextView>(R.id.tv_my_disclose).text = ""
            return
        }

        // Only the first returned post's burst_content is shown. No failure callback is passed
        // here.
        CommApi.getMyDiscloses().request({
            headerView.apply {
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_my_disclose).text = it!![0].burst_content
                } else {
                    findViewById<TextView>(R.id.tv_my_disclose).text = ""
                }
            }
        })
    }

    private lateinit var hotAdapter: BaseQuickAdapter<Disclose, BaseViewHolder>

    private fun getHotDiscloses(special_column_id: String) {
        // Only the first hot post is kept. For example, a result of five posts shows one. An empty
        // result clears the hot list.
        CommApi.getHotDiscloses(special_column_id).request({
            if (it.isNotEmpty()) {
                hotAdapter.replaceData(it!!.take(1))

            } else {
                hotAdapter.replaceData(ArrayList())
            }

        }, { ToastUtil.showToast(it.message) })
    }

     /**
      * Null or empty means column mode with tabs. Any other value pins every request to this one
      * column id.
      */
     var specID:String? =null
    /**
     * -1 means no column has been selected yet, so getDiscloseColumn keeps the current index
     * instead of searching for an id.
     */
    var currentSpecialColumnId: Int =-1
    private fun getNewestDiscloses(special_column_id: String) {
        CommApi.getNewestDiscloses(
                mPageIndex,
                special_column_id).request({
            // Both loading indicators are closed on success, because this one method serves both
            // refresh and load-more.
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            if (it.isNotEmpty()) {

                putData(it!!)
                // A page shorter than PAGE_SIZE is taken as the last page, which stops further
                // load-more.
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        ?.setNoMoreData(if (it.size < CommConstants.PAGE_SIZE) true else false)
            } else {

                // An empty first page clears the list, so a refresh of an emptied column shows
                // nothing. An empty later page keeps the rows already loaded.
                if (mPageIndex == CommConstants.PAGE_START) {
                    clearData()
                }
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
            }

        }, {
            // Undoes the increment made by onLoadMore so the same page is requested again next
            // time. It never drops below PAGE_START.
            if (mPageIndex > CommConstants.PAGE_START) {
                mPageIndex--
            }
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()

        })

    }


    /**
     * A null config leaves both publish buttons as the layout defines them. A non-empty
     * pushBtnIcon swaps in the remote icon, with zg_camera as placeholder and error image, and
     * hides the default button. Otherwise the default button is shown and the icon is hidden.
     */
    private fun setConfig(configResult: ConfigResult?) {
        if (configResult != null) {
            if (!TextUtils.isEmpty(configResult.pushBtnIcon)) {
                val opitons = RequestOptions.placeholderOf(R.drawable.zg_camera).error(R.drawable.zg_camera)
                activity?.apply {
                    Glide.with(this).applyDefaultRequestOptions(opitons).load(configResult.pushBtnIcon).into(view!!.findViewById<ImageView>(R.id.image_create))
                }
                view!!.findViewById<RelativeLayout>(R.id.relate_PublishDisclose).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.image_create).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.relate_PublishDisclose).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.image_create).visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        // Matches on news_id and updates only the first match in each list.
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }

        disclose?.apply {
            ViewBinder.letDiscloseLiked(this)
            // The +1 skips the header row that sits ahead of mData in mAdapter. The hot adapter
            // has no header, so its index is used as is.
            mAdapter.notifyItemChanged(mData.indexOf(this) + 1)
        }

        val d = hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }
        d?.apply {
            ViewBinder.letDiscloseLiked(this)
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(this))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }

        disclose?.apply {
            ViewBinder.letDiscloseDisliked(this)
            mAdapter.notifyItemChanged(mData.indexOf(this) + 1)
        }

        // The hot list is checked separately because the same post can appear in both lists.
        val d = hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }
        d?.apply {
            ViewBinder.letDiscloseDisliked(this)
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(this))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }

        disclose?.apply {
            // The index is read before removal, because indexOf returns -1 afterwards.
            val index = mData.indexOf(this)
            mData.remove(this)
            mAdapter.notifyItemRemoved(index + 1)
        }

        val d = hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }
        d?.apply {
            // Same pattern for the hot adapter, with no header offset.
            val index = hotAdapter.data.indexOf(this)
            hotAdapter.data.remove(this)
            hotAdapter.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        val disclose = mData.firstOrNull { it.news_id == event.disclose.news_id }

        disclose?.apply {
            // Copies only collectionStatus from the event's post onto the local one. All other
            // fields stay as loaded.
            collectionStatus = event.disclose.collectionStatus
            mAdapter.notifyItemChanged(mData.indexOf(this) + 1)
        }

        val d = hotAdapter.data.firstOrNull { it.news_id == event.disclose.news_id }
        d?.apply {
            collectionStatus = event.disclose.collectionStatus
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(this))
        }
    }
}
