/*
 * One user's window in the co-host room. setUserTrackInfo fills it with a user and that user's
 * tracks; onAddTrackInfo and onRemoveTrackInfo adjust the tracks; reset frees it. After each track
 * change, onTracksMuteChanged dims the id label unless an unmuted video track remains. swap moves
 * users and tracks between two windows, and changeViewBackgroundByPos picks a colour by window
 * position.
 */
package com.ixnevex.fc.android.elive.rtc.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnevex.fc.android.elive.R;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNTrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's window in the co-host room: the user it holds and that user's tracks. Its layout
 * (from the subclass) shows the user's id in tv_user_id; a window without a user is not taken.
 */
public abstract class TrackView extends FrameLayout {
    /** the background of the n-th window, one colour each */
    private static final int[] BACKGROUNDS = {
            Color.parseColor("#37474F"), Color.parseColor("#4E342E"), Color.parseColor("#283593"),
            Color.parseColor("#2E7D32"), Color.parseColor("#6A1B9A"), Color.parseColor("#00695C"),
            Color.parseColor("#AD1457"), Color.parseColor("#EF6C00"), Color.parseColor("#1565C0")};

    /**
     * null marks a free window; see isTaken.
     */
    private String mUserId;
    private QNRTCEngine mEngine;
    /**
     * The window's own list; setUserTrackInfo copies into it, while getTrackInfoList hands out
     * this live list itself.
     */
    private final List<QNTrackInfo> mTrackInfoList = new ArrayList<>();
    private TextView mUserIdView;

    public TrackView(@NonNull Context context) {
        this(context, null);
    }

    public TrackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This runs inside the base constructor, before any subclass field is set, so
        // getLayoutResId must return a constant.
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        // Can be null if the layout has no such view, so each use checks it.
        mUserIdView = findViewById(R.id.tv_user_id);
    }

    protected abstract int getLayoutResId();

    public String getUserId() {
        return mUserId;
    }

    public boolean isTaken() {
        return mUserId != null;
    }

    public List<QNTrackInfo> getTrackInfoList() {
        return mTrackInfoList;
    }

    public void setUserTrackInfo(QNRTCEngine engine, String userId, List<QNTrackInfo> trackInfoList) {
        mEngine = engine;
        mUserId = userId;
        mTrackInfoList.clear();
        // Copies the caller's list, so later changes to that list do not reach the window.
        mTrackInfoList.addAll(trackInfoList);
        if (mUserIdView != null) {
            mUserIdView.setText(userId);
        }
        onTracksMuteChanged();
    }

    public void onAddTrackInfo(List<QNTrackInfo> trackInfoList) {
        for (QNTrackInfo info : trackInfoList) {
            // Duplicates are skipped, as judged by QNTrackInfo.equals.
            if (!mTrackInfoList.contains(info)) {
                mTrackInfoList.add(info);
            }
        }
        onTracksMuteChanged();
    }

    /** Whether the window still holds any track. */
    public boolean onRemoveTrackInfo(List<QNTrackInfo> trackInfoList) {
        mTrackInfoList.removeAll(trackInfoList);
        onTracksMuteChanged();
        // false once the last track is gone, which leaves the window holding a user but no tracks.
        return !mTrackInfoList.isEmpty();
    }

    /** A muted or missing video leaves only the user's id showing (dimmed). */
    public void onTracksMuteChanged() {
        boolean video = false;
        for (QNTrackInfo info : mTrackInfoList) {
            // For example, an audio track plus a muted video track gives false, so the label drops
            // to alpha 0.5.
            video |= info.isVideo() && !info.isMuted();
        }
        if (mUserIdView != null) {
            mUserIdView.setAlpha(video ? 1f : 0.5f);
        }
    }

    public void changeViewBackgroundByPos(int pos) {
        // Cycles through the nine colours: pos 10 gives 10 % 9 = 1, the second colour, and pos -3
        // gives the fourth.
        setBackgroundColor(BACKGROUNDS[Math.abs(pos) % BACKGROUNDS.length]);
    }

    public void reset() {
        // Clears the user, engine and tracks only; the background colour and label alpha stay as
        // they were.
        mUserId = null;
        mEngine = null;
        mTrackInfoList.clear();
        if (mUserIdView != null) {
            mUserIdView.setText(null);
        }
    }

    public void dispose() {
        reset();
    }

    /** Swaps the users (and their tracks) of two windows. */
    public static void swap(QNRTCEngine engine, TrackView a, TrackView b) {
        String aUser = a.mUserId;
        // Copies are taken first, because reset clears the very lists being read.
        List<QNTrackInfo> aTracks = new ArrayList<>(a.mTrackInfoList);
        String bUser = b.mUserId;
        List<QNTrackInfo> bTracks = new ArrayList<>(b.mTrackInfoList);
        a.reset();
        b.reset();
        // A window that was free stays free after reset, so swapping with an empty window moves
        // the user across.
        if (bUser != null) {
            a.setUserTrackInfo(engine, bUser, bTracks);
        }
        if (aUser != null) {
            b.setUserTrackInfo(engine, aUser, aTracks);
        }
    }
}
