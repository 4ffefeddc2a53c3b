// Stands in for DanmakuFlameMaster (master.flame.danmaku, not served by the registry): the calls the
// live_xm part makes; comments scroll right to left over a plain view.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The overlay: once prepared and started, its clock runs and each comment crosses the view right
 * to left from its time on, in one of a few lines; hidden or paused, the clock stops.
 */
public class DanmakuView extends View {
    /** How long a comment takes to cross, at speed factor 1. */
    private static final long CROSS_MILLIS = 4000;

    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DanmakuContext context;
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean running;
    private long startedAt;
    private long startedTime;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.context = context;
        items.clear();
        IDanmakus start = parser == null ? null : parser.getDanmakus();
        if (start != null) items.addAll(start.getCollection());
        prepared = true;
        post(() -> {
            if (prepared && callback != null) callback.prepared();
        });
    }

    /**
     * Empty here; the library draws a frame rate counter on the view when this is true.
     */
    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        resume();
    }

    private void resume() {
        if (!prepared || running) return;
        running = true;
        startedAt = SystemClock.uptimeMillis();
        startedTime = timer.currMillisecond;
        postInvalidateOnAnimation();
    }

    private void pause() {
        timer.update(getCurrentTime());
        running = false;
    }

    /**
     * The position is ignored here, so the clock resumes from where it paused; the library moves
     * its clock to a non-null position.
     */
    public void showAndResumeDrawTask(Long position) {
        setVisibility(VISIBLE);
        resume();
    }

    public void hideAndPauseDrawTask() {
        setVisibility(GONE);
        pause();
    }

    public long getCurrentTime() {
        return running ? startedTime + SystemClock.uptimeMillis() - startedAt : timer.currMillisecond;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        items.add(danmaku);
        if (running) postInvalidateOnAnimation();
    }

    public void release() {
        running = false;
        prepared = false;
        items.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared) return;
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) callback.updateTimer(timer);
        float speed = context == null ? 1f : context.scrollSpeedFactor;
        long cross = (long) (CROSS_MILLIS / Math.max(0.1f, speed));
        // With no line limit set, this stub uses five lines and picks a comment's line from its
        // place in the list, not from free room, where the library fills as many lines as fit.
        int lines = 5;
        if (context != null && context.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL) != null) {
            lines = context.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        }
        int index = 0;
        for (Iterator<BaseDanmaku> it = items.iterator(); it.hasNext(); ) {
            BaseDanmaku item = it.next();
            long age = now - item.getTime();
            if (age < 0) continue;
            if (age > cross) {
                it.remove();
                continue;
            }
            String text = item.text == null ? "" : item.text.toString();
            float scale = context == null ? 1f : context.scaleTextSize;
            paint.setTextSize(item.textSize > 0 ? item.textSize * scale : 36);
            paint.setColor(item.textColor);
            float width = paint.measureText(text);
            float x = getWidth() - (getWidth() + width) * age / cross;
            float y = (index % Math.max(1, lines) + 1) * (paint.getTextSize() + item.padding * 2);
            canvas.drawText(text, x, y, paint);
            if (callback != null && age < 20) callback.danmakuShown(item);
            index++;
        }
        if (running) {
            postInvalidateOnAnimation();
        } else if (callback != null) {
            callback.drawingFinished();
        }
    }
}
