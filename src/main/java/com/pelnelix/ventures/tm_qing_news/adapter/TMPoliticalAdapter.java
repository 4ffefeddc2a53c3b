/*
 * Turns each plate into a TMNewsLisMoreFragment whose arguments carry the plate id and the style
 * from templateConf. The list is held by reference. Every page is treated as stale on refresh, and
 * cached fragments are keyed by plateId.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsLisMoreFragment;

import java.util.List;

public class TMPoliticalAdapter extends FragmentPagerAdapter {

    private List<Plates.Plate> mPlateList;

    public TMPoliticalAdapter(FragmentManager fm, List<Plates.Plate> plateList) {
        super(fm);
        this.mPlateList = plateList;
    }

    @Override
    public Fragment getItem(int position) {
        Plates.Plate plate = mPlateList.get(position);
        // The style stays null when the plate has no templateConf, and the null is still put into
        // the bundle.
        String style = null;
        if (plate.templateConf != null) {
            style = plate.templateConf.style;
        }
        TMNewsLisMoreFragment tmNewsLisMoreFragment = new TMNewsLisMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("plate_id", plate.plateId);
        bundle.putString("plate_style", style);
        tmNewsLisMoreFragment.setArguments(bundle);
        return tmNewsLisMoreFragment;
    }

    @Override
    public int getCount() {
        return mPlateList == null ? 0 : mPlateList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Cached fragments are found by this id, so a plate with the same plateId reuses its
        // fragment wherever it moves.
        return mPlateList == null ? position : mPlateList.get(position).plateId;
    }
}
