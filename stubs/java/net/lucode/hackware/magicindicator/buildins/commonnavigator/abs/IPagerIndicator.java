// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark under or behind the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Called after each layout with one entry per title. */
    void onPositionDataProvide(List<PositionData> dataList);
}
