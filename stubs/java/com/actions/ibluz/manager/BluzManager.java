/*
 * Stand-in for the vendor SDK's BluzManager (com.actions.ibluz): the session with a connected
 * device. The pen is not rebuilt: ready is posted to the main thread, custom commands sent to the
 * device go nowhere, the device reports no features, modes or media (no card, USB, line-in, radio
 * or alarm managers), and frames the stand-in device receives reach the custom-command listener.
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDevice;
import com.actions.ibluz.factory.IBluzDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BluzManager {
    private final IBluzDevice mDevice;
    private BluzManagerData.OnCustomCommandListener mOnCustomCommandListener;
    private boolean mReleased;

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        mDevice = device;
        if (device instanceof BluzDevice) {
            ((BluzDevice) device).attach(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    public boolean isFeatureSupport(int feature) {
        return false;
    }

    public boolean isContentChanged() {
        return false;
    }

    public void setMode(int mode) {
    }

    public void setVolume(int volume) {
    }

    public void switchMute() {
    }

    public void setEQParam(int[] param) {
    }

    public void setEQMode(int eqMode) {
    }

    public void setSystemTime() {
    }

    public void setSystemTime(Calendar calendar) {
    }

    public List<BluzManagerData.FolderEntry> getMusicFolderList() {
        return new ArrayList<BluzManagerData.FolderEntry>();
    }

    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
    }

    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        mOnCustomCommandListener = listener;
    }

    public IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener) {
        return null;
    }

    public IAuxManager getAuxManager(BluzManagerData.OnManagerReadyListener listener) {
        return null;
    }

    public IRadioManager getRadioManager(BluzManagerData.OnManagerReadyListener listener) {
        return null;
    }

    public IAlarmManager getAlarmManager(BluzManagerData.OnManagerReadyListener listener) {
        return null;
    }

    /** Sends a custom command to the device; the stand-in device takes it and does nothing. */
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
    }

    /** A frame from the device (see BluzDevice.receive). */
    public void onCustomCommand(int what, byte[] data) {
        if (!mReleased && mOnCustomCommandListener != null) {
            mOnCustomCommandListener.onReady(what, 0, 0, data);
        }
    }

    public void release() {
        mReleased = true;
        if (mDevice instanceof BluzDevice) {
            ((BluzDevice) mDevice).detach(this);
        }
    }
}
