/*
 * Measures like a normal ImageView, then, when a positive ratio was set in XML, replaces only the
 * height so the view keeps that shape at any width.
 */
package me.bravanex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose height follows its width: height = width * ratio. A ratio of 0 measures as
 * a plain ImageView.
 */
public class RatioImageView extends AppCompatImageView {

    private float mRatio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
            // Read from the ratio_image_view_ratio attribute; without attrs or that attribute it
            // stays 0.
            mRatio = ta.getFloat(R.styleable.RatioImageView_ratio_image_view_ratio, 0f);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured width 400 and ratio 0.75 give height 300, whatever the height spec
        // asked for.
        if (mRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width * mRatio));
        }
    }
}
