/*
 * An abstract holder of the music listener contracts used by the music managers, plus an empty
 * marker interface that lets callers treat any implementing manager as one type. It has no state
 * or behaviour of its own; subclasses decide when each callback fires.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicSongEntity;

import java.util.List;

/**
 * 蓝牙设备音乐管理器的基类(卡模式和USB模式)，定义音乐相关的监听器。
 */
public abstract class BluetoothDeviceMusicManager {

    /** 音乐管理器的标记接口 */
    public interface IBluetoothDeviceMusicManager {
    }

    /** 播放状态改变 */
    public interface OnBluetoothDeviceMusicPlayStateChangedListener {
        void onBluetoothDeviceMusicPlayStateChanged(int playState);
    }

    /** 当前歌曲改变 */
    public interface OnBluetoothDeviceMusicSongChangedListener {
        void onBluetoothDeviceMusicSongChanged(BluetoothDeviceMusicSongEntity song);
    }

    /** 循环模式改变 */
    public interface OnBluetoothDeviceMusicLoopModeChangedListener {
        void onBluetoothDeviceMusicLoopModeChanged(int loopMode);
    }

    /** 歌词返回 */
    public interface OnBluetoothDeviceMusicLyricChangedListener {
        /**
         * The lyric is passed on as raw bytes, with no text decoding applied at this level.
         */
        void onBluetoothDeviceMusicLyricChanged(byte[] lyric);
    }

    /** 歌曲列表返回 */
    public interface OnBluetoothDeviceMusicSongListChangedListener {
        void onBluetoothDeviceMusicSongListChanged(List<BluetoothDeviceMusicSongEntity> songs);
    }
}
