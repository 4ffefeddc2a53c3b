/*
 * Shows three switches for push, loading images on Wi-Fi only, and autoplaying videos in lists,
 * each stored in shared preferences. Each switch starts from its stored value and saves every
 * change at once through a listener. The thumb and track of each switch are then tinted from the
 * stored theme color. The theme color must be read before the switches are tinted.
 */
package com.pelnelix.ventures.usercenter.view.setting;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

public class SystemSettingsActivity extends UCBaseActivity implements View.OnClickListener {
    private SwitchCompat pushSw;
    private SwitchCompat onlyWiFiLoadImg;
    private SwitchCompat listVideoAutoPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_settings);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("系统开关");

        // Sets the inherited themeColor field that setSwitchColor reads, so this line must run
        // before the setSwitchColor calls. Color.parseColor throws IllegalArgumentException if the
        // stored string is not a valid color.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));

        pushSw = (SwitchCompat) findViewById(R.id.push_sw);
        onlyWiFiLoadImg = (SwitchCompat) findViewById(R.id.onlyWiFiLoadImg);
        listVideoAutoPlay = (SwitchCompat) findViewById(R.id.listVideoAutoPlay);

        // The push state is read directly from the "tm_sp" store under "tm_push", defaulting to
        // on, while the other two switches go through TMSharedPUtil getters.
        boolean isPush = TMSharedP.getBoolean(this, "tm_sp", "tm_push", true);
        // The checked states are set before the listeners are added, so restoring them does not
        // trigger a save.
        pushSw.setChecked(isPush);
        onlyWiFiLoadImg.setChecked(TMSharedPUtil.getTMOnlyWiFiLoad(this));
        listVideoAutoPlay.setChecked(TMSharedPUtil.getTMListVideoAutoPlay(this));

        pushSw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TMSharedPUtil.saveTMPush(this, isChecked);
        });

        onlyWiFiLoadImg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TMSharedPUtil.saveTMOnlyWiFiLoad(this, isChecked);
        });

        listVideoAutoPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TMSharedPUtil.saveTMListVideoAutoPlay(this, isChecked);
        });

        setSwitchColor(pushSw);
        setSwitchColor(onlyWiFiLoadImg);
        setSwitchColor(listVideoAutoPlay);
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);

        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.back_rl) {
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();

    }

    /**
     * Tints one switch. When checked, the thumb uses the theme color and the track a translucent
     * version of it; when unchecked, both use fixed grays.
     */
    private void setSwitchColor(SwitchCompat swithCompat) {

        // Android uses the first state set that matches, and the empty set matches any state, so
        // the checked entry must come first.
        ColorStateList thumbList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                themeColor,
                0xfff1f1f1
        });
        DrawableCompat.setTintList(swithCompat.getThumbDrawable(), thumbList);


        // shift the alpha byte of the theme color to get a translucent track color
        int a = 0x4d << 24;
        int b = themeColor;
        int trackColor = 0;

        // Values with alpha 0x80 or more are negative ints and take the addition branch, where the
        // carry out of the top byte is lost. For example, opaque 0xFFFF0000 + 0x4D000000 gives
        // 0x4CFF0000, so the track keeps the RGB and gets alpha 0x4C.
        if (b <= a) {
            trackColor = b + a;
        } else {
            trackColor = b - a;
        }

        ColorStateList trackList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[]{
                trackColor,
                0x4d2f2f2f
        });
        // The track uses the same checked-first order as the thumb, with a fixed translucent dark
        // gray when unchecked.
        DrawableCompat.setTintList(swithCompat.getTrackDrawable(), trackList);

    }
}
