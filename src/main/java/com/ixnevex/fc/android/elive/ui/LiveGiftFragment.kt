/*
 * Shows a gift panel for a live room: the user picks a gift from a paged grid of 2 rows by 4
 * columns, sets a count and sends it. Once the activity exists, the live id goes to the view
 * model, observers are attached, and the gift list and user info are queried. Picking a gift
 * stores it in mSelectedGift, and sendGift reads it together with the count shown in tv_send_num.
 * When a send result arrives, the panel backs out and hands the GiftWrap to the host activity. A
 * global layout listener tracks the soft keyboard to place or hide the count input bar.
 */
package com.ixnevex.fc.android.elive.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.ixnevex.fc.android.elive.ELiveConstant
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.GiftAdapter
import com.ixnevex.fc.android.elive.navigator.DotNavigator
import com.ixnevex.fc.android.elive.pojo.Gift
import com.ixnevex.fc.android.elive.pojo.GiftWrap
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.utils.InputUtils
import com.ixnevex.fc.android.elive.utils.LiveConfiger
import com.ixnevex.fc.android.elive.utils.Utils
import com.ixnevex.fc.android.elive.web.H5Activity

import kotlinx.android.synthetic.main.elive_fragment_live_gift.*

import me.bravanex.android.views.toast.XToast

class LiveGiftFragment : BaseLiveFragment() {


    private val mViewModel by lazy { ViewModelProviders.of(this)[LiveGiftViewModel::class.java] }
    private val mInfoViewModel by lazy { ViewModelProviders.of(this)[InfoViewModel::class.java] }

    companion object {

        @JvmStatic
        fun newInstance(liveId: Long) =
            LiveGiftFragment().apply {
                // The id is stored under "live_id" and read back in onActivityCreated, which falls
                // back to 0 when it is absent.
                arguments = Bundle().apply {
                    putLong("live_id", liveId)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.elive_fragment_live_gift, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root_view.viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
        // If the count input bar is showing, a tap above the panel only closes the keyboard;
        // otherwise it backs out of the panel.
        top_placeholder.setOnClickListener {
            if (input_layout.visibility == View.VISIBLE) InputUtils.closeInput(activity)
            else activity?.onBackPressed()
        }
        tv_send.setOnClickListener {
            sendGift()
        }
        tv_input_send.setOnClickListener {
            InputUtils.closeInput(activity)
        }
        tv_send_num.setOnClickListener {
            // Making the bar visible and focusing et_input lets the user type a count; the
            // keyboard listener then positions the bar.
            input_layout.visibility = View.VISIBLE
            InputUtils.showInput(et_input)
        }
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Strips leading zeros, so "007" becomes "7" and "000" becomes "". The setText
                // call fires this watcher again, but the second pass finds no zeros to strip, so
                // it does not loop.
                val res = s?.toString()?.replace("^0*".toRegex(), "")
                if (res != null && TextUtils.equals(
                        res,
                        s?.toString()
                    ).not()
                ) et_input.setText(res)
                try {
                    // An empty string, or a value above Int.MAX_VALUE, throws and is caught. In
                    // that case, or when the value is zero, tv_send_num keeps its previous count.
                    val num = res?.toInt() ?: 0
                    if (num > 0) tv_send_num.text = res
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

        })
        tv_recharge.setOnClickListener {
            // The recharge page opens only when Utils.toLogin returns non-null, and the panel then
            // backs out.
            if (Utils.toLogin(context) != null) {
                H5Activity.start(
                    activity,
                    ELiveConstant.H5_RECHARGE,
                    "充值"
                )
                activity?.onBackPressed()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are registered before the queries run, so their results are received.
        mViewModel.mLiveId = arguments?.getLong("live_id", 0) ?: 0
        mViewModel.mGiftList.observe(this, Observer {
            initRV(it)
        })
        mViewModel.mSendGiftRes.observe(this, Observer {
            sendGiftRes(it)
        })
        mViewModel.mMsg.observe(this, Observer {
            (activity as? LiveRoomInterface)?.showTips(it)
        })
        mInfoViewModel.mMyInfo.observe(this, Observer {
            showBalance(it)
        })
        mViewModel.queryGiftList()
        mInfoViewModel.getMyInfo()
    }

    override fun onDestroyView() {
        // The listener holds view references, so it is removed together with the view.
        root_view.viewTreeObserver.removeOnGlobalLayoutListener(mOnGlobalLayoutListener)
        super.onDestroyView()
    }

    private fun showBalance(userInfo: UserInfo?) {
        // Balances below 10000 show as whole numbers. Larger ones show in 万 with two decimals:
        // 123456 / 10000 = 12.3456, shown as "12.35万".
        val userBalance = userInfo?.balance?.toInt() ?: 0
        if (userBalance < 10000)
            tv_balance.text = String.format("余额：%d%s", userBalance, LiveConfiger.integralName)
        else
            tv_balance.text =
                String.format("余额：%.2f万%s", userBalance / 10000f, LiveConfiger.integralName)
    }

    private fun sendGiftRes(giftWrap: GiftWrap?) {
        // The panel backs out even when the result is null; only a non-null GiftWrap is forwarded.
        activity?.onBackPressed()
        giftWrap?.let {
            (activity as? LiveRoomInterface)?.sendGift(it)
        }
    }

    private var mSelectedGift: Gift? = null
    private fun initRV(giftList: List<Gift>?) {
        giftList ?: return
        // The grid is built only once, so later gift-list emissions are ignored. The page count
        // rounds up in groups of 8: 9 gifts give (9 + 7) / 8 = 2 pages, and 0 gifts give 0.
        if (recycler_view.adapter == null) {
            val pageSize = ((giftList.size + 7) / 8)
            if (pageSize <= 1) grid_indicator.visibility = View.GONE
            val commonNavigator = DotNavigator(context)
            commonNavigator.circleColor = Color.parseColor("#F05522")
            grid_indicator.navigator = commonNavigator
            commonNavigator.setCircleCount(pageSize)

            val layoutManager = PagerGridLayoutManager(
                2, 4,
                PagerGridLayoutManager.HORIZONTAL
            )

            recycler_view.layoutManager = layoutManager
            val pageSnapHelper = PagerGridSnapHelper()
            pageSnapHelper.attachToRecyclerView(recycler_view)
            layoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
                override fun onPageSizeChanged(pageSize: Int) {
                }

                override fun onPageSelect(pageIndex: Int) {
                    // Keeps the dot indicator in step with the page snapped into view.
                    grid_indicator.onPageSelected(pageIndex)
                }

            })
            val giftAdapter =
                GiftAdapter(giftList) {
                    // Each tap on a gift replaces the selection that sendGift reads.
                    mSelectedGift = it
                }
            recycler_view.adapter = giftAdapter
        }
    }

    private fun sendGift() {
        if (Utils.toLogin(context) != null) {
            val gift = mSelectedGift
            if (gift == null) {
                XToast.error(context, "请选择礼物")
            } else {
                // The count falls back to 1 if tv_send_num's text cannot be parsed.
                var num = 1
                try {
                    num = tv_send_num.text.toString().toInt()
                } catch (e: Exception) {
                }
                // The count is written onto the shared Gift object from the adapter's list before
                // it is handed to the view model.
                gift.giftNum = num
                mViewModel.sendGift(gift)
            }
        }

    }

    /**
     * Holds the visible window bottom from the previous layout pass; 0 means nothing has been
     * measured yet.
     */
    private var mGlobalBottom: Int = 0

    // Follows the soft keyboard: shows the input bar above it, hides the bar when it closes
    private val mOnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val window = activity?.window ?: return
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            // The first pass only records a baseline. A larger bottom means the keyboard closed,
            // so the bar is hidden. A smaller one lifts the bar by the difference: 1920 to 1100
            // gives a bottomMargin of 820.
            if (mGlobalBottom != 0 && r.bottom != mGlobalBottom) {
                if (r.bottom > mGlobalBottom) input_layout.visibility = View.INVISIBLE
                else {
                    input_layout.visibility = View.VISIBLE
                    val lp = input_layout.layoutParams as FrameLayout.LayoutParams
                    lp.bottomMargin = mGlobalBottom - r.bottom
                    input_layout.layoutParams = lp
                }
            }
            mGlobalBottom = r.bottom
        }
    }

}
