/*
 * Creates the picture view and the overlay in code, both filling the frame. The overlay is added
 * second, so it draws on top of the picture. Each crop-bounds change from the picture view is
 * copied into the overlay, which then redraws. The getters let the hosting screen configure both
 * children.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The crop area: the picture (GestureCropImageView) under the frame (OverlayView), which follows the
 * picture view's crop bounds.
 */
public class UCropView extends FrameLayout {
    private final GestureCropImageView mGestureCropImageView;
    private final OverlayView mOverlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureCropImageView = new GestureCropImageView(context);
        mOverlayView = new OverlayView(context);
        addView(mGestureCropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The method reference works because OverlayView.setCropRect is package-private and both
        // classes share this package.
        mGestureCropImageView.setCropBoundsChangeListener(mOverlayView::setCropRect);
    }

    public GestureCropImageView getCropImageView() {
        return mGestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }
}
