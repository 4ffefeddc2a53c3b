/*
 * Shows a profile panel in one of three modes: guest, liver or user. The mode comes from arguments
 * written by the factory methods. onActivityCreated reads them, sets fields on InfoViewModel and
 * starts a request. Observers render the LiveData results through showLiveInfo or showUserInfo.
 * Follow results and messages close the panel through a back press.
 */
package com.ixnevex.fc.android.elive.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.utils.LiveConfiger
import com.ixnevex.fc.android.elive.view.CropCircleTransformation
import com.ixnevex.fc.android.elive.view.OutTouchView
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

class InfoFragment : BaseLiveFragment() {

    /**
     * The ViewModel is scoped to this fragment, so its fields and LiveData are shared by the
     * observers and the click listeners.
     */
    private val mViewModel: InfoViewModel by lazy {
        ViewModelProviders.of(this).get(InfoViewModel::class.java)
    }

    companion object {
        private const val INFO_TYPE = "info_type"
        private const val INFO_TYPE_USER = "info_user"
        private const val INFO_TYPE_LIVER = "info_liver"
        /**
         * These options are shared by every Glide load here and crop each head image to a circle.
         */
        private val sOptions = RequestOptions().transform(CropCircleTransformation())

        /**
         * 游客身份
         */
        @JvmStatic
        fun instanceGuest(): InfoFragment {
            val bundle = Bundle()
            // No INFO_TYPE is stored, so only the is_guest flag selects the guest branch in
            // onActivityCreated.
            bundle.putBoolean("is_guest", true)
            val fragment = InfoFragment()
            fragment.arguments = bundle

            return fragment
        }

        @JvmStatic
        fun instanceLiver(matrixId: Long, liverName: String?, liverHead: String?): InfoFragment {
            val bundle = Bundle()
            bundle.putLong("matrix_id", matrixId)
            bundle.putString("liver_name", liverName)
            bundle.putString("liver_head", liverHead)
            // The name and head passed here are shown in place of the server's values, because
            // liver results render with isMy true.
            bundle.putString(INFO_TYPE, INFO_TYPE_LIVER)
            val fragment = InfoFragment()
            fragment.arguments = bundle

            return fragment
        }

        /**
         * 用户信息
         */
        @JvmStatic
        fun instanceUser(userId: Long): InfoFragment {
            val bundle = Bundle()
            bundle.putLong("user_id", userId)
            // No name or head is stored, so mLiverName and mLiverHead become null in this mode.
            bundle.putString(INFO_TYPE, INFO_TYPE_USER)
            val fragment = InfoFragment()
            fragment.arguments = bundle

            return fragment
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.elive_fragment_anchor_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the placeholder area closes the panel in the same way as the back key.
        requireView().findViewById<OutTouchView>(R.id.top_placeholder).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tv_report).setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            mViewModel.report()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The true argument makes the name and head come from the arguments, not from the
        // response.
        mViewModel.mLiverInfo.observe(this, Observer {
            showLiveInfo(it, true)
        })

        mViewModel.mUserInfo.observe(this, Observer {
            showUserInfo(it)
        })

        // Any result, false included, closes the panel; only true also shows the tip and notifies
        // the activity.
        mViewModel.mFollowSucceed.observe(this, Observer {
            if (it == true) {
                (activity as? LiveRoomInterface)?.showTips("操作成功")
                (activity as? LiveRoomInterface)?.followTrigger()
            }
            activity?.onBackPressed()
        })

        // Each message closes the panel and is shown as a tip.
        mViewModel.mMsg.observe(this, Observer {
            activity?.onBackPressed()
            (activity as? LiveRoomInterface)?.showTips(it)
        })


        // Guest mode makes no request and shows the default head and a fixed name, with report,
        // levels and follow hidden.
        if (arguments?.getBoolean("is_guest") == true) {
            //游客隐藏
            Glide.with(this).load(R.mipmap.elive_default_head).apply(sOptions).into(requireView().findViewById<ImageView>(R.id.iv_head))
            requireView().findViewById<TextView>(R.id.tv_name).text = "游客"
            requireView().findViewById<TextView>(R.id.tv_report).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fl_anchor).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fans_num).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.fl_wealth).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_attention).visibility = View.GONE
        } else {
            mViewModel.mLiverName = arguments?.getString("liver_name")
            mViewModel.mLiverHead = arguments?.getString("liver_head")
            if (arguments?.getString(INFO_TYPE) == INFO_TYPE_LIVER) {
                // getLong already returns 0 for a missing key; the ?: 0L only covers null
                // arguments.
                mViewModel.mMatrixId = arguments?.getLong("matrix_id") ?: 0L
                mViewModel.getLiverInfo(mViewModel.mMatrixId)
            } else {
                // Anchor-only views are hidden before loading; showUserInfo makes them visible
                // again through showLiveInfo if the user has a nonzero matrixId.
                mViewModel.mUserId = arguments?.getLong("user_id") ?: 0L
                requireView().findViewById<FrameLayout>(R.id.fl_anchor).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.fans_num).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_attention).visibility = View.GONE
                mViewModel.getUserInfo(mViewModel.mUserId)
            }
        }
    }

    /**
     * isMy is true for liver mode, where the name and head come from the arguments, and false when
     * a user result is shown as a liver.
     */
    private fun showLiveInfo(info: UserInfo?, isMy: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.fl_anchor).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.fans_num).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_attention).visibility = View.VISIBLE

        // A null info or a null count shows 0.
        requireView().findViewById<TextView>(R.id.fans_num).text = String.format("粉丝数：%d", info?.fansNum ?: 0)
        requireView().findViewById<TextView>(R.id.iv_wealth_txt).text = String.format("%s %d", LiveConfiger.userSpendName, (info?.userLevel ?: 0))
        requireView().findViewById<TextView>(R.id.iv_anchor_txt).text = String.format("%s %d", LiveConfiger.liverIncomeName, (info?.liverLevel
                ?: 0))

        // isFollow of 1 makes the button unfollow; any other value, null included, makes it
        // follow. The click listener is replaced on every render.
        if (info?.isFollow == 1) {
            requireView().findViewById<Button>(R.id.btn_attention).setText(R.string.elive_attentioned)
            requireView().findViewById<Button>(R.id.btn_attention).setOnClickListener {
                AutoTrackerAgent.onViewClick(it)
                mViewModel.disFollow(mViewModel.mMatrixId)
            }
        } else {
            requireView().findViewById<Button>(R.id.btn_attention).setText(R.string.elive_attention)
            requireView().findViewById<Button>(R.id.btn_attention).setOnClickListener {
                AutoTrackerAgent.onViewClick(it)
                mViewModel.follow(mViewModel.mMatrixId)
            }
        }

        // For example, the liver factory called with name "A" shows "A" whatever name the server
        // returned.
        var name: String?
        var head: String?

        if (isMy) {
            name = mViewModel.mLiverName
            head = mViewModel.mLiverHead
        } else {
            name = info?.name
            head = info?.portrait
        }

        requireView().findViewById<TextView>(R.id.tv_name).text = name

        Glide.with(this).load(head).apply(sOptions).into(requireView().findViewById<ImageView>(R.id.iv_head))
    }

    private fun showUserInfo(info: UserInfo?) {
        // A null info, null matrixId or 0 gives the plain user view with name, wealth level and
        // head only. A matrixId of 7, for example, goes through showLiveInfo using the response's
        // name and portrait.
        if (info?.matrixId == null || info.matrixId == 0L) {
            requireView().findViewById<TextView>(R.id.tv_name).text = info?.name
            requireView().findViewById<TextView>(R.id.iv_wealth_txt).text = String.format("%s %d", LiveConfiger.userSpendName, (info?.userLevel ?: 0))
            Glide.with(this).load(info?.portrait).apply(sOptions).into(requireView().findViewById<ImageView>(R.id.iv_head))
        } else {
            showLiveInfo(info, false)
        }
    }
}
