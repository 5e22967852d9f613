package com.sysazo.lib.playerengine.core;

import com.sysazo.lib.playerengine.api.PlaybackMode;
import com.sysazo.lib.playerengine.api.Playlist;

/**
 * 播放器接口
 */
public interface PlayerEngine {

    /**
     * 播放状态监听
     */
    void setListener(PlayerListener l);

    /**
     * 正在播放
     */
    boolean isPlaying();


    /**
     * 开始播放
     */
    void play();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 恢复播放
     */
    void resume();

    /**
     * 上一曲
     */
    void prev();

    /**
     * 切换歌曲
     *
     * @param trackIndex 列表中索引
     */
    void skipTo(int trackIndex);

    /**
     * 下一曲
     */
    void next();

    /**
     * 设置播放列表
     */
    void setPlaylist(Playlist playlist);

    /**
     * 获取播放列表
     */
    Playlist getPlaylist();

    /**
     * 设置播放模式
     */
    void setPlaybackMode(PlaybackMode playbackMode);

    /**
     * 获取播放模式
     */
    PlaybackMode getPlaybackMode();

    /**
     * 获取播放进度
     */
    int getCurrentPlayPercent();

    /**
     * 跳转到指定进度
     */
    void seekTo(int percent);

    /**
     * 设置唤醒模式
     */
    void setWakeMode();

    /**
     * 获取播放状态监听
     */
    PlayerListener getListener();

    /**
     * 播放或暂停
     */
    boolean toggle();


    /**
     * 设置左右声道音量
     */
    void setVolume(float left, float right);
}
