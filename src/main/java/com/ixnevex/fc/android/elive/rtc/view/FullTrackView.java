/*
 * A TrackView with the full-screen layout. User, track, label and colour handling all come from
 * TrackView.
 */
package com.ixnevex.fc.android.elive.rtc.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ixnevex.fc.android.elive.R;

/**
 * The full-screen window of the co-host room.
 */
public class FullTrackView extends TrackView {

    public FullTrackView(@NonNull Context context) {
        super(context);
    }

    public FullTrackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        // TrackView's constructor inflates this layout; without a tv_user_id view, the id label is
        // simply skipped.
        return R.layout.elive_full_track_view;
    }
}
