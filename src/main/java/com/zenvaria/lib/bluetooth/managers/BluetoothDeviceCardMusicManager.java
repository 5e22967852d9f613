package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

public final class BluetoothDeviceCardMusicManager extends BluetoothDeviceMusicManager implements
    BluzManagerData.OnPListEntryReadyListener, BluzManagerData
    .OnMusicUIChangedListener, BluzManagerData.OnMusicEntryChangedListener,
    BluzManagerData.OnLyricEntryReadyListener, BluetoothDeviceMusicManager
    .IBluetoothDeviceMusicManager {
    /**
     * Single instance with static state. setIMusicManager must run before any device call does
     * anything.
     */
    private static BluetoothDeviceCardMusicManager sBluetoothDeviceCardMusicManager = new
        BluetoothDeviceCardMusicManager();
    private static IMusicManager sIMusicManager;
    private static OnBluetoothDeviceMusicPlayStateChangedListener
        sOnBluetoothDeviceMusicPlayStateChangedListener;
    private static OnBluetoothDeviceMusicSongChangedListener
        sOnBluetoothDeviceMusicSongChangedListener;
    private static OnBluetoothDeviceMusicLoopModeChangedListener
        sOnBluetoothDeviceMusicLoopModeChangedListener;
    private static OnBluetoothDeviceMusicLyricChangedListener
        sOnBluetoothDeviceMusicLyricChangedListener;
    private static OnBluetoothDeviceMusicSongListChangedListener
        sOnBluetoothDeviceMusicSongListChangedListener;
    private static BluetoothDeviceMusicSongEntity sBluetoothDeviceMusicCurrentSongEntity;
    /**
     * -2 marks "not reported since setIMusicManager". This keeps it separate from any mode or
     * state the device sends.
     */
    private static int sBluetoothDeviceMusicCurrentLoopMode = -2;
    private static int sBluetoothDeviceMusicCurrentPlayState = -2;
    /**
     * Step counter used only by switchLoopMode. It is cleared in resetValues.
     */
    private static int sCurrentModeSwitch;

    private BluetoothDeviceCardMusicManager() {
    }

    static BluetoothDeviceCardMusicManager getInstance() {
        return sBluetoothDeviceCardMusicManager;
    }

    //en:Passed in by the device manager. Setting it clears the cached song, loop mode and play state.
    //cn:由设备管理类传进来，设置后将清空之前缓存的歌曲、循环模式和播放状态。
    void setIMusicManager(IMusicManager pIMusicManager) {
        // Clear the cached song, loop mode and play state before taking the new manager, so
        // nothing from the previous device remains. pIMusicManager must be non-null. The list and
        // lyric callbacks are not registered here; getSongList and getLyric pass this with each
        // request instead.
        resetValues();
        sIMusicManager = pIMusicManager;
        sIMusicManager.setOnMusicUIChangedListener(this);
        sIMusicManager.setOnMusicEntryChangedListener(this);
    }

    //en: If released, it will not receive the corresponding status change.
    //cn:设置蓝牙设备音频播放状态改变的监听(如果释放，则不会收到相应状态改变的监听)。
    public void setOnBluetoothDeviceMusicPlayStateChangedListener
    (OnBluetoothDeviceMusicPlayStateChangedListener
         pOnBluetoothDeviceMusicPlayStateChangedListener) {
        sOnBluetoothDeviceMusicPlayStateChangedListener =
            pOnBluetoothDeviceMusicPlayStateChangedListener;
    }

    //en:Set the OnBluetoothDeviceMusicSongChangedListener to listen to song changes on the Bluetooth device.
    //If the value is released, the corresponding status will not be received.
    //cn:设置蓝牙设备音频歌曲改变的监听(如果释放，则不会收到相应状态改变的监听)。
    public void setOnBluetoothDeviceMusicSongChangedListener
    (OnBluetoothDeviceMusicSongChangedListener
         pOnBluetoothDeviceMusicSongChangedListener) {
        sOnBluetoothDeviceMusicSongChangedListener = pOnBluetoothDeviceMusicSongChangedListener;
    }

    //en:Set the OnBluetoothDeviceMusicLoopModeChangedListener to listen to loop mode changes on the
    // Bluetooth device.
    //If the value is released, the corresponding status will not be received.
    //cn:设置蓝牙设备音频循环模式改变的监听(如果释放，则不会收到相应状态改变的监听)。
    public void setOnBluetoothDeviceMusicLoopModeChangedListener
    (OnBluetoothDeviceMusicLoopModeChangedListener
         pOnBluetoothDeviceMusicLoopModeChangedListener) {
        sOnBluetoothDeviceMusicLoopModeChangedListener = pOnBluetoothDeviceMusicLoopModeChangedListener;
    }

    //en:Set the Bluetooth device audio lyric listener (if released, you will not receive
    // the corresponding state change).
    //cn:设置蓝牙设备音频歌词改变监听(如果释放，则不会收到相应状态改变的监听)。

    public void setOnBluetoothDeviceMusicLyricChangedListener
    (OnBluetoothDeviceMusicLyricChangedListener
         pOnBluetoothDeviceMusicLyricChangedListener) {
        sOnBluetoothDeviceMusicLyricChangedListener = pOnBluetoothDeviceMusicLyricChangedListener;
    }

    //Get the total number of songs at the Bluetooth device end.
    public int getSongSize() {
        // -1 means no manager is set, which is different from an empty list (0).
        return null != sIMusicManager ? sIMusicManager.getPListSize() : -1;
    }

    //en:Request pCount songs starting at pStart; the result arrives through the given listener
    //cn:从pStart开始获取pCount首歌曲，结果通过传入的监听返回
    public void getSongList(int pStart, int pCount, OnBluetoothDeviceMusicSongListChangedListener
        pOnBluetoothDeviceMusicSongListChangedListener) {
        // With a null listener no request is sent at all. Only one list listener is held, so a
        // later request redirects an earlier pending result to the newest listener.
        if (null != pOnBluetoothDeviceMusicSongListChangedListener) {
            sOnBluetoothDeviceMusicSongListChangedListener = pOnBluetoothDeviceMusicSongListChangedListener;
            if (null != sIMusicManager) {
                sIMusicManager.getPList(pStart, pCount, this);
            }
        }
    }

    //en:Start playing.
    //cn:开始播放。
    public void play() {
        if (null != sIMusicManager) {
            sIMusicManager.play();
        }
    }

    //en:Pause the playback.
    //cn:暂停播放。
    public void pause() {
        if (null != sIMusicManager) {
            sIMusicManager.pause();
        }
    }

    //en:Play the previous song.
    //cn:播放上一首歌。
    public void previous() {
        if (null != sIMusicManager) {
            sIMusicManager.previous();
        }
    }

    //en:Play the next song.
    //cn:播放下一首。
    public void next() {
        if (null != sIMusicManager) {
            sIMusicManager.next();
        }
    }

    //en:Play the selected song, the index from 0
    //cn:播放选中歌曲，索引从0开始
    public void select(int pSongIndex) {
        if (null != sIMusicManager) {
            sIMusicManager.select(pSongIndex);
        }
    }

    //en:Set the cycle mode.
    //cn:设置循环模式。
    public void setLoopMode(int pLoopMode) {
        if (null != sIMusicManager) {
            sIMusicManager.setLoopMode(pLoopMode);
        }
    }

    //en:Switch loop model (0 -> 1 -> 3, stops after 3)
    //cn:切换循环模式
    public void switchLoopMode() {
        if (null != sIMusicManager) {
            // Depends on the cached mode from onLoopChanged. Calling twice before the device
            // confirms sends the same mode twice, e.g. cached 0 gives setLoopMode(1) both times.
            int currentLoopMode = getCurrentLoopMode();
            // Map the current mode to a step, then add one. 0 becomes 2 and sends 1, 1 becomes 3
            // and sends 3, and 3 becomes 1 and sends 0. The cycle is 0 to 1 to 3 to 0.
            switch (currentLoopMode) {
                case 0:
                    sCurrentModeSwitch = 1;
                    break;
                case 1:
                    sCurrentModeSwitch = 2;
                    break;
                case 3:
                    sCurrentModeSwitch = 0;
                    break;
            }
            sCurrentModeSwitch++;
            // With any other mode (e.g. -2 before a report) the previous step is kept. Starting
            // from 0 the calls send 0, then 1, then 3, and after that nothing until a known mode
            // arrives.
            if (sCurrentModeSwitch > 3) {
                return;
            }
            switch (sCurrentModeSwitch) {
                case 1:
                    sIMusicManager.setLoopMode(0);
                    break;
                case 2:
                    sIMusicManager.setLoopMode(1);
                    break;
                case 3:
                    sIMusicManager.setLoopMode(3);
                    break;
            }
        }
    }

    //en:Get the current song
    //cn:获得当前播放的歌曲
    public BluetoothDeviceMusicSongEntity getCurrentSong() {
        // Returns null after setIMusicManager until onChanged reports a song.
        return sBluetoothDeviceMusicCurrentSongEntity;
    }

    //en:Get the current broadcast state, including play, pause, waiting, Unknown.
    //cn:获取当前播放状态，包括播放、暂停、等待、未知。
    public int getCurrentPlayState() {
        return sBluetoothDeviceMusicCurrentPlayState;
    }

    //en:Get the current cycle mode, including single, loop, random, unknown.
    //cn:获取当前播放循环模式，包括单曲、循环、随机、未知。
    public int getCurrentLoopMode() {
        return sBluetoothDeviceMusicCurrentLoopMode;
    }

    //en:Get how much time the current song is.
    //cn:获取当前歌曲的时长。
    public int getCurrentSongDuration() {
        // -1 means no manager is set.
        return null != sIMusicManager ? sIMusicManager.getDuration() : -1;
    }

    //en:Request the lyric; it arrives through the OnBluetoothDeviceMusicLyricChangedListener.
    //cn:获取歌词，结果通过OnBluetoothDeviceMusicLyricChangedListener返回。
    public void getLyric() {
        if (null != sIMusicManager) {
            sIMusicManager.getLyric(this);
        }
    }

    //en:Get the current progress of the current audio playback,
    // you can take the current progress of the song.
    //cn:获取当前播放音频的当前进度，可以用来取歌曲当前进度。
    public int getCurrentSongCurrentPosition() {
        // -1 means no manager is set.
        return null != sIMusicManager ? sIMusicManager.getCurrentPosition() : -1;
    }

    //en:Set the play list order as a sequence of song indices.
    //cn:按歌曲索引序列设置播放列表顺序。
    public void setPList(short[] pSequence) {
        if (null != sIMusicManager) {
            sIMusicManager.setPList(pSequence);
        }
    }

    /**
     * These values match the field initialisers, so a new device starts in the same state as a
     * fresh load.
     */
    private void resetValues() {
        sCurrentModeSwitch = 0;
        sBluetoothDeviceMusicCurrentSongEntity = null;
        sBluetoothDeviceMusicCurrentLoopMode = -2;
        sBluetoothDeviceMusicCurrentPlayState = -2;
    }

    //region Listener
    @Override
    public void onReady(List<BluzManagerData.PListEntry> pPListEntries) {
        if (null != sOnBluetoothDeviceMusicSongListChangedListener) {
            sOnBluetoothDeviceMusicSongListChangedListener
                .onBluetoothDeviceMusicSongListChanged(BluetoothDeviceMusicSongEntity.from
                    (pPListEntries));
        }
    }

    @Override
    public void onLoopChanged(int pLoopMode) {
        // Cache the mode before notifying. switchLoopMode reads this value.
        sBluetoothDeviceMusicCurrentLoopMode = pLoopMode;
        if (null != sOnBluetoothDeviceMusicLoopModeChangedListener) {
            sOnBluetoothDeviceMusicLoopModeChangedListener
                .onBluetoothDeviceMusicLoopModeChanged(pLoopMode);
        }
    }

    @Override
    public void onStateChanged(int pPlayState) {
        // Cache the state before notifying, so getCurrentPlayState inside the listener sees the
        // new value.
        sBluetoothDeviceMusicCurrentPlayState = pPlayState;
        if (null != sOnBluetoothDeviceMusicPlayStateChangedListener) {
            sOnBluetoothDeviceMusicPlayStateChangedListener
                .onBluetoothDeviceMusicPlayStateChanged(pPlayState);
        }
    }

    @Override
    public void onChanged(BluzManagerData.MusicEntry pMusicEntry) {
        // Cache the song before notifying. The listener receives the result of a second from call,
        // not the cached field.
        sBluetoothDeviceMusicCurrentSongEntity = BluetoothDeviceMusicSongEntity.from(pMusicEntry);
        if (null != sOnBluetoothDeviceMusicSongChangedListener) {
            sOnBluetoothDeviceMusicSongChangedListener
                .onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity.from
                    (pMusicEntry));
        }
    }

    @Override
    public void onReady(byte[] pLyric) {
        if (null != sOnBluetoothDeviceMusicLyricChangedListener) {
            sOnBluetoothDeviceMusicLyricChangedListener
                .onBluetoothDeviceMusicLyricChanged(pLyric);
        }
    }
    //endregion
}
