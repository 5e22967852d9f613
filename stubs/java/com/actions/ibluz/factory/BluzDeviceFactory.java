/*
 * Stand-in for the vendor SDK's device factory (com.actions.ibluz). The phone has one Bluetooth
 * radio, so every call hands out the same stand-in device, whatever the connection type.
 */
package com.actions.ibluz.factory;

import android.content.Context;

public class BluzDeviceFactory {
    private static BluzDevice sDevice;

    public static IBluzDevice getDevice(Context context) {
        return getDevice(context, "SPP");
    }

    /** type is "SPP", "SPP_ONLY" or "BLE"; the stand-in opens a serial (SPP) link for each. */
    public static synchronized IBluzDevice getDevice(Context context, String type) {
        if (sDevice == null) {
            sDevice = new BluzDevice(context);
        }
        return sDevice;
    }
}
