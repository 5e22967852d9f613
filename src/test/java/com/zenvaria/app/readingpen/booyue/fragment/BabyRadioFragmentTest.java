/*
 * Opens the park's radio page, page 2, in a plain FragmentActivity through
 * BookMallFragmentTest.openPark, against the server that ServerTest provides. Robolectric's
 * ShadowMediaPlayer is given a duration for each of the three track URLs. The test checks the
 * default channel and a channel switch made while an older channel's answer is still queued. It
 * also checks that play/pause, next and previous move between tracks and swap the play icon.
 * PlayerManager is a singleton, so its players are released after each test.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import static com.zenvaria.app.readingpen.booyue.fragment.BookMallFragmentTest.texts;
import static com.zenvaria.app.readingpen.booyue.fragment.BookMallFragmentTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.ServerTest;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The radio, the park's page 2, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BabyRadioFragmentTest extends ServerTest {

    @After
    public void release() {
        // Releases every player so the next test starts with none playing.
        PlayerManager.getInstance(null).destoryAll();
    }

    /**
     * Returns the resource the drawable was created from, which tells the play selector apart from
     * the pause selector.
     */
    static int shownImage(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheChosenChannelsTracksAndDropsTheOldChannelsLateAnswer() throws Exception {
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. Each track is 60 s long and ready after a 10 ms preparation delay.
        for (String track : new String[] {"11", "12", "21"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/files/audio/" + track + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(60000, 10));
        }
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        BookMallFragmentTest.openPark(host, 2);

        final AdapterView<?> gallery = (AdapterView<?>) host.findViewById(R.id.gv_radio);
        final TextView name = (TextView) host.findViewById(R.id.tv_music_name);
        final ImageView play = (ImageView) host.findViewById(R.id.iv_play);
        // the default channel is the fourth, or the last of fewer
        waitUntil(() -> "Three Pigs".equals(name.getText().toString()) && shownImage(play) == R.drawable.selector_btn_pause);
        assertEquals("[Songs, Stories]", texts(gallery, R.id.tv_channel_name).toString());
        // The channel image URL is read from the view's tag.
        assertEquals(server.url() + "/files/img/channel-stories.png", host.findViewById(R.id.iv_music_image).getTag());

        // Stories is asked for again and its answer waits in the queue while Songs is chosen:
        // no player may get a Stories track after that
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Only players created from here on are recorded, so the list counts the players that
        // follow the channel switch.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Stories, at index 1, is requested, and the 300 ms sleep gives its answer time to be
        // queued before Songs, at index 0, is chosen.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        Thread.sleep(300);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        waitUntil(() -> players.size() > 0 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("Twinkle", name.getText().toString());
        assertEquals(R.drawable.selector_btn_pause, shownImage(play));
        // Exactly one player exists, and it has Songs' first track, so the late Stories answer
        // created none.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(server.url() + "/files/audio/11.wav"), players.get(0).getDataSource());
        assertEquals(server.url() + "/files/img/channel-songs.png", host.findViewById(R.id.iv_music_image).getTag());

        // Tapping while playing pauses, which puts the play icon back.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.selector_btn_play, shownImage(play));
        host.findViewById(R.id.iv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ABC Song", name.getText().toString());
        host.findViewById(R.id.iv_pre).performClick();
        // Index 2 is the third player since the listener was set, for Twinkle, ABC Song and then
        // Twinkle again.
        waitUntil(() -> players.get(2).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("Twinkle", name.getText().toString());
        assertEquals(R.drawable.selector_btn_pause, shownImage(play));
    }
}
