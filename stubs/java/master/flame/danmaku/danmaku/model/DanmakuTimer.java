// Stands in for DanmakuFlameMaster (master.flame.danmaku, not served by the registry): the calls the
// live_xm part makes; comments scroll right to left over a plain view.
package master.flame.danmaku.danmaku.model;

/** The overlay's clock, in ms. */
public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long delta = curr - currMillisecond;
        currMillisecond = curr;
        return delta;
    }
}
