/*
 * Drives a RollingTextView through successive setText calls with the carry-bit, scroll-down
 * strategy over the digit order, and after each roll checks which strings reach the canvas.
 * Recorder keeps what drawText receives, and draw() sizes, lays out and paints the view into a
 * fresh Recorder. Every roll is followed by 1100 ms of main-looper time, 100 ms more than the 1000
 * ms animation, so the view is drawn at rest and not mid-roll.
 */
package com.quavovik.mobile.rollingtextviewtm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.quavovik.mobile.rollingtextviewtm.strategy.Direction;
import com.quavovik.mobile.rollingtextviewtm.strategy.Strategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The sign-in points counter, set up as that screen sets it
 * up.
 */
@RunWith(RobolectricTestRunner.class)
public class RollingTextViewTest {

    /**
     * Every character drawn, in order.
     */
    static class Recorder extends Canvas {
        /**
         * Strings handed to the overridden drawText, in call order; draw() returns this list.
         */
        final List<String> drawn = new ArrayList<>();

        Recorder() {
            // A real 200x100 bitmap backs the canvas, matching the bounds draw() lays the view out
            // in.
            super(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }
    }

    private static List<String> draw(RollingTextView view) {
        // EXACTLY specs force 200x100 whatever the view would ask for; layout must follow before
        // draw, or the view has no bounds to draw in.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Recorder canvas = new Recorder();
        view.draw(canvas);
        return canvas.drawn;
    }

    @Test
    public void showsTheNewPointsAfterRolling() {
        RollingTextView sumPoint = new RollingTextView(RuntimeEnvironment.getApplication());
        sumPoint.setAnimationDuration(1000);
        sumPoint.setCharStrategy(Strategy.CarryBitAnimation(Direction.SCROLL_DOWN));
        sumPoint.addCharOrder("0123456789");
        sumPoint.setAnimationInterpolator(new AccelerateDecelerateInterpolator());
        sumPoint.setText("19");
        // 1100 ms covers the 1000 ms duration set above, so the animator has ended before drawing.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // At rest each column draws only its final character, so "19" yields exactly two strings.
        assertEquals(List.of("1", "9"), draw(sumPoint));

        sumPoint.setText("25");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("2", "5"), draw(sumPoint));

        // a longer number adds a column on the left
        sumPoint.setText("125");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Going from two digits to three, the drawn list grows from two entries to three, with the
        // new "1" first.
        assertEquals(List.of("1", "2", "5"), draw(sumPoint));
    }
}
