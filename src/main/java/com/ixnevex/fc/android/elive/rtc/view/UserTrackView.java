/*
 * Track view variant that gives the TrackView base its own layout and exposes the kick-out child
 * view once inflation has finished.
 */
package com.ixnevex.fc.android.elive.rtc.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ixnevex.fc.android.elive.R;

public class UserTrackView extends TrackView {
    private View mKickOut;

    public UserTrackView(@NonNull Context context) {
        super(context);
    }

    public UserTrackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.elive_user_track_view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this has run, the field is null and getKickOutView returns null.
        mKickOut = findViewById(R.id.kick_out);
    }

    public View getKickOutView() {
        return mKickOut;
    }
}
