package me.bravanex.android.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A WheelView drawn as a turning drum: items away from the middle row move closer together and
 * are squeezed, as on a cylinder seen from the front.
 */
public class Wheel3DView extends WheelView {

    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Wheel3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence text, float centerX, float centerY, float offset) {
        // the visible rows cover half a turn of the drum
        double angle = offset * Math.PI / (VISIBLE_ITEMS + 1);
        if (Math.abs(angle) >= Math.PI / 2) {
            return;
        }
        float radius = getItemHeight() * (VISIBLE_ITEMS + 1) / (float) Math.PI;
        float y = centerY + (float) (radius * Math.sin(angle));
        float scale = (float) Math.cos(angle);
        int alpha = getTextPaint().getAlpha();
        canvas.save();
        canvas.translate(0, y);
        canvas.scale(1f, scale);
        getTextPaint().setAlpha((int) (alpha * (0.3f + 0.7f * scale)));
        super.drawItem(canvas, text, centerX, 0, 0);
        getTextPaint().setAlpha(alpha);
        canvas.restore();
    }
}
