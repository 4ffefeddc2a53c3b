/*
 * Supplies tab titles for a CommonNavigator from a plain title list, with one
 * ScaleTransitionPagerTitleView per entry. Each title has a fixed normal colour, takes the theme
 * colour read from TMSharedPUtil when selected, and uses text size 18. It also gets a
 * SpecialColumnTitleClickListener that holds this adapter and the title's index. No indicator is
 * supplied.
 */
package org.quavetor.app.ui

import android.content.Context
import android.graphics.Color
import com.pelnelix.ventures.bean.utils.TMSharedPUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.quavetor.app.R
import org.quavetor.app.widget.ScaleTransitionPagerTitleView

class SpecialColumnTitleAdapter(
    val fragment: DiscloseHomeFragment,
    private val titleDataList: ArrayList<*>,
    val commonNavigator: CommonNavigator
) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
        val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
        colorTransitionPagerTitleView.normalColor =
            fragment.resources.getColor(R.color.color_333033)
        colorTransitionPagerTitleView.selectedColor =
            Color.parseColor(TMSharedPUtil.getTMThemeColor(context))
        colorTransitionPagerTitleView.textSize = 18f
        // Every list element must be a CharSequence, or this cast throws.
        colorTransitionPagerTitleView.text = titleDataList[index] as CharSequence
        //设置页面点击事件
        colorTransitionPagerTitleView.setOnClickListener(
            SpecialColumnTitleClickListener(
                this,
                index
            )
        )
        return colorTransitionPagerTitleView
    }


    override fun getCount(): Int {
        return titleDataList.size
    }

    override fun getIndicator(context: Context?): IPagerIndicator? {
        return null
    }
}
