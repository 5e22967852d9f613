/*
 * Static helpers that check, switch on or switch off the default Bluetooth adapter; a device with
 * no adapter counts as disabled.
 */
package com.zenvaria.app.readingpen.booyue.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * 系统蓝牙操作类
 */
public class BluetoothUtil {
	
	/**
	 * 是否开启蓝牙
	 */
	public static boolean isBluetoothEnable() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			return false;
		}
		return mBluetoothAdapter.isEnabled();
	}
	
	/**
	 * 开启蓝牙
	 */
	public static boolean enableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		return true;
	}
	
	/**
	 * 禁用蓝牙
	 */
	public static void disableBluetooth() {
		// Does nothing on a device without an adapter or when Bluetooth is already off.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			return;
		}
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
	}

}
