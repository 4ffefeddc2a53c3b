/*
 * Shows the goods of one live room in a RecyclerView and closes itself when the area above the
 * list is tapped. newInstance stores the room id in the arguments. onViewCreated builds the
 * adapter and list, and only afterwards does onActivityCreated read the id and call getGoods, so
 * the adapter exists before data arrives. getGoods rebuilds the item list with section titles and
 * an optional pinned hot item, and switches the DelegateAdapter between loading, empty, error and
 * content states. Item clicks reach the hosting activity only when it implements
 * LiveRoomInterface.
 */
package com.ixnevex.fc.android.elive.ui

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.network.SaasApi
import com.ixnevex.fc.android.elive.pojo.LiveGoods
import com.ixnevex.fc.android.elive.pojo.LiveGoodsTitle
import com.ixnevex.fc.android.elive.view.NoNestedRecyclerView
import com.ixnevex.fc.android.elive.view.OutTouchView
import com.ixnevex.fc.android.elive.viewbinder.LiveGoodsBinder
import com.ixnevex.fc.android.elive.viewbinder.LiveGoodsTitleBinder
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.devkit.utils.SizeUtils
import me.bravanex.android.rvhelper.adapter.OnErrorClickListener
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter
import me.bravanex.android.rvhelper.decoration.SimpleDivider

//直播间商品******************************************************************************

class LiveGoodsFragment : BaseLiveFragment() {

    companion object {
        @JvmStatic
        fun newInstance(liveId: Long) = LiveGoodsFragment().apply {
            arguments = Bundle().apply {
                // Read back under the same key in onActivityCreated, where a missing argument
                // gives id 0.
                putLong("live_id", liveId)
            }
        }
    }

    private var mLiveId: Long = 0

    /**
     * DelegateAdapter wraps the MultiTypeAdapter that owns the Items; getGoods edits that list in
     * place and then notifies the wrapper.
     */
    private val mAdapter by lazy { DelegateAdapter(MultiTypeAdapter(Items())) }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.elive_fragment_live_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the placeholder above the list acts like Back, which closes the fragment.
        this.view!!.findViewById<OutTouchView>(R.id.top_placeholder)
                .setOnClickListener {
                    AutoTrackerAgent.onViewClick(it)
                    activity?.onBackPressed()
                }

        initRecyclerView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mLiveId = arguments?.getLong("live_id") ?: 0
        getGoods(mLiveId)
    }

    private fun initRecyclerView() {
        val marginH = SizeUtils.dp2px(context, 15f)

        // The loading state shows until getGoods answers, and tapping the error state retries with
        // the stored id.
        mAdapter.loading()
        mAdapter.onErrorClickListener = OnErrorClickListener {
            mAdapter.loading()
            getGoods(mLiveId)
        }

        // If the activity does not implement LiveRoomInterface, both callbacks only close the
        // fragment.
        mAdapter.adapter.register(LiveGoods::class.java, LiveGoodsBinder(
                addShopCarClick = {//add shop car or buy now
                    activity?.onBackPressed() //close fragment
                    (activity as? LiveRoomInterface)?.onBuyNow()
                },
                playClick = {//explain goods
                    if (!TextUtils.isEmpty(it)) {
                        (activity as? LiveRoomInterface)?.switchExplanation(it!!)
                    }

                    activity?.onBackPressed() //close fragment
                }))

        mAdapter.adapter.register(LiveGoodsTitle::class.java, LiveGoodsTitleBinder())

        // The divider is 2 px high and inset at the start by 15 dp converted to pixels.
        view!!.findViewById<NoNestedRecyclerView>(R.id.recycler_view)
                .apply { layoutManager = LinearLayoutManager(activity) }
                .addItemDecoration(SimpleDivider(Color.parseColor("#E5E5E5"))
                        .setDividerHeight(2)
                        .setMarginStart(marginH))

        view!!.findViewById<NoNestedRecyclerView>(R.id.recycler_view)
                .apply { adapter = mAdapter }
    }

    private fun getGoods(liveId: Long) {
        val disposable = SaasApi.service.getLiveGoods(liveId, 1, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    val list = t.data?.data
                    // A null payload is handled like a failed request and shows the error state.
                    if (list != null) {
                        if (list.isEmpty()) {
                            mAdapter.empty()
                        }
                        val items = mAdapter.adapter.items as Items
                        items.clear()
                        val size = list.size
                        // Numbers the goods in reverse, so for three goods num becomes 3, 2, 1 in
                        // list order.
                        list.forEachIndexed { index, goods ->
                            goods.num = size - index
                            items.add(goods)
                        }

                        // The type-2 title is inserted at index 0 after numbering, so it heads all
                        // the goods.
                        items.add(0, LiveGoodsTitle(2))

                        // only the first hot goods is pinned to the top
                        var hot: LiveGoods? = null
                        // For goods [A, B hot, C hot], only B is copied, and its original has
                        // isHot cleared while C keeps its flag. Items then become [title 1, copy
                        // of B, title 2, A, B, C].
                        for (goods in list) {
                            if (goods.isHot == 1) {
                                hot = goods.cloneGoods()
                                goods.isHot = 0
                                break
                            }
                        }

                        if (hot != null) {
                            items.add(0, hot)
                            items.add(0, LiveGoodsTitle(1))
                        }

                        // The whole list is refreshed because it was rebuilt from scratch.
                        mAdapter.notifyDataSetChanged()
                    } else {
                        mAdapter.error()
                    }

                }, {
                    it.printStackTrace()
                    // Any request error shows the error state, and its click handler retries.
                    mAdapter.error()
                })
        mDisposable.add(disposable)
    }
}
