/*
 * Converts the library's ring entries into ring records, copying source, id and name for each
 * entry and keeping the input order.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备支持的闹钟铃声
 */
public class BluetoothDeviceAlarmRingEntity {
    /** 铃声来源，见BluetoothDeviceAlarmManager.RingType */
    public int source;
    public int id;
    public String name;

    public static List<BluetoothDeviceAlarmRingEntity> from(List<BluzManagerData.RingEntry> entries) {
        // Null input gives null rather than an empty list. A null element inside the list throws
        // NullPointerException when its source field is read.
        if (entries == null) {
            return null;
        }
        List<BluetoothDeviceAlarmRingEntity> rings = new ArrayList<BluetoothDeviceAlarmRingEntity>();
        for (BluzManagerData.RingEntry entry : entries) {
            BluetoothDeviceAlarmRingEntity ring = new BluetoothDeviceAlarmRingEntity();
            ring.source = entry.source;
            ring.id = entry.id;
            ring.name = entry.name;
            rings.add(ring);
        }
        return rings;
    }
}
