/*
 * Exercises the PlayerManager singleton on Robolectric's ShadowMediaPlayer with two registered
 * tracks. A listener logs each callback as "event id" and a reflective read of the private player
 * field gives the playing state. One test walks start, next, two toggles and a pause, asserting
 * the exact event order.
 */
package com.zenvaria.app.readingpen.booyue.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.radio.Music;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private final List<String> events = new ArrayList<String>();

    /**
     * Progress callbacks are ignored, so the indexes asserted into events count only start, pause,
     * change and error.
     */
    private final PlayListener listener = new PlayListener() {
        public void onMusicProgress(String s, long progress, long max, int percent) {
        }

        public void onMusicStart(String s) {
            events.add("start " + s);
        }

        public void onMusicPause(String s) {
            events.add("pause " + s);
        }

        public void onMusicChange(String s) {
            events.add("change " + s);
        }

        public void onMusicError(String s, int type, int code) {
            events.add("error " + s);
        }
    };

    private static Music track(String id) {
        String path = "http://127.0.0.1/radio/" + id + ".mp3";
        // The shadow player needs media info for each data source: here a 60000 ms duration and a
        // 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 10));
        Music music = new Music();
        music.setId(id);
        music.setPath(path);
        return music;
    }

    private static void idle() {
        // Advancing 50 ms passes the 10 ms preparation delay, so preparation registered above can
        // complete before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static boolean playing(PlayerManager manager) throws Exception {
        Field f = PlayerManager.class.getDeclaredField("player");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(manager);
        // A null player counts as not playing.
        return player != null && player.isPlaying();
    }

    @After
    public void tearDown() {
        // Run after each test so the singleton does not carry this test's player into the next
        // one.
        PlayerManager.getInstance(RuntimeEnvironment.getApplication()).destoryAll();
    }

    @Test
    public void radioPlaysMovesOnTogglesAndIsPausedByOtherScreens() throws Exception {
        PlayerManager manager = PlayerManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setPlayListener(listener, PlayerManager.PlayType.Net, true);
        List<Music> list = new ArrayList<Music>();
        list.add(track("a"));
        list.add(track("b"));
        manager.setMusicList(list, 0, true, PlayerManager.PlayType.Net);
        idle();
        assertEquals("[change a, start a]", events.toString());
        assertTrue(playing(manager));

        manager.next();
        idle();
        assertEquals("b", manager.getCurrentMusic().getId());
        assertTrue(events.contains("change b") && events.contains("start b"));

        manager.toggle();
        assertFalse(playing(manager));
        manager.toggle();
        assertTrue(playing(manager));
        // Before the toggles events holds four entries (change a, start a, change b, start b), so
        // the two toggles land at indexes 4 and 5.
        assertEquals("[pause b, start b]", events.subList(4, 6).toString());

        // A separate getInstance call reaches the same singleton, as another screen would, and its
        // pause must reach this listener too.
        PlayerManager.getInstance(RuntimeEnvironment.getApplication()).pause();
        assertFalse(playing(manager));
        assertEquals("pause b", events.get(events.size() - 1));
    }
}
