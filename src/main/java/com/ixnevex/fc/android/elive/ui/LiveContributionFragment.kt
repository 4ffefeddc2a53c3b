/*
 * Shows a room's contribution ranking in a RecyclerView whose wrapper adapter has loading, error
 * and empty states. The room id goes from newInstance through the arguments bundle into the view
 * model in onActivityCreated. That method then observes the list and sends the first request, and
 * the error view repeats the same request. Tapping the top placeholder closes the screen through
 * back navigation.
 */
package com.ixnevex.fc.android.elive.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.ContributionHead
import com.ixnevex.fc.android.elive.pojo.UserInfo
import com.ixnevex.fc.android.elive.viewbinder.ContributionBinder
import com.ixnevex.fc.android.elive.viewbinder.ContributionHeadBinder
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent

import kotlinx.android.synthetic.main.elive_fragment_live_contribution.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter

class LiveContributionFragment : BaseLiveFragment() {

    /**
     * Wraps the multi-type adapter so it can show loading, error and empty states; the real rows
     * live in the inner adapter's Items list.
     */
    private val mAdapter by lazy {
        DelegateAdapter(MultiTypeAdapter(Items()))
    }

    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(LiveContributionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.elive_fragment_live_contribution, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        top_placeholder.setOnClickListener {
            AutoTrackerAgent.onViewClick(it)
            activity?.onBackPressed()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be set before getContributionList below, because the request reads mRoomId; a
        // missing argument gives 0.
        mViewModel.mRoomId = arguments?.getLong("room_id") ?: 0
        mViewModel.mContribution.observe(this, Observer {
            // A failed request (null) shows the error view, which retries on a tap. An empty list
            // shows the empty state instead of just a header row.
            if (it == null) {
                mAdapter.error()
            } else if (it.isEmpty()) {
                mAdapter.empty()
            } else {
                (mAdapter.adapter.items as Items).apply {
                    // The header row goes first, so a list of 3 contributors becomes 4 rows.
                    add(ContributionHead())
                    addAll(it)
                }
                mAdapter.notifyDataSetChanged()
            }
        })
        mViewModel.getContributionList()
    }

    private fun initRecyclerView() {
        // Starts in the loading state before the first request. The error click listener returns
        // it to loading and repeats the request with the same room id.
        mAdapter.loading()
        mAdapter.setOnErrorClickListener {
            mAdapter.loading()
            mViewModel.getContributionList()
        }
        // Each row type needs its own binder: ContributionHead for the header and UserInfo for
        // each contributor, matching what the observer adds.
        mAdapter.adapter.register(ContributionHead::class.java, ContributionHeadBinder())
        mAdapter.adapter.register(UserInfo::class.java, ContributionBinder())
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = mAdapter
    }

    companion object {
        @JvmStatic
        fun newInstance(roomId: Long): LiveContributionFragment {
            // Stores the room id under room_id, the key that onActivityCreated reads back.
            return LiveContributionFragment().apply {
                arguments = Bundle().apply {
                    putLong("room_id", roomId)
                }
            }
        }
    }

}
