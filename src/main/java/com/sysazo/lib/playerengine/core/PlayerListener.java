package com.sysazo.lib.playerengine.core;

/**
 * Hears a PlayerEngine's playback state. PlayerEngine only names it; nothing implements it yet.
 */
public interface PlayerListener {
}
