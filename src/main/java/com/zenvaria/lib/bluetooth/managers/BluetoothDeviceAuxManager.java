/*
 * A package-private singleton that holds the library's AUX interface, set from inside the package
 * through setIAuxManager. The reference is stored in a static field, so the last value set
 * replaces any earlier one for every user.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.IAuxManager;

/**
 * 蓝牙设备AUX(音频输入)管理器
 */
public final class BluetoothDeviceAuxManager {
    private static BluetoothDeviceAuxManager sBluetoothDeviceAuxManager = new BluetoothDeviceAuxManager();
    private static IAuxManager sIAuxManager;

    private BluetoothDeviceAuxManager() {
    }

    static BluetoothDeviceAuxManager getInstance() {
        return sBluetoothDeviceAuxManager;
    }

    //由设备管理类传进来
    void setIAuxManager(IAuxManager pIAuxManager) {
        sIAuxManager = pIAuxManager;
    }
}
