/*
 * Lets one adapter show several layouts. Each item's view type is its MultiItemEntity.itemType, or
 * a shared default type when the item does not implement that interface. Layouts are registered
 * per type, and all binding goes through the single lambda given to setViewBinder.
 */
package org.quavetor.lib.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.util.MultiTypeDelegate

/**
 * 描述:使用该adpater 用来实现 效果为一个adapter 有多种 布局
 *
 */
class MultiDelegateAdapter<T>(list: List<T>) : BaseQuickAdapter<T, BaseViewHolder>(list) {

    /**
     * This must be set through setViewBinder before the first bind, or convert fails on the unset
     * lateinit.
     */
    lateinit var binder: (BaseViewHolder, T) -> Unit //负责holder和 bean 的绑定

    init {
        multiTypeDelegate = object : MultiTypeDelegate<T>() {
            override fun getItemType(t: T): Int {
                return (t as? MultiItemEntity)?.itemType ?: DEFAULT_VIEW_TYPE
            }
        }
    }


    override fun convert(helper: BaseViewHolder, item: T) {

        binder(helper, item)
    }

    //一次性注册多个布局
    fun registerItemType(params: List<Pair<Int, Int>>) {

        // In each pair the first value is the view type and the second is the layout id.
        params.forEach {
            multiTypeDelegate.registerItemType(it.first, it.second)
        }
    }

     fun registerItemType(layoutId:Int){
         // This layout is used for items that do not implement MultiItemEntity.
         multiTypeDelegate.registerItemType(DEFAULT_VIEW_TYPE,layoutId)
     }

    fun setViewBinder(block: (BaseViewHolder, T) -> Unit) {

        this.binder = block
    }

    companion object {

        private const val DEFAULT_VIEW_TYPE =     -0xff
    }

}
