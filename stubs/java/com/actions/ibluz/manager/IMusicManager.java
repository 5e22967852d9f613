/* Stand-in for the vendor SDK's music manager interface (com.actions.ibluz): the members the library calls. */
package com.actions.ibluz.manager;

public interface IMusicManager {
    void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener);

    void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener);

    int getPListSize();

    void getPList(int start, int count, BluzManagerData.OnPListEntryReadyListener listener);

    void setPList(short[] sequence);

    void play();

    void pause();

    void previous();

    void next();

    void select(int index);

    void setLoopMode(int loopMode);

    int getDuration();

    int getCurrentPosition();

    void getLyric(BluzManagerData.OnLyricEntryReadyListener listener);
}
