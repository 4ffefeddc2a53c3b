/*
 * Drives MusicPlayer's play, pause and playNext against a MusicPlayService instance created in
 * setUp and handed to Robolectric as the binder for that service's component. Each test then
 * checks playback state, playing index, duration, the service's foreground notification title and
 * audio focus. After every player action a test calls idle, so work queued on the main looper runs
 * before the asserts. Status changes pile up in mStatuses, and only its last entry is checked.
 */
package com.ixnevex.fc.musicplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.ixnevex.fc.musicplayer.bean.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play, pause and next through MusicPlayer, bound (as Android binds it) to a MusicPlayService
 * whose engine is the platform MediaPlayer, here Robolectric's ShadowMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private static final String URL_ONE = "http://127.0.0.1/audio/1.mp3";
    private static final String URL_TWO = "http://127.0.0.1/audio/2.mp3";

    private MusicPlayService mService;
    private MusicPlayer mPlayer;
    private final List<Integer> mStatuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test; each test starts from a new one.
        Field instance = MusicPlayer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        // Registers each URL with the shadow player: durations of 60000 and 90000 ms, which
        // getDuration must report, and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL_ONE), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL_TWO), new ShadowMediaPlayer.MediaInfo(90000, 0));

        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.buildService(MusicPlayService.class).create().get();
        // Routes bindService for MusicPlayService's component to this service's binder, so the
        // player drives mService and the notification checks read the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayService.class), mService.onBind(new Intent()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayer.initialize(activity);
        mPlayer = MusicPlayer.getInstance();
        mPlayer.registerStatusChangeListener(mStatuses::add);
        // List "audio_1": index 0 is "First" at URL_ONE (60 s), and index 1 is "Second" at URL_TWO
        // (90 s).
        mPlayer.setMusicList("audio_1", Arrays.asList(music("1", "First", URL_ONE), music("2", "Second", URL_TWO)));
    }

    private static Music music(String id, String title, String url) {
        Music music = new Music();
        music.setMusicId(id);
        music.setTitle(title);
        music.setSummary(title);
        music.setUrl(url);
        return music;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; without it, asynchronous steps of play or
        // pause could still be pending when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notificationTitle() {
        // Title of the last notification the service posted in the foreground; String.valueOf
        // turns a missing title into the text "null" rather than throwing.
        return String.valueOf(NotificationCompat.getContentTitle(shadowOf(mService).getLastForegroundNotification()));
    }

    private AudioManager audioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void play_bindsTheServiceAndPlaysTheFirstTrack() {
        mPlayer.play();
        idle();

        assertTrue(mPlayer.isPlaying());
        assertEquals(0, mPlayer.getPlayingIndex());
        assertEquals(60000, mPlayer.getDuration());
        assertEquals(Integer.valueOf(BaseMusicPlayer.OnStatusChangeListener.STATE_PLAYING), mStatuses.get(mStatuses.size() - 1));
        assertEquals("First", notificationTitle());
        // A recorded focus request shows that play asked the AudioManager for audio focus.
        assertNotNull(shadowOf(audioManager()).getLastAudioFocusRequest());
    }

    @Test
    public void pause_stopsPlaybackAndGivesUpAudioFocus() {
        mPlayer.play();
        idle();

        mPlayer.pause();
        idle();

        assertFalse(mPlayer.isPlaying());
        assertEquals(Integer.valueOf(BaseMusicPlayer.OnStatusChangeListener.STATE_PAUSE), mStatuses.get(mStatuses.size() - 1));
        // The abandoned focus listener being the service itself ties pause to the service giving
        // up focus.
        assertSame(mService, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void playNext_movesToTheSecondTrack() {
        List<int[]> changes = new ArrayList<>();
        // Collects each (current, old) index pair; after playNext from index 0, the last pair must
        // be {1, 0}.
        mPlayer.registerMusicChangeListener((current, old) -> changes.add(new int[]{current, old}));
        mPlayer.play();
        idle();

        mPlayer.playNext();
        idle();

        assertTrue(mPlayer.isPlaying());
        assertEquals(1, mPlayer.getPlayingIndex());
        // 90000 comes from URL_TWO's media info, which shows that the second track's source was
        // loaded.
        assertEquals(90000, mPlayer.getDuration());
        assertEquals("Second", notificationTitle());
        int[] last = changes.get(changes.size() - 1);
        assertEquals(1, last[0]);
        assertEquals(0, last[1]);
    }
}
