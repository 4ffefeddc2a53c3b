/*
 * Supplies ViewPager pages from a list of RoomTab entries, creating each fragment by class name
 * and giving it the tab's argument bundle. getItemPosition marks every page as changed, so a
 * notifyDataSetChanged rebuilds them all. FragmentPagerAdapter looks up existing fragments by
 * getItemId, so the id decides when a fragment is reused and when a new one is made.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelbelio.news.mobile.live_xm.pojo.RoomTab;

import java.util.List;

public class LiveRoomTabAdapter extends FragmentPagerAdapter {
    private List<RoomTab> _roomTabs;
    private Context _ctx;

    public LiveRoomTabAdapter(Context ctx, FragmentManager fm, List<RoomTab> tabs) {
        super(fm);
        this._roomTabs = tabs;
        this._ctx = ctx;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null when the lookup or instantiation fails; the exception is only printed.
        Fragment fragment = null;

        try {
            RoomTab tab = _roomTabs.get(position);
            fragment = Fragment.instantiate(_ctx, tab.fragmentName);
            if (tab.argument != null) {
                fragment.setArguments(tab.argument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null tab list counts as zero pages.
        return _roomTabs == null ? 0 : _roomTabs.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as changed, so the pager asks again for each one after a data
        // change.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // The id combines the position with the tab's fragment class, so a different tab gets a new
        // fragment.
        RoomTab tab = _roomTabs.get(position);
        // Example: position 2 puts 2 in the high 32 bits. The low 32 bits hold the class-name
        // hash, masked so a negative hash does not sign-extend over the position bits. A null
        // fragmentName hashes as "null".
        return ((long) position << 32) | (String.valueOf(tab.fragmentName).hashCode() & 0xffffffffL);
    }
}
