// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): what a MagicIndicator hosts, driven by the
// pager's callbacks.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    /** Builds the views again from the navigator's data. */
    void notifyDataSetChanged();
}
