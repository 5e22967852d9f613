/*
 * Stand-in for the reading pen as the vendor SDK (com.actions.ibluz) sees it. The pen is a device
 * and is not rebuilt: discovery is handed on to Android's Bluetooth broadcasts; connect reports
 * the SPP connected state and then onConnected, disconnect the SPP disconnected state and then
 * onDisconnected (both posted to the main thread); frames sent to the pen go nowhere; and
 * receive(what, frame) lets a caller deliver a frame as the pen would, e.g. a scanned code or the
 * reply to the time inquiry, through the custom-command listener of the BluzManager on this
 * device.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.manager.BluzManager;

public class BluzDevice implements IBluzDevice {
    private static final int SPP_CONNECTED = 11;
    private static final int SPP_DISCONNECTED = 13;

    private final Context mContext;
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDiscoveryListener mOnDiscoveryListener;
    private OnConnectionListener mOnConnectionListener;
    private BluetoothDevice mConnectedDevice;
    private BluzManager mBluzManager;
    private BroadcastReceiver mDiscoveryReceiver;

    BluzDevice(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    @Override
    public boolean enable() {
        return mAdapter != null && mAdapter.enable();
    }

    @Override
    public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        mOnDiscoveryListener = listener;
        if (mDiscoveryReceiver != null) {
            return;
        }
        mDiscoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mOnDiscoveryListener == null) {
                    return;
                }
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    mOnDiscoveryListener.onDiscoveryStarted();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    mOnDiscoveryListener.onFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    mOnDiscoveryListener.onDiscoveryFinished();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mDiscoveryReceiver, filter);
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        mOnConnectionListener = listener;
    }

    @Override
    public void connect(final BluetoothDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnectedDevice = device;
                if (mOnDiscoveryListener != null) {
                    mOnDiscoveryListener.onConnectionStateChanged(device, SPP_CONNECTED);
                }
                if (mOnConnectionListener != null) {
                    mOnConnectionListener.onConnected(device);
                }
            }
        });
    }

    @Override
    public void disconnect(final BluetoothDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectedDevice == null || !mConnectedDevice.equals(device)) {
                    return;
                }
                mConnectedDevice = null;
                if (mOnDiscoveryListener != null) {
                    mOnDiscoveryListener.onConnectionStateChanged(device, SPP_DISCONNECTED);
                }
                if (mOnConnectionListener != null) {
                    mOnConnectionListener.onDisconnected(device);
                }
            }
        });
    }

    /** The stand-in opens serial (SPP) links only. */
    @Override
    public BluetoothDevice getConnectedA2dpDevice() {
        return null;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    /** Called by the BluzManager built on this device. */
    public void attach(BluzManager bluzManager) {
        mBluzManager = bluzManager;
    }

    /** Called by a BluzManager when it is released. */
    public void detach(BluzManager bluzManager) {
        if (mBluzManager == bluzManager) {
            mBluzManager = null;
        }
    }

    /** Delivers a frame from the pen, on the caller's thread; nothing happens while no link is up. */
    public void receive(int what, byte[] frame) {
        if (mConnectedDevice != null && mBluzManager != null) {
            mBluzManager.onCustomCommand(what, frame);
        }
    }
}
