/*
 * Search screen that hosts a search-type report list as a child fragment and passes it the trimmed
 * keyword on each tap.
 */
package org.quavetor.app.ui

import android.widget.EditText
import android.widget.TextView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.quavetor.app.R
import org.quavetor.lib.ui.BaseFragment

/**
 * 报料搜索：关键词框和搜索按钮，结果列在下方的搜索列表里
 */
class SearchDiscloseFragment : BaseFragment() {
    /**
     * Created together with this fragment, so the instance placed in the layout is the same one
     * that is later searched.
     */
    private val listFragment = DiscloseListFragment.getFragment(DiscloseListFragment.TYPE_SEARCH)

    override fun getLayoutId() = R.layout.fragment_search_disclose

    override fun initViews() {
        childFragmentManager.beginTransaction().replace(R.id.fl_search_result, listFragment).commit()
        view!!.findViewById<TextView>(R.id.tv_search).onClick {
            listFragment.search(view!!.findViewById<EditText>(R.id.et_search).text.toString().trim())
        }
    }
}
