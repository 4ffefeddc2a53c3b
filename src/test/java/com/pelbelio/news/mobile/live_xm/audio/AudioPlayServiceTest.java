/*
 * Drives AudioPlayManger against a service instance the test builds itself. Each manager call asks
 * Android to start AudioPlayService, and deliver hands that start intent to the instance by hand,
 * then runs the main looper. A Recorder registered as the state listener turns each callback into
 * a word. The test then checks the order of those words and the manager's duration after play,
 * pause and release.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelbelio.news.mobile.live_xm.audio.player.OnStateChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's audio plays in AudioPlayService: play starts the service with the address, the view
 * that registered hears preparing, playing and its progress; pause and release follow.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayServiceTest {

    private static final String URL = "http://127.0.0.1/audio/one.mp3";

    @Test
    public void anAudioPlaysPausesAndIsReleased() {
        // Tells the fake media player that this address opens with a 30000 ms duration, the value
        // getDuration must then return.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<String> states = new ArrayList<>();
        AudioPlayManger.updateStateChangeListener(new Recorder(states));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run started services on its own, so the test creates the service
        // and delivers intents to it.
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class).create().get();
        // The services the app itself started are no part of this.
        shadowOf(app).clearStartedServices();

        AudioPlayManger.play(app, URL, 0);
        deliver(app, service);
        // Only the first three entries have a fixed order; progress callbacks follow them.
        assertEquals("normal,preparing,playing", String.join(",", states.subList(0, 3)));
        assertEquals(30000, AudioPlayManger.getDuration());
        assertTrue(states.contains("progress"));

        AudioPlayManger.pause(app);
        deliver(app, service);
        assertEquals("pause", states.get(states.size() - 1));

        AudioPlayManger.release(app);
        deliver(app, service);
        assertEquals("normal", states.get(states.size() - 1));
        // After release the duration reads 0 again.
        assertEquals(0, AudioPlayManger.getDuration());
    }

    /** What Android does with the started service's intent. */
    private static void deliver(Application app, AudioPlayService service) {
        // Takes the oldest queued start request, so each manager call is delivered in the order it
        // was made.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1 describe a plain first start.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder implements OnStateChangeListener {
        private final List<String> states;

        Recorder(List<String> states) {
            this.states = states;
        }

        @Override
        public void onStateNormal() {
            states.add("normal");
        }

        @Override
        public void onStatePreparing() {
            states.add("preparing");
        }

        @Override
        public void onStatePlaying() {
            states.add("playing");
        }

        @Override
        public void onStatePause() {
            states.add("pause");
        }

        @Override
        public void onStateError() {
            states.add("error");
        }

        @Override
        public void onStateAutoComplete() {
            states.add("complete");
        }

        @Override
        public void onProgressChange(int percent, long position, long duration) {
            // Consecutive progress callbacks add only one entry, so the list stays comparable
            // however often progress fires.
            if (!states.get(states.size() - 1).equals("progress")) states.add("progress");
        }
    }
}
