/*
 * Builds song records from two library shapes. Playlist entries supply index and name. The
 * current-music entry supplies name, artist and album, and its index stays at the default of -1.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备上的一首歌曲
 */
public class BluetoothDeviceMusicSongEntity {
    /** 在播放列表中的索引，从0开始；当前歌曲为-1 */
    public int index = -1;
    public String name;
    public String artist;
    public String album;

    /**
     * Only index and name are copied from playlist entries, so artist and album stay null on these
     * records.
     */
    public static List<BluetoothDeviceMusicSongEntity> from(List<BluzManagerData.PListEntry> entries) {
        if (entries == null) {
            return null;
        }
        List<BluetoothDeviceMusicSongEntity> songs = new ArrayList<BluetoothDeviceMusicSongEntity>();
        for (BluzManagerData.PListEntry entry : entries) {
            BluetoothDeviceMusicSongEntity song = new BluetoothDeviceMusicSongEntity();
            song.index = entry.index;
            song.name = entry.name;
            songs.add(song);
        }
        return songs;
    }

    /**
     * No index is set here, so the -1 default marks the result as the current song. A null entry
     * returns null.
     */
    public static BluetoothDeviceMusicSongEntity from(BluzManagerData.MusicEntry entry) {
        if (entry == null) {
            return null;
        }
        BluetoothDeviceMusicSongEntity song = new BluetoothDeviceMusicSongEntity();
        song.name = entry.title;
        song.artist = entry.artist;
        song.album = entry.album;
        return song;
    }
}
