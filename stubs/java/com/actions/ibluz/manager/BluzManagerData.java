/*
 * Stand-in for the pen's vendor SDK (com.actions.ibluz), which can't be had: the callback
 * interfaces and data entries the bluetooth library uses. The entries' fields are this
 * stand-in's own choice; the library's entity classes read them.
 */
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnGlobalUIChangedListener {
        void onBatteryChanged(int battery, boolean charging);

        void onEQChanged(int eq);

        void onModeChanged(int mode);

        void onVolumeChanged(int volume, boolean mute);
    }

    public interface OnCustomCommandListener {
        void onReady(int what, int arg1, int arg2, byte[] data);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean plugIn);

        void onLineinChanged(boolean plugIn);

        void onUhostChanged(boolean plugIn);
    }

    public interface OnRadioUIChangedListener {
        void onBandChanged(int band);

        void onChannelChanged(int channel);

        void onStateChanged(int state);
    }

    public interface OnScanCompletionListener {
        void onCompletion(List<RadioEntry> radios);
    }

    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnMusicUIChangedListener {
        void onLoopChanged(int loopMode);

        void onStateChanged(int playState);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnLyricEntryReadyListener {
        void onReady(byte[] lyric);
    }

    /** A song of the device's play list. */
    public static class PListEntry {
        public int index;
        public String name;
    }

    /** The song playing now. */
    public static class MusicEntry {
        public String title;
        public String artist;
        public String album;
    }

    /** A radio channel; channel is the frequency. */
    public static class RadioEntry {
        public int channel;
        public String name;
    }

    /** A folder of music or of alarm rings. */
    public static class FolderEntry {
        public int value;
        public String name;
    }

    /** A device alarm. */
    public static class AlarmEntry {
        public int index;
        public String title;
        public boolean state;
        public int hour;
        public int minute;
        public int ringType;
        public int ringId;
    }

    /** A ring an alarm can use. */
    public static class RingEntry {
        public int source;
        public int id;
        public String name;
    }
}
