/*
 * A package-private singleton for USB-mode music that stores the library's music interface passed
 * in through setIMusicManager. The field is static, so each call replaces the reference for every
 * user of the singleton.
 */
package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.IMusicManager;

/**
 * 蓝牙设备USB模式音乐管理器
 */
public final class BluetoothDeviceUsbMusicManager extends BluetoothDeviceMusicManager implements
    BluetoothDeviceMusicManager.IBluetoothDeviceMusicManager {
    private static BluetoothDeviceUsbMusicManager sBluetoothDeviceUsbMusicManager = new
        BluetoothDeviceUsbMusicManager();
    private static IMusicManager sIMusicManager;

    private BluetoothDeviceUsbMusicManager() {
    }

    static BluetoothDeviceUsbMusicManager getInstance() {
        return sBluetoothDeviceUsbMusicManager;
    }

    //由设备管理类传进来
    void setIMusicManager(IMusicManager pIMusicManager) {
        sIMusicManager = pIMusicManager;
    }
}
