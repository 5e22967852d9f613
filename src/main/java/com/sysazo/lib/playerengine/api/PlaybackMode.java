package com.sysazo.lib.playerengine.api;

/**
 * How a PlayerEngine moves through its Playlist: in order, shuffled, or repeating one track.
 */
public enum PlaybackMode {
    ORDER, SHUFFLE, REPEAT_ONE
}
