package com.ixnevex.fc.musicplayer.floating;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The callbacks of a floating view, in the order AbsFloatingView.performCreate calls them, and the
 * activity lifecycle that NormalFloatingViewManager forwards.
 */
public interface FloatingView {

    void onCreate(Context context);

    View onCreateView(Context context, FrameLayout parent);

    void onViewCreated(FrameLayout root);

    void initFloatingViewLayoutParams(FloatingLayoutParams layoutParams);

    View getRootView();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * A touch outside the floating view.
     */
    default void onTouchOutFloatingView() {
    }

    /**
     * Back pressed, or a touch outside the floating view (FloatingContainer): both are handled as
     * a touch outside.
     */
    default void onKeyDown() {
        onTouchOutFloatingView();
    }
}
