/*
 * Lets the user pick a place and hands it back to the calling activity as a Parcelable "poi" extra
 * with RESULT_OK before finishing it. The current location comes from SyncLocationManager's cached
 * fix, or from a one-shot request when none is cached. Each edit of the search field calls
 * doSearch, which debounces through lastSearchTime and pendingSearch and then runs an asynchronous
 * AMap PoiSearch scoped by the location's city code. convertPoi maps the results into Poi rows,
 * and a tap on a row, the location row or the no-show row ends the screen.
 */
package org.quavetor.app.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseViewHolder

import org.quavetor.app.R
import org.quavetor.app.model.Poi
import org.quavetor.app.util.SyncLocationManager
import org.quavetor.lib.ui.BaseListFragment
import org.quavetor.lib.utils.extends_.loge
import org.jetbrains.anko.sdk25.coroutines.onClick

class SearchPoiFragment : BaseListFragment<Poi>() {

    /**
     * Null until a fix is known; it feeds the header text, the location pick and the search city
     * code.
     */
    private var location: AMapLocation? = null
    private var topView: View? = null
    /**
     * Set when a query is sent; starting at 0 lets the first search go out at once.
     */
    private var lastSearchTime = 0L
    // Searches the key typed last, once the 300 ms after the previous search are over.
    private val pendingSearch = Runnable { if (view != null) doSearch() }


    override fun getItemParams(): ItemParams {
        return BaseListFragment.ItemParams(R.layout.item_search_poi)
    }

    /**
     * Shows the location row either right away from the cached fix or later from the one-shot
     * request's callback.
     */
    override fun initViews() {
        super.initViews()
        setTitle("获取地点")
        setEmpty(true)
        pagerManger.showContent()
        location = SyncLocationManager.getInstance().lastLocation
        if (location == null) {
            SyncLocationManager.getInstance().requestOnceLocation(object : SyncLocationManager.OnceLocationListener() {
                override fun onSuccess(location: AMapLocation) {
                    this@SearchPoiFragment.location = location
                    // The screen may have been left before the fix arrived.
                    if (view == null) return
                    view!!.findViewById<View>(R.id.tv_location).visibility = View.VISIBLE
                    view!!.findViewById<View>(R.id.v_location).visibility = View.VISIBLE
                    (view!!.findViewById(R.id.tv_location) as TextView).text = "当前位置：" + location.poiName
                }

                override fun onFail(errorCode: Int) {

                }
            })
        } else {
            // With a cached fix this branch runs synchronously, so it relies on the fragment's
            // view already existing when initViews is called.
            view!!.findViewById<View>(R.id.tv_location).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.v_location).visibility = View.VISIBLE
            (view!!.findViewById(R.id.tv_location) as TextView).text = "当前位置：" + location!!.poiName
        }
    }

    /**
     * Inflates a fresh header with no parent on each call and keeps it in topView, replacing any
     * earlier one.
     */
    override fun getTopView(): View? {
        topView = layoutInflater.inflate(R.layout.header_search_poi, null)
        (topView!!.findViewById(R.id.et_search) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Fires on every edit, deletions included, so clearing the field reaches doSearch's
            // empty-key branch and empties the list.
            override fun afterTextChanged(editable: Editable?) {
                doSearch()
            }
        })
        (topView!!.findViewById(R.id.tv_no_show) as View).onClick {
            // Returns RESULT_OK with no "poi" extra, so the caller gets a result that carries no
            // place.
            val intent = Intent()
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
        (topView!!.findViewById(R.id.tv_location) as View).onClick {
            val intent = Intent()
            // Without a fix the intent stays empty, like the no-show row; with one, the Poi
            // carries only the location's name as address.
            if (location != null) {
                val poi = Poi()
                poi.address = location!!.poiName
                intent.putExtra("poi", poi as Parcelable)
            }
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
        return topView
    }

    /**
     * Binds the title and snippet fields, and each row's click returns that row's own Poi.
     */
    override fun onViewBind(helper: BaseViewHolder, item: Poi) {
        val view = helper.itemView
        (view.findViewById(R.id.tv_address) as TextView).text = item.address
        (view.findViewById(R.id.tv_address_extra) as TextView).text = item.addressExtra
        view.onClick {
            val intent = Intent()
            intent.putExtra("poi", item as Parcelable)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        }
    }

    private fun setEmpty(empty: Boolean) {


    }

    /**
     * Debounce trace: a search sent at t=1000 sets lastSearchTime to 1000. An edit at 1100 (100 <
     * 300) schedules pendingSearch for 1400, and an edit at 1250 cancels it and reschedules for
     * 1550. At 1550 the gap is 550, so the query goes out with the text current at that moment.
     */
    private fun doSearch() {
        (view!!.findViewById(R.id.pb_loading) as ProgressBar).visibility = View.VISIBLE
        val key = (view!!.findViewById(R.id.et_search) as EditText).text.toString().trim()
        if (TextUtils.isEmpty(key)) {
            (view!!.findViewById(R.id.pb_loading) as ProgressBar).visibility = View.INVISIBLE
            clearData()
            return
        }
        // Searches fired within 300 ms of the previous one wait, and only the last is made
        if (System.currentTimeMillis() - lastSearchTime < 300) {
            view!!.removeCallbacks(pendingSearch)
            view!!.postDelayed(pendingSearch, 300)
            return
        }
        // With no known fix an empty city code is passed to the query.
        var cityCode = ""
        if (location != null) cityCode = location!!.cityCode
        loge("key: $key, cityCode：$cityCode")
        val poiSearchQuery = PoiSearch.Query(key, "", cityCode)
        val poiSearch = PoiSearch(activity, poiSearchQuery)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {

            override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
                // The asynchronous callback can arrive after the view is destroyed, and the guard
                // keeps view!! below from failing.
                if (view == null) return
                (view!!.findViewById(R.id.pb_loading) as ProgressBar).visibility = View.INVISIBLE
                // Each result replaces the whole list rather than appending to it; a failed search
                // may bring no result or no pois, and then the list is emptied.
                resetData(convertPoi(poiResult?.pois ?: emptyList()))
                setEmpty(poiResult?.pois == null || poiResult.pois!!.size <= 0)
            }

            override fun onPoiItemSearched(poiItem: PoiItem, resultCode: Int) {

            }
        })
        poiSearch.searchPOIAsyn()
        // Stamped after dispatch, so the 300 ms window counts from when a request starts, not from
        // when its response comes back.
        lastSearchTime = System.currentTimeMillis()
    }

    /**
     * Keeps the order of the search results and maps title to address, snippet to addressExtra and
     * adName to district; an empty input gives an empty list.
     */
    private fun convertPoi(items: List<PoiItem>): List<Poi> {
        val poiList = ArrayList<Poi>()
        for (poiItem in items) {
            val poi = Poi()
            poi.province = poiItem.provinceName
            poi.city = poiItem.cityName
            poi.district = poiItem.adName
            poi.latitude = poiItem.latLonPoint.latitude
            poi.longitude = poiItem.latLonPoint.longitude
            poi.address = poiItem.title
            poi.addressExtra = poiItem.snippet
            poiList.add(poi)
        }
        return poiList
    }
}
