package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * What shows at the right end of a dragged list: a bulge that grows with the drag and the words
 * to let go (释放查看) once the drag is far enough, 滑动查看更多 before.
 */
public class RightDragToOpenView extends View {
    private static final float OPEN_PROCESS = 0.07f;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float process;

    public RightDragToOpenView(Context context) {
        super(context);
        fill.setColor(Color.parseColor("#EEEEEE"));
        text.setColor(Color.parseColor("#666666"));
        text.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** How far the list is dragged past its end, 0 to 1. */
    public void setProcess(float process) {
        this.process = process;
        invalidate();
    }

    public float getProcess() {
        return process;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float bulge = Math.min(1f, process * 4) * w;
        path.reset();
        path.moveTo(w, 0);
        path.quadTo(w - bulge, h / 2f, w, h);
        path.close();
        canvas.drawPath(path, fill);
        String word = process > OPEN_PROCESS ? "释放查看" : "滑动查看更多";
        float x = w - bulge / 2f;
        float y = h / 2f;
        for (int i = 0; i < word.length(); i++) {
            canvas.drawText(word.substring(i, i + 1), x, y + (i - word.length() / 2f) * text.getTextSize(), text);
        }
    }
}
