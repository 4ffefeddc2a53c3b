/*
 * Lets the user move a picture under a crop frame and cuts out the framed part. onImageLaidOut
 * fits the frame into the view, reports it to the listener and places the picture centred, just
 * covering the frame. Touches drive a pinch detector and a drag detector that change the picture's
 * matrix. On lift, setImageToWrapCropBounds scales and shifts the picture back over the frame.
 * cropImage does the same, then maps the frame through the inverse matrix into bitmap pixels, cuts
 * that part out, and shrinks it to the optional maximum size.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The picture under the crop frame: the frame has the target aspect ratio (0 takes the picture's own)
 * and fills the view less a 16dp margin; the picture is pinched and dragged under it, always covering
 * it when the finger lifts; cropImage cuts the framed part out of the picture.
 */
public class GestureCropImageView extends TransformImageView {

    /**
     * Receives the frame each time it is computed. The rect passed is the view's own mCropRect, so
     * a kept reference sees later changes.
     */
    interface CropBoundsChangeListener {
        void onCropBoundsChanged(RectF cropRect);
    }

    private final RectF mCropRect = new RectF();
    /**
     * The 16dp margin in pixels, e.g. 48 at density 3. It is kept between the frame and each view
     * edge.
     */
    private final float mMargin;
    /**
     * A value of 0 or less is replaced in onImageLaidOut by the bitmap's width divided by its
     * height.
     */
    private float mTargetAspectRatio;
    /**
     * A maximum of 0 or less means no limit on that side of the result.
     */
    private int mMaxResultImageSizeX;
    private int mMaxResultImageSizeY;
    private boolean mScaleEnabled = true;
    private boolean mRotateEnabled = true;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMargin = 16 * getResources().getDisplayMetrics().density;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Hands the pinch's step factor and its focus point to postScale, so the picture
                // grows or shrinks around the fingers.
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distances as previous minus current position, so they
                // are negated to make the picture follow the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        mCropBoundsChangeListener = listener;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /**
     * Turning the picture is not offered: the only caller switches it off.
     */
    public void setRotateEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        // The frame is recomputed at once only when a picture and a laid-out size exist. Otherwise
        // the next onImageLaidOut applies the new ratio.
        if (getViewBitmap() != null && getWidth() > 0) {
            onImageLaidOut();
        }
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    @Override
    protected void onImageLaidOut() {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null) {
            return;
        }
        if (mTargetAspectRatio <= 0) {
            mTargetAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        }
        // Example: a 1080x1920 view at density 3 leaves 984x1824. Ratio 1 gives a 984x984 frame at
        // left 48, top 468. Ratio 0.5 would need a height of 1968, so the height is capped to 1824
        // and the width becomes 912, at left 84.
        float width = getWidth() - 2 * mMargin;
        float height = getHeight() - 2 * mMargin;
        float cropWidth = width;
        float cropHeight = width / mTargetAspectRatio;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * mTargetAspectRatio;
        }
        float left = mMargin + (width - cropWidth) / 2f;
        float top = mMargin + (height - cropHeight) / 2f;
        mCropRect.set(left, top, left + cropWidth, top + cropHeight);
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropBoundsChanged(mCropRect);
        }
        // the picture starts centred on the frame, just covering it
        float scale = Math.max(cropWidth / bitmap.getWidth(), cropHeight / bitmap.getHeight());
        // Example: a 4000x3000 bitmap in a 984x984 frame gets scale max(0.246, 0.328) = 0.328.
        // That makes it about 1312x984: it fills the frame's height and overhangs left and right
        // equally.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(mCropRect.centerX() - bitmap.getWidth() * scale / 2f,
                mCropRect.centerY() - bitmap.getHeight() * scale / 2f);
        setMatrix(matrix);
    }

    /**
     * Scales the picture up and moves it so that it covers the crop frame again.
     */
    public void setImageToWrapCropBounds() {
        RectF image = getCurrentImageRect();
        if (image.isEmpty() || mCropRect.isEmpty()) {
            return;
        }
        // A factor above 1 means a side is smaller than the frame. For example, a 900-wide picture
        // under a 984-wide frame is scaled by about 1.093 around the frame's centre.
        float scale = Math.max(mCropRect.width() / image.width(), mCropRect.height() / image.height());
        if (scale > 1f) {
            postScale(scale, mCropRect.centerX(), mCropRect.centerY());
            image = getCurrentImageRect();
        }
        float dx = 0;
        float dy = 0;
        // Once the picture is at least frame-sized, at most one edge per axis can leave a gap, so
        // a single shift on each axis closes it.
        if (image.left > mCropRect.left) {
            dx = mCropRect.left - image.left;
        } else if (image.right < mCropRect.right) {
            dx = mCropRect.right - image.right;
        }
        if (image.top > mCropRect.top) {
            dy = mCropRect.top - image.top;
        } else if (image.bottom < mCropRect.bottom) {
            dy = mCropRect.bottom - image.bottom;
        }
        postTranslate(dx, dy);
    }

    /**
     * The part of the picture under the crop frame, made no larger than the maximum result size.
     */
    public Bitmap cropImage() {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || mCropRect.isEmpty()) {
            return null;
        }
        setImageToWrapCropBounds();
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, cannot map the frame back
        // to pixels, so nothing is cropped.
        if (!mCurrentMatrix.invert(inverse)) {
            return null;
        }
        // The frame, mapped through the inverse matrix, becomes a rectangle in the bitmap's own
        // pixel coordinates.
        RectF source = new RectF(mCropRect);
        inverse.mapRect(source);
        // Rounding can push the rectangle a pixel past the bitmap, so it is clamped to the
        // bitmap's bounds.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        float shrink = 1f;
        // Example: a 2000x1000 cut with a 1080x1080 maximum gives a shrink of 0.54 and a 1080x540
        // result. The height check runs on the already shrunk height and only ever lowers the
        // factor, so both limits hold.
        if (mMaxResultImageSizeX > 0 && width > mMaxResultImageSizeX) {
            shrink = (float) mMaxResultImageSizeX / width;
        }
        if (mMaxResultImageSizeY > 0 && height * shrink > mMaxResultImageSizeY) {
            shrink = (float) mMaxResultImageSizeY / height;
        }
        if (shrink < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * shrink)),
                    Math.max(1, Math.round(height * shrink)), true);
        }
        return cropped;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinching is skipped when scaling is disabled, but dragging always works.
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // When the finger lifts or the gesture is cancelled, the picture snaps back to cover
            // the frame.
            setImageToWrapCropBounds();
        }
        // Returning true keeps this view receiving the rest of the gesture's events.
        return true;
    }
}
