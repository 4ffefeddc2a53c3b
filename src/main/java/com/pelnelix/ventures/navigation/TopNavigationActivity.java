/*
 * Same home screen, with a layout that places the tab bar on top.
 */
package com.pelnelix.ventures.navigation;

/**
 * 首页（上下结构）：导航栏在顶部，其余与底部导航相同
 */
public class TopNavigationActivity extends BottomNavigationActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_top_navigation;
    }
}
