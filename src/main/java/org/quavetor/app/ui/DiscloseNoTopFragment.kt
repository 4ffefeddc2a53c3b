/*
 * Shows a paged feed of Disclose posts under a header holding the user's latest post, one hot post
 * and the details of the selected special column. When the arguments' json_parameter JSON carries
 * a specID, the fragment stays on that one column and hides the tabs; otherwise it fetches the
 * column list, builds tabs from it and loads the selected column's feed. getTopScrollView must
 * inflate headerView before initViews uses it, and the config from AppCache is applied before any
 * list is requested. The refresh and load-more listener drives mPageIndex, and the EventBus
 * handlers keep both the main list and the hot list in step with like, dislike, delete and collect
 * changes.
 */
package org.quavetor.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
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
import org.quavetor.app.util.extend.checkLogin
import com.pelbelio.news.mobile.live_xm.view.NoSpaceTextView
import org.quavetor.app.widget.ScaleTransitionPagerTitleView
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.network.request
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.ui.SingleFmActivity
import org.quavetor.lib.utils.AppUtil
import org.quavetor.lib.utils.CommUtils
import org.quavetor.lib.utils.ToastUtil
import org.quavetor.lib.utils.extends_.loadImage
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Feed items live in the base class's mData and mAdapter, while the single hot item lives in
 * hotAdapter, which is why every event handler below updates both.
 */
class DiscloseNoTopFragment : BaseListFragment<Disclose>() {
    /**
     * Assigned in getTopScrollView; any use before that throws because it is lateinit.
     */
    private lateinit var headerView: View
    /**
     * Position of the selected column in specialColumns, only meaningful while that list is
     * non-empty.
     */
    var currentSpecialColumnIndex = 0
    private lateinit var hotAdapter: BaseQuickAdapter<Disclose, BaseViewHolder>
    /**
     * Column id parsed from the arguments; when set, the fragment stays on this one column and
     * never fetches the column list.
     */
    var specID: String? = null

    /**
     * Cleared and refilled in place on each successful column fetch, so its order matches the tab
     * titles built from it.
     */
    var specialColumns = arrayListOf<SpecialColumn>()

    /**
     * Id of the selected column, kept so the same column can be found again after the list is
     * reloaded; -1 means nothing has been selected yet.
     */
    var currentSpecialColumnId = -1

    override fun getLayoutId() = R.layout.disclose_notop_layout_home_list

    override fun getItemParams() = ItemParams(R.layout.item_disclose)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both initialisations run before super.onCreate, so they are in place before the base
        // fragment's own creation code runs; activity!! throws if the fragment is not attached.
        activity!!.let {
            TmDevkit.init(it)
            DiscloseApplication.init(it.application)
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        var themeColor = TMSharedPUtil.getTMThemeColor(context)
        // The button background must be a GradientDrawable: the as cast throws for any other type
        // or a missing view, and the fill is replaced with the stored theme color string parsed by
        // Color.parseColor.
        var colorDraw = getView()?.findViewById<ImageView>(R.id.ivPublishDisclose)?.background as GradientDrawable
        colorDraw.setColor(Color.parseColor(themeColor))
        getView()?.findViewById<ImageView>(R.id.ivPublishDisclose)!!.setBackground(colorDraw)

        pagerManger.showContent()

        // For example json_parameter {"specID":"12"} yields "12"; missing arguments, an empty
        // string or JSON without the key all give null, which selects column-tab mode.
        specID = if (arguments == null) {
            null
        } else {
            val params = arguments?.getString("json_parameter")
            if (params.isNullOrEmpty()) {
                null
            } else {
                Gson().fromJson(params, JsonObject::class.java).let {
                    if (it.has("specID")) {
                        it.get("specID").asString
                    } else {
                        null
                    }
                }
            }
        }

        // After the login check this opens CreateDiscloseActivity, passing specID only when one is
        // set.
        getView()?.findViewById<ImageView>(R.id.ivPublishDisclose)?.onClick {
            checkLogin(activity) {
                if (specID.isNullOrEmpty())
                    startActivity<CreateDiscloseActivity>()
                else
                    startActivity<CreateDiscloseActivity>(Pair("specID", specID))
            }
        }
        // Behaves the same as the button above; setConfig decides which of the two is visible.
        getView()?.findViewById<ImageView>(R.id.image_create)?.onClick {
            checkLogin(activity) {
                if (specID.isNullOrEmpty())
                    startActivity<CreateDiscloseActivity>()
                else
                    startActivity<CreateDiscloseActivity>(Pair("specID", specID))
            }
        }
        SyncLocationManager.getInstance().requestOnceLocation(null)
        // Uses headerView, so getTopScrollView must already have run.
        headerView.apply {
            findViewById<TextView>(R.id.tv_my_disclose).onClick {
                checkLogin(activity) {
                    SingleFmActivity.start(
                        activity!!,
                        MyDiscloseFragment::class.java
                    )
                }
            }
            // Opens the full hot list for specID or for the selected column; in tab mode with no
            // columns loaded the tap does nothing.
            findViewById<NoSpaceTextView>(R.id.tv_hot).onClick {
                if (specID.isNullOrEmpty()) {
                    if (specialColumns.isNotEmpty())
                        SingleFmActivity.start(
                            activity!!,
                            DiscloseListFragment::class.java,
                            DiscloseListFragment.getBundle(
                                DiscloseListFragment.TYPE_HOT,
                                specialColumns[currentSpecialColumnIndex].id.toString()
                            )
                        )
                } else
                    SingleFmActivity.start(
                        activity!!,
                        DiscloseListFragment::class.java,
                        DiscloseListFragment.getBundle(
                            DiscloseListFragment.TYPE_HOT,
                            specID!!
                        )
                    )
            }

            val rvHot = findViewById<RecyclerView>(R.id.rv_hot)
            // The hot list sits inside the scrolling header, so nested scrolling is turned off and
            // the outer list handles the scrolling.
            rvHot.isNestedScrollingEnabled = false
            rvHot.layoutManager = LinearLayoutManager(activity)
            // Rows are bound with the same ViewBinder call as the main list, so both lists render
            // a Disclose identically.
            hotAdapter = object : BaseQuickAdapter<Disclose, BaseViewHolder>(
                R.layout.item_disclose
            ) {
                override fun convert(helper: BaseViewHolder, item: Disclose) {
                    ViewBinder.bindDiscloseView(helper, item, this@DiscloseNoTopFragment)
                }
            }
            rvHot.adapter = hotAdapter
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(true)
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(true)

            // This listener is the single entry point for paging; onRefresh also runs when a tab
            // is tapped, because the tab click calls autoRefresh.
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number is advanced before the request; for example page 2 becomes
                    // 3, and getNewestDiscloses steps it back to 2 if the request fails.
                    mPageIndex++
                    if (specID.isNullOrEmpty()) {
                        if (specialColumns.isNotEmpty())
                            getNewestDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                        else {
                            // With no columns there is nothing to load, so the increment is undone
                            // and the load-more spinner is stopped at once.
                            mPageIndex--
                            refreshLayout.finishLoadMore()
                        }
                    } else
                        getNewestDiscloses(specID!!)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mPageIndex =
                        CommConstants.PAGE_START
                    if (specID.isNullOrEmpty()) {
                        // In tab mode the columns are fetched again, and getDiscloseColumn then
                        // loads the newest and hot lists for the restored selection; the user's
                        // own latest post is not reloaded on this path.
                        getDiscloseColumn()
                    } else {
                        // In single-column mode the feed, the user's latest post and the hot post
                        // are all requested directly.
                        getNewestDiscloses(specID!!)
                        getMyDiscloses()
                        getHotDiscloses(specID!!)
                    }

                }
            })
            // Tab mode shows the indicator and the column details; single-column mode hides them.
            if (specID.isNullOrEmpty()) {
                getView()?.findViewById<MagicIndicator>(R.id.magic_disclose)!!.visibility = View.VISIBLE
                headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.VISIBLE

                // The config is applied before the first load, so the choice of publish button is
                // made before any list arrives.
                AppCache.getConfig {
                    setConfig(it)
                    getDiscloseColumn()
                }
            } else {
                getView()?.findViewById<MagicIndicator>(R.id.magic_disclose)!!.visibility = View.GONE
                headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.GONE

                AppCache.getConfig {
                    setConfig(it)
                    getNewestDiscloses(specID!!)
                    getMyDiscloses()
                    getHotDiscloses(specID!!)
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps the user's latest post current after returning from
        // another screen.
        getMyDiscloses()
    }


    override fun getTopScrollView(): View? {
        // Inflated without a parent, so the root's XML layout parameters are not applied; this
        // view is what the base class receives as the top scroll view.
        headerView = layoutInflater.inflate(R.layout.header_disclose_home, null)
        // The tip text and the three header icons are tinted with the stored theme color; each !!
        // throws if the layout lacks that view.
        headerView?.findViewById<TextView>(R.id.tv_my_disclose_tip)!!.setTextColor(AppUtil.getThemeColor())
        val hotDrawable = (headerView?.findViewById<ImageView>(R.id.iv_hot)!!).drawable
        CommUtils.changeDrawableColor(hotDrawable, TMSharedPUtil.getTMThemeColor(headerView.context))
        val newDrawable = (headerView?.findViewById<ImageView>(R.id.iv_new)!!).drawable
        CommUtils.changeDrawableColor(newDrawable, TMSharedPUtil.getTMThemeColor(headerView.context))
        val tipDrawable = (headerView?.findViewById<ImageView>(R.id.iv_my_disclose_tip)!!).drawable
        CommUtils.changeDrawableColor(tipDrawable, TMSharedPUtil.getTMThemeColor(headerView.context))

        return headerView
    }


    override fun onViewBind(helper: BaseViewHolder, item: Disclose) {
        ViewBinder.bindDiscloseView(helper, item, this)
    }

    private fun getDiscloseColumn() {
        // 获取分类
        val params = arrayListOf<String>()
        // An empty result and an error both stop the refresh spinner and show a toast here,
        // because no feed request follows that would stop it.
        request(CommApi.getSpecialColumns(), childFragmentManager, { result ->
            if (!result.isNullOrEmpty()) {
                specialColumns.clear()
                specialColumns.addAll(result)
                val listIterator = specialColumns.listIterator() // 获取列表迭代器
                while (listIterator.hasNext()) {
                    val column = listIterator.next()
                    // Titles are collected in list order, so tab index i maps to
                    // specialColumns[i].
                    params.add(column.short_title)
                }
                // 恢复之前选中的分类, 已被删除时回到第一个
                if (currentSpecialColumnId != -1) {
                    var isSpecialColumnDelete = true
                    // Example: if id 7 was at index 2 and now sits at index 1, the index becomes
                    // 1; if id 7 is gone, it falls back to 0. While the id is -1 the index is left
                    // as it is.
                    for ((index, value) in specialColumns.withIndex()) {
                        if (value.id == currentSpecialColumnId) {
                            currentSpecialColumnIndex = index
                            isSpecialColumnDelete = false
                            break
                        }
                    }
                    if (isSpecialColumnDelete) {
                        currentSpecialColumnIndex = 0
                    }
                }
                if (specialColumns.size>0) {
                    //分类信息
                    showSpecialColumnInfo(specialColumns[currentSpecialColumnIndex])

                    initSpecialColumnTab(params)
                    // The id is written only after the index is settled, so the next reload
                    // restores this same column.
                    currentSpecialColumnId = specialColumns[currentSpecialColumnIndex].id
                    //获取吐槽列表
                    getNewestDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    getHotDiscloses(specialColumns[currentSpecialColumnIndex].id.toString())
                    // Makes the highlighted tab of the freshly built navigator match the restored
                    // index.
                    getView()?.findViewById<MagicIndicator>(R.id.magic_disclose)!!.onPageSelected(currentSpecialColumnIndex)
                }
                // With exactly one column the tabs and the column details are hidden, overriding
                // the visibility set in initViews.
                if (specialColumns.size == 1) {
                    getView()?.findViewById<MagicIndicator>(R.id.magic_disclose)!!.visibility = View.GONE
                    headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.GONE

                } else {
                    getView()?.findViewById<MagicIndicator>(R.id.magic_disclose)!!.visibility = View.VISIBLE
                    headerView.findViewById<LinearLayout>(R.id.llSpec).visibility = View.VISIBLE

                }

            } else {
                getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                ToastUtil.showToast("暂无分类")
            }
        }, {
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            ToastUtil.showToast(it.message)
        })
    }

    @SuppressLint("SetTextI18n")
    fun showSpecialColumnInfo(specialColumn: SpecialColumn) {
        headerView.findViewById<CircleImageView>(R.id.ivSpecialColumnLogo).loadImage(
            activity!!,
            specialColumn.logo,
            R.drawable.img_default,
            true,
            45
        )
        headerView.findViewById<TextView>(R.id.tvSpecialColumnName).text = specialColumn.title
        headerView.findViewById<TextView>(R.id.tvSpecialColumnIntro).text = "简介：" + specialColumn.intro
    }

    private fun initSpecialColumnTab(tittleDataList: ArrayList<String>) {
        // A new navigator is built on every column fetch, so the tab titles and click handlers
        // match the current list.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tittleDataList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                // Unselected titles use color_333033 and the selected one the stored theme color.
                colorTransitionPagerTitleView.setNormalColor(resources.getColor(R.color.color_333033))
                colorTransitionPagerTitleView.selectedColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context))
                colorTransitionPagerTitleView.textSize = 18f
                colorTransitionPagerTitleView.text = tittleDataList[index]
                // A tap records both index and id and updates the header at once; autoRefresh then
                // runs onRefresh, which refetches the columns and reloads the lists for this
                // column from PAGE_START.
                colorTransitionPagerTitleView.setOnClickListener {
                    currentSpecialColumnIndex = index
                    currentSpecialColumnId = specialColumns[index].id
                    //分类信息
                    showSpecialColumnInfo(specialColumns[index])
                    getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!.autoRefresh()
                    commonNavigator.onPageSelected(index)
                    commonNavigator.notifyDataSetChanged()
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                // Returning null means no indicator is drawn under the titles; only the title
                // views mark the selection.
                return null
            }
        }
        getView()?.findViewById<MagicIndicator>(R.id.magic_disclose)!!.navigator = commonNavigator
    }


    private fun getMyDiscloses() {
        // The section is always shown; a logged-out user sees empty text and no request is made.
        headerView.findViewById<LinearLayout>(R.id.ll_my_discloses)!!.visibility = View.VISIBLE
        if (!UserManager.isLogined()) {
            headerView.findViewById<TextView>(R.id.tv_my_disclose)?.text = ""
            return
        }
        request(CommApi.getMyDiscloses(), { data ->
            if (!data.isNullOrEmpty()) {
                // Only the burst_content of the first returned item is shown.
                headerView.findViewById<TextView>(R.id.tv_my_disclose)!!.text = data[0].burst_content
            } else {
                headerView.findViewById<TextView>(R.id.tv_my_disclose)?.text = ""
            }
        })
    }

    private fun getHotDiscloses(special_column_id: String) {
        request(CommApi.getHotDiscloses(special_column_id), {
            if (!it.isNullOrEmpty()) {
                // Only the first hot item is kept, so five results show one row; an empty result
                // clears the list so a previous column's hot post does not linger.
                hotAdapter.replaceData(it.take(1))
            } else {
                hotAdapter.replaceData(arrayListOf())
            }
        }, {
            ToastUtil.showToast(it.message)
        })
    }

    private fun getNewestDiscloses(special_column_id: String) {

        request(CommApi.getNewestDiscloses(mPageIndex, special_column_id), { data ->
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            if (!data.isNullOrEmpty()) {
                putData(data)
                // A short page ends paging: with a PAGE_SIZE of 20, a page of 12 items turns
                // load-more off.
                getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(data.size < CommConstants.PAGE_SIZE)
            } else {
                // An empty first page calls clearData. Any empty result turns load-more off.
                if (mPageIndex == CommConstants.PAGE_START) clearData()
                getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setNoMoreData(true)
            }
        }, {
            // The page index is rolled back so the next load-more asks for the same page again,
            // and it never drops below PAGE_START.
            if (mPageIndex > CommConstants.PAGE_START) mPageIndex--
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            getView()?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()

        })
    }

    private fun setConfig(configResult: ConfigResult?) {
        // A null config changes nothing, leaving the layout's own visibility in place.
        configResult?.let {
            // A non-empty pushBtnIcon replaces the default publish button with image_create
            // showing that icon, using zg_camera as placeholder and error image; otherwise the
            // default button is shown.
            if (!TextUtils.isEmpty(it.pushBtnIcon)) {
                val opitons = RequestOptions.placeholderOf(R.drawable.zg_camera)
                    .error(R.drawable.zg_camera)
                activity?.let { it1 ->
                    Glide.with(it1).applyDefaultRequestOptions(opitons).load(it.pushBtnIcon)
                        .into(getView()?.findViewById<ImageView>(R.id.image_create)!!)
                }

                getView()?.findViewById<RelativeLayout>(R.id.relate_PublishDisclose)!!.visibility = View.GONE
                getView()?.findViewById<ImageView>(R.id.image_create)!!.visibility = View.VISIBLE
            } else {
                getView()?.findViewById<RelativeLayout>(R.id.relate_PublishDisclose)!!.visibility = View.VISIBLE
                getView()?.findViewById<ImageView>(R.id.image_create)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Delivered on the main thread, so adapters are notified directly; main list rows are notified
     * one past the data index, a shift kept in all four handlers, while hot list rows use the
     * index unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun likedEvent(event: LikedEvent) {
        // Items are matched by news_id, so the item held here is updated even when the event
        // carries a different instance.
        mData.find { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseLiked(it)
            mAdapter.notifyItemChanged(mData.indexOf(it) + 1)
        }
        hotAdapter.data.find { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseLiked(it)
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dislikedEvent(event: DislikedEvent) {
        mData.find { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseDisliked(it)
            mAdapter.notifyItemChanged(mData.indexOf(it) + 1)
        }
        hotAdapter.data.find { it.news_id == event.disclose.news_id }?.let {
            ViewBinder.letDiscloseDisliked(it)
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(it))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteSuccessEvent(event: DeleteDiscloseSuccessEvent) {
        mData.find { it.news_id == event.disclose.news_id }?.let {
            // The index is read before removal, since indexOf returns -1 once the item is gone.
            val index = mData.indexOf(it)
            mData.remove(it)
            mAdapter.notifyItemRemoved(index + 1)
        }
        hotAdapter.data.find { it.news_id == event.disclose.news_id }?.let {
            val index = hotAdapter.data.indexOf(it)
            hotAdapter.data.remove(it)
            hotAdapter.notifyItemRemoved(index)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectStatusChangedEvent(event: CollectStatusChangedEvent) {
        mData.find { it.news_id == event.disclose.news_id }?.let {
            // Only collectionStatus is copied from the event's item; the other fields of the local
            // item are kept.
            it.collectionStatus = event.disclose.collectionStatus
            mAdapter.notifyItemChanged(mData.indexOf(it) + 1)
        }
        hotAdapter.data.find { it.news_id == event.disclose.news_id }?.let {
            it.collectionStatus = event.disclose.collectionStatus
            hotAdapter.notifyItemChanged(hotAdapter.data.indexOf(it))
        }
    }

}
