/*
 * Action string for the broadcast the Bluetooth proxy sends whenever BLE connection state changes.
 */
package com.zenvaria.app.readingpen.booyue.bluetooth;

public class BLEContents  {

	public static final String  BLE_ACTION_CONNECT_STATE = "ble.action.connect.state" ;
	
}
