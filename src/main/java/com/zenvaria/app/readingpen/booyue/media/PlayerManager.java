/*
 * One shared player for a list of Music entries. setMusicList stores the list, start index and
 * play type, then play() releases any old MediaPlayer and prepares a new one asynchronously.
 * onPrepared starts playback if that was asked for. Events go to the one PlayListener registered
 * for the current play type, and they name the track by symbol(): its id, or else its path. While
 * playing, a main-looper runnable reports progress once a second, and errors release the player.
 */
package com.zenvaria.app.readingpen.booyue.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.radio.Music;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a list of Music streams with one MediaPlayer and tells the listener of the list's
 * PlayType what happens. A finished track moves on to the next.
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    public enum PlayType {
        Net
    }

    /**
     * Time between progress reports, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 1000;
    /**
     * Created lazily without locking, and the Context given to getInstance is not kept.
     */
    private static PlayerManager instance;

    private MediaPlayer player;
    private List<Music> musics;
    /**
     * Position of the current track in musics. It must lie inside the list, because
     * getCurrentMusic does not check it.
     */
    private int index;
    private PlayType playType;
    /**
     * One listener per PlayType; a later setPlayListener for the same type replaces the earlier
     * one.
     */
    private Map<PlayType, PlayListener> listeners = new EnumMap<PlayType, PlayListener>(PlayType.class);
    /**
     * True only between onPrepared and the next release; start() needs the player in that state.
     */
    private boolean prepared;
    /**
     * Whether to start as soon as preparation ends. pause clears it, so a pending start is
     * dropped.
     */
    private boolean playWhenPrepared;
    /**
     * Bound to the main looper, so progress reports run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            PlayListener l = listener();
            // The runnable posts itself again only while the player is playing, so the loop stops
            // on its own after a pause, completion or release.
            if (player != null && player.isPlaying()) {
                if (l != null) {
                    long max = player.getDuration();
                    long pos = player.getCurrentPosition();
                    // Multiplying before dividing keeps integer precision: 30000 of 120000 ms
                    // gives 25. A duration of 0 or less reports 0 percent.
                    l.onMusicProgress(symbol(), pos, max, max > 0 ? (int) (pos * 100 / max) : 0);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private PlayerManager() {
    }

    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * The boolean argument is not used, and registering does not change the current play type.
     */
    public void setPlayListener(PlayListener listener, PlayType type, boolean b) {
        listeners.put(type, listener);
    }

    public void setMusicList(List<Music> list, int startIndex, boolean autoPlay, PlayType type) {
        PlayType old = playType;
        musics = list;
        index = startIndex;
        playType = type;
        // playType has already been replaced, so the new type's listener hears the change; old is
        // null on the first call.
        if (old != type && listener() != null) {
            listener().onPlayTypeChange(old, type);
        }
        play(autoPlay);
    }

    public Music getCurrentMusic() {
        return musics == null || musics.isEmpty() ? null : musics.get(index);
    }

    /**
     * There are three cases. A playing player pauses. A prepared but paused player resumes.
     * Otherwise the track is marked to start when ready, and a new player is built only if none
     * exists, such as after an error released it.
     */
    public void toggle() {
        if (player != null && player.isPlaying()) {
            pause();
        } else if (prepared) {
            start();
        } else if (getCurrentMusic() != null) {
            playWhenPrepared = true;
            if (player == null) {
                play(true);
            }
        }
    }

    public void next() {
        if (getCurrentMusic() != null) {
            // Wraps around: with 3 tracks, index 2 becomes 0.
            index = (index + 1) % musics.size();
            play(true);
        }
    }

    public void prev() {
        if (getCurrentMusic() != null) {
            // Adding size before the modulo keeps the result non-negative: with 3 tracks, index 0
            // gives (0-1+3)%3 = 2.
            index = (index - 1 + musics.size()) % musics.size();
            play(true);
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progress);
            if (listener() != null) {
                listener().onMusicPause(symbol());
            }
        }
    }

    /**
     * Stops progress reports, releases the player and forgets the listeners and list. playType
     * stays, and the singleton can be used again with a new setMusicList.
     */
    public void destoryAll() {
        handler.removeCallbacks(progress);
        release();
        listeners.clear();
        musics = null;
    }

    private void play(boolean autoPlay) {
        // Every track gets a fresh MediaPlayer. Releasing first frees the old one and clears
        // prepared, so toggle cannot start a player that has not been prepared.
        release();
        Music music = getCurrentMusic();
        if (music == null) {
            return;
        }
        playWhenPrepared = autoPlay;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        // onMusicChange fires before the data source is set, so it is reported even if that source
        // then fails.
        if (listener() != null) {
            listener().onMusicChange(symbol());
        }
        try {
            player.setDataSource(music.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync takes the same path as a player error:
            // release, then onMusicError.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        }
    }

    private void start() {
        // Runs only from onPrepared, or from toggle after it has checked prepared, so the player
        // is non-null and prepared here.
        player.start();
        if (listener() != null) {
            listener().onMusicStart(symbol());
        }
        // Removing before posting keeps at most one progress loop running.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private PlayListener listener() {
        // This is null before the first setMusicList, so all events are dropped until a type is
        // set.
        return playType == null ? null : listeners.get(playType);
    }

    private String symbol() {
        Music music = getCurrentMusic();
        if (music == null) {
            return null;
        }
        // The track's id is preferred, and its path is used when it has none.
        return music.getId() != null ? music.getId() : music.getPath();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        // next wraps past the last track to the first and starts with autoplay, so the list
        // repeats.
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progress);
        // The player is dropped, and a later toggle builds a new one for the same track.
        release();
        if (listener() != null) {
            listener().onMusicError(symbol(), what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would skip to the next track.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener() != null) {
            listener().onMusicBuffering(symbol(), percent);
        }
    }
}
