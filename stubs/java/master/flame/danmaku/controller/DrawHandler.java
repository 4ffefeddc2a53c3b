// Stands in for DanmakuFlameMaster (master.flame.danmaku, not served by the registry): the calls the
// live_xm part makes; comments scroll right to left over a plain view.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/** What an overlay tells its owner. */
public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
