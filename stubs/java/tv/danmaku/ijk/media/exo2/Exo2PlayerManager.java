// Stands in for GSYVideoPlayer's Exo2 kernel (tv.danmaku.ijk.media.exo2, not served): a kernel
// name that PlayerFactory takes; the stand-in plays every kernel through android.media.MediaPlayer.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
