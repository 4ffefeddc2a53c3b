/*
 * Shows a decoded bitmap through mCurrentMatrix and reports layout and scale changes to one
 * listener. setImageUri decodes the picture, marks it as decoded but not yet laid out, and
 * requests a layout. onLayout then waits until the view has a non-zero size before it calls the
 * onImageLaidOut hook and onLoadComplete. Subclasses use that hook to set the starting matrix.
 * After that point every change goes through mCurrentMatrix and is pushed to the ImageView with
 * setImageMatrix, which the MATRIX scale type applies unchanged.
 */
package com.pelbelio.news.mobile.live_xm.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.pelbelio.news.mobile.live_xm.crop.util.BitmapLoadUtils;

import java.io.IOException;

/**
 * An image view that shows a loaded picture through a matrix that can be scaled and moved, and tells
 * its listener when the picture is laid out and when its scale changes.
 */
public class TransformImageView extends AppCompatImageView {

    /**
     * Of these callbacks, this class itself calls only onScale and onLoadComplete; the others are
     * left for subclasses or callers to fire.
     */
    public interface TransformImageListener {
        void onRotate(float currentAngle);

        void onScale(float currentScale);

        void onLoadComplete();

        void onLoadFailure(Exception e);
    }

    /**
     * The only record of the picture's transform; each change must be followed by setImageMatrix,
     * which postScale, postTranslate and setMatrix all do.
     */
    protected final Matrix mCurrentMatrix = new Matrix();
    /**
     * Scratch buffer for getCurrentScale, reused so that reading the scale allocates nothing.
     */
    private final float[] mMatrixValues = new float[9];
    protected TransformImageListener mTransformImageListener;
    /**
     * Set only after a successful decode; until then onLayout never fires the hook or the
     * listener.
     */
    private boolean mBitmapDecoded;
    /**
     * Cleared on each new picture so the next layout pass runs onImageLaidOut even when the view's
     * size has not changed.
     */
    private boolean mBitmapLaidOut;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX, ImageView would apply its own fit and ignore the matrix passed to
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        mTransformImageListener = listener;
    }

    /**
     * Loads the picture, sampled down to about the screen's size; throws when it can't be read.
     */
    public void setImageUri(Uri imageUri) throws Exception {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The longer screen side is passed as both limits, so the same bound holds whether the
        // picture is wider or taller.
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = BitmapLoadUtils.decode(getContext(), imageUri, max, max);
        // A decode that yields no bitmap is turned into an IOException; the flags and the current
        // drawable are then left as they were.
        if (bitmap == null) {
            throw new IOException("Can't read a picture from " + imageUri);
        }
        mBitmapDecoded = true;
        mBitmapLaidOut = false;
        setImageBitmap(bitmap);
        // Forces a layout pass so that onLayout can fire the hook even if nothing else triggers
        // one.
        requestLayout();
    }

    public Bitmap getViewBitmap() {
        // Returns null when there is no drawable or the drawable is not a BitmapDrawable.
        return getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on the first layout after a decode, and again on every layout that reports a
        // change, so a size change re-runs onImageLaidOut and fires onLoadComplete once more.
        if (mBitmapDecoded && (changed || !mBitmapLaidOut) && getWidth() > 0 && getHeight() > 0) {
            mBitmapLaidOut = true;
            onImageLaidOut();
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadComplete();
            }
        }
    }

    /**
     * Called once the picture and the view both have their sizes.
     */
    protected void onImageLaidOut() {
    }

    public float getCurrentScale() {
        mCurrentMatrix.getValues(mMatrixValues);
        // For a uniform scale s rotated by angle a, MSCALE_X is s·cos a and MSKEW_Y is s·sin a, so
        // hypot returns s whatever the rotation: s = 2 at 90° gives 0 and 2, which yields 2.
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * The picture's bounds on the view, after the matrix.
     */
    public RectF getCurrentImageRect() {
        Bitmap bitmap = getViewBitmap();
        // With no bitmap, the empty rect at 0,0 is mapped, which gives a zero-size rect at the
        // matrix's translated origin.
        RectF rect = bitmap == null ? new RectF() : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mCurrentMatrix.mapRect(rect);
        return rect;
    }

    public void postScale(float deltaScale, float px, float py) {
        // A delta of 0 is skipped because it would collapse the matrix; a delta of 1 still applies
        // and still notifies onScale.
        if (deltaScale != 0) {
            mCurrentMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onScale(getCurrentScale());
            }
        }
    }

    /**
     * Translation does not notify the listener; only scaling reports through onScale.
     */
    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentMatrix);
        }
    }

    /**
     * Replaces the whole transform by copying it; unlike postScale, it reports nothing to the
     * listener.
     */
    protected void setMatrix(Matrix matrix) {
        mCurrentMatrix.set(matrix);
        setImageMatrix(mCurrentMatrix);
    }
}
