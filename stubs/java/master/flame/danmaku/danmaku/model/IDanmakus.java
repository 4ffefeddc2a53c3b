// Stands in for DanmakuFlameMaster (master.flame.danmaku, not served by the registry): the calls the
// live_xm part makes; comments scroll right to left over a plain view.
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

/** A set of comments. */
public interface IDanmakus {
    Collection<BaseDanmaku> getCollection();
}
