// Stand-in for AgentWeb (com.just.agentweb): the thin line over the page that grows with its
// load progress and hides at 100.
package com.just.agentweb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class ProgressLine extends View {
    private final Paint mPaint = new Paint();
    private int mProgress;

    ProgressLine(Context context, int color) {
        super(context);
        mPaint.setColor(color);
    }

    void setProgress(int progress) {
        mProgress = progress;
        setVisibility(progress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
