// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a title that tells where its text is, so
// indicators can fit the text rather than the whole title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
