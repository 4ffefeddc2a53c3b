// Stands in for DanmakuFlameMaster (master.flame.danmaku, not served by the registry): the calls the
// live_xm part makes; comments scroll right to left over a plain view.
package master.flame.danmaku.danmaku.model;

/** One comment: its text, look and the overlay time (ms) it enters at. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
