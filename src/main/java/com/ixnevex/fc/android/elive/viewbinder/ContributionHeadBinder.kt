/*
 * Supplies a fixed header row for a multitype list. It only inflates the contribution head layout
 * and binds nothing from its ContributionHead item.
 */
package com.ixnevex.fc.android.elive.viewbinder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.pojo.ContributionHead
import me.drakeet.multitype.ItemViewBinder

class ContributionHeadBinder : ItemViewBinder<ContributionHead, ContributionHeadBinder.ViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            inflater.inflate(
                R.layout.elive_binder_contribution_head,
                parent,
                false
            )
        )
    }

    /**
     * Nothing is read from the item, so every header row looks the same whatever ContributionHead
     * it is given.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ContributionHead) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
