/* Stand-in for the vendor SDK's device interface (com.actions.ibluz): the members the library calls. */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {
    boolean isEnabled();

    boolean enable();

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    void setOnConnectionListener(OnConnectionListener listener);

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    BluetoothDevice getConnectedA2dpDevice();

    BluetoothDevice getConnectedDevice();

    /**
     * Discovery reports, and the link's state: 1 to 5 are A2DP states (connected, connecting,
     * disconnected, failed, pairing) and 11 to 14 SPP states (connected, connecting,
     * disconnected, failed).
     */
    interface OnDiscoveryListener {
        void onDiscoveryStarted();

        void onFound(BluetoothDevice device);

        void onDiscoveryFinished();

        void onConnectionStateChanged(BluetoothDevice device, int state);
    }

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }
}
