package com.sysazo.lib.playerengine.api;

/**
 * The tracks a PlayerEngine plays. PlayerEngine only names it; nothing builds one yet.
 */
public class Playlist {
}
