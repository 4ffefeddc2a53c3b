/*
 * Puts a video list and a short-video list in a two-page pager under a pill-style tab strip.
 * onCreateView keeps the first inflated root, and onViewCreated builds the navigator and pager
 * only when that root was just created. The pager's fragments are loaded by class name, and the
 * "plate_id" argument is passed on to the first one. Whenever a page is selected, and whenever
 * this fragment stops being visible to the user, all GSYVideoManager videos are released.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.widget.ClipPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import me.bravanex.android.devkit.utils.SizeUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 视频和短视频包装类
 */
public class VideoWrapFragment extends LazyFragment {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    /**
     * True only when onCreateView inflated a new root on this pass; onViewCreated uses it to skip
     * setup for a reused view.
     */
    private boolean needBuild;
    private Typeface mTypeface;
    private int mThemeColor;
    /**
     * Root kept across view re-creation, so the pager and navigator already built on it are reused
     * rather than built again.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_video_wrap, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needBuild) {
            Context ctx = view.getContext();
            mThemeColor = ServerConfig.getThemeColor(view.getContext());
            mMagicIndicator = view.findViewById(R.id.indicator);
            mViewPager = view.findViewById(R.id.view_pager);
            try {
                // If the font asset cannot be loaded, mTypeface stays null and is passed to each
                // title view unchanged.
                mTypeface = Typeface.createFromAsset(ctx.getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            CommonNavigator commonNavigator = new CommonNavigator(ctx);
            commonNavigator.setAdapter(new TabAdapter());
            // Adjust mode spreads the two titles across the full width of the navigator.
            commonNavigator.setAdjustMode(true);
            mMagicIndicator.setNavigator(commonNavigator);
            // plate_id is 0 when there are no arguments or no such key.
            int videoId = 0;
            Bundle arguments = getArguments();
            if (arguments != null) {
                videoId = arguments.getInt("plate_id", 0);
            }
            mViewPager.setAdapter(new WrapAdapter(getChildFragmentManager(), videoId));
            // The indicator is driven by a hand-written listener instead of ViewPagerHelper, so
            // that selecting a page can also stop video playback.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mMagicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // Releasing first stops any video playing on the page being left as soon as
                    // the new page is selected.
                    GSYVideoManager.releaseAllVideos();
                    mMagicIndicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    mMagicIndicator.onPageScrollStateChanged(state);
                }
            });
        }
    }

    /**
     * Nothing is loaded lazily; all setup happens in onViewCreated.
     */
    @Override
    protected void loadLazyData() {

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops all videos when the fragment is hidden; becoming visible again does not resume
        // anything.
        if (!isVisibleToUser) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    class TabAdapter extends CommonNavigatorAdapter {
        /**
         * Tab titles for the video and short-video pages, in the same order as the classes in
         * WrapAdapter.
         */
        private String[] mTitles = new String[]{"视频", "短视频"};
        private int mUnSelectedColor = Color.parseColor("#999999");

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Each title uses mTypeface with gray text and mThemeColor as its clip color, and a
            // click jumps the pager to that index.
            ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context, mTypeface);
            clipPagerTitleView.setText(mTitles[index]);
            clipPagerTitleView.setTextColor(mUnSelectedColor);
            clipPagerTitleView.setClipColor(mThemeColor);
            clipPagerTitleView.setOnClickListener(view -> {
                AutoTrackerAgent.onViewClick(view);
                mViewPager.setCurrentItem(index);
            });
            return clipPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            int navigatorHeight = SizeUtils.dp2px(context, 40);
            int borderWidth = SizeUtils.dp2px(context, 4);
            // The line fills the 40 dp strip minus a 4 dp border on each side: 40 - 2 * 4 = 32 dp
            // tall, offset 4 dp from the edges, white with 6 dp corners.
            int lineHeight = navigatorHeight - 2 * borderWidth;
            int radius = SizeUtils.dp2px(context, 6);
            indicator.setLineHeight(lineHeight);
            indicator.setRoundRadius(radius);
            indicator.setYOffset(borderWidth);
            indicator.setXOffset(borderWidth);
            indicator.setColors(Color.WHITE);
            return indicator;
        }

    }

    private static class WrapAdapter extends FragmentPagerAdapter {

        /**
         * Fragment classes in page order, looked up by name at runtime so that they are referenced
         * here only as strings.
         */
        private List<Class<? extends Fragment>> clazzs = new ArrayList<Class<? extends Fragment>>();
        private int videoId;

        WrapAdapter(FragmentManager fm, int videoId) {
            super(fm);
            this.videoId = videoId;
            // Both lookups finish before either add, so if either class is not found, neither is
            // added and the pager has zero pages.
            try {
                Class<? extends Fragment> videoClazz = (Class<? extends Fragment>) Class.forName("com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment");
                Class<? extends Fragment> shortVideoClazz = (Class<? extends Fragment>) Class.forName("com.ixnevex.matrixnum.ui.ShortVideoListFragment");
                clazzs.add(videoClazz);
                clazzs.add(shortVideoClazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0, the video list, gets plate_id; if instantiation fails, the
            // exception is printed and null is returned to the pager.
            Class<? extends Fragment> clazz = clazzs.get(position);
            Fragment fragment = null;
            try {
                fragment = clazz.newInstance();
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("plate_id", videoId);
                    fragment.setArguments(bundle);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return clazzs.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as changed, so notifyDataSetChanged makes the pager rebuild its
            // pages instead of keeping the existing ones.
            return POSITION_NONE;
        }
    }
}
