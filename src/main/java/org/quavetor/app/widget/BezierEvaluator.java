/*
 * Computes points along a cubic Bézier curve for an Android animator. The animated start and end
 * values are the endpoints, and the two points given to the constructor are fixed control points.
 */
package org.quavetor.app.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
    private PointF pointF1;
    private PointF pointF2;

    public BezierEvaluator(PointF pointF1, PointF pointF2) {
        this.pointF1 = pointF1;
        this.pointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // The weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 always sum to 1. At t = 0.5 they are
        // 0.125, 0.375, 0.375 and 0.125, while t = 0 and t = 1 return the start and end values
        // exactly.
        float timeLeft = 1.0f - t;
        PointF point = new PointF();//结果
        point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                + 3 * timeLeft * timeLeft * t * (pointF1.x)
                + 3 * timeLeft * t * t * (pointF2.x)
                + t * t * t * (endValue.x);

        point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                + 3 * timeLeft * timeLeft * t * (pointF1.y)
                + 3 * timeLeft * t * t * (pointF2.y)
                + t * t * t * (endValue.y);
        return point;
    }
}
