/*
 * Supplies MagicIndicator's CommonNavigator with one colored title per name and a single line
 * indicator, and links them to a ViewPager, so tapping a title switches the pager to that page.
 * Titles change between gray and the theme color given at construction. The indicator uses the
 * same color.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class TMPagerNavigator extends CommonNavigatorAdapter{
    /**
     * May be null; getCount then reports no titles.
     */
    private List<String> _navigatorName;
    private ViewPager _viewPager;
    private int _normalColor = Color.rgb(90, 90, 90);
    private int _themeColor;
    private float _textSize = 16;
    private float _lineWidth = 36;
    private float _lineHeight = 8;
    private float _roundRadius = 8;

    public TMPagerNavigator(ViewPager viewPager , List<String> navigatorName, int themeColor){
        super();
        _navigatorName = navigatorName;
        _viewPager = viewPager;
        _themeColor = themeColor;
    }

    /**
     * These values are read only when getIndicator or getTitleView runs, so set them before the
     * navigator builds its views. Views built earlier keep the old sizes.
     */
    public void setIndicatorSize(float lineWidth, float lineHeight, float roundRadius){
        _lineWidth = lineWidth;
        _lineHeight = lineHeight;
        _roundRadius = roundRadius;
    }

    public void setTextSize(float textSize){
        _textSize = textSize;
    }

    @Override
    public int getCount() {
        return _navigatorName == null ? 0 : _navigatorName.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
        titleView.setNormalColor(_normalColor);
        titleView.setTextSize(_textSize);
        titleView.setSelectedColor(_themeColor);
        titleView.setText(_navigatorName.get(index));
        titleView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tap is reported to the tracker before the page changes.
                AutoTrackerAgent.onViewClick(v);
                _viewPager.setCurrentItem(index);
            }
        });
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY keeps the line at _lineWidth instead of sizing it to the title text.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(_lineWidth);
        indicator.setLineHeight(_lineHeight);
        indicator.setRoundRadius(_roundRadius);
        indicator.setColors(_themeColor);
        return indicator;
    }
}
