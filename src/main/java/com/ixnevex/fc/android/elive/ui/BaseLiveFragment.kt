package com.ixnevex.fc.android.elive.ui

import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.disposables.CompositeDisposable

/**
 * The live room's panels: their requests end with the panel.
 */
open class BaseLiveFragment : Fragment() {

    protected val mDisposable = CompositeDisposable()

    /** The panel's view; only between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    override fun onDestroy() {
        mDisposable.clear()
        super.onDestroy()
    }
}
