/*
 * A plain alarm record, copied field for field to and from the library's AlarmEntry; the entry's
 * state flag maps to on. from() builds a new list of new objects and to() builds a new entry. All
 * fields are primitives or Strings, so later edits to a result never change the object it was
 * copied from.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备闹钟
 */
public class BluetoothDeviceAlarmEntity {
    public int index;
    public String title;
    /** true表示闹钟已开启 */
    public boolean on;
    public int hour;
    public int minute;
    /** 铃声来源，见BluetoothDeviceAlarmManager.RingType */
    public int ringType;
    public int ringId;

    public static List<BluetoothDeviceAlarmEntity> from(List<BluzManagerData.AlarmEntry> entries) {
        // A null list returns null rather than an empty list, so callers must check for it. An
        // empty list returns an empty list.
        if (entries == null) {
            return null;
        }
        List<BluetoothDeviceAlarmEntity> alarms = new ArrayList<BluetoothDeviceAlarmEntity>();
        for (BluzManagerData.AlarmEntry entry : entries) {
            BluetoothDeviceAlarmEntity alarm = new BluetoothDeviceAlarmEntity();
            alarm.index = entry.index;
            alarm.title = entry.title;
            alarm.on = entry.state;
            alarm.hour = entry.hour;
            alarm.minute = entry.minute;
            alarm.ringType = entry.ringType;
            alarm.ringId = entry.ringId;
            alarms.add(alarm);
        }
        return alarms;
    }

    public static BluzManagerData.AlarmEntry to(BluetoothDeviceAlarmEntity alarm) {
        // A null alarm returns null instead of an empty entry.
        if (alarm == null) {
            return null;
        }
        BluzManagerData.AlarmEntry entry = new BluzManagerData.AlarmEntry();
        entry.index = alarm.index;
        entry.title = alarm.title;
        entry.state = alarm.on;
        entry.hour = alarm.hour;
        entry.minute = alarm.minute;
        entry.ringType = alarm.ringType;
        entry.ringId = alarm.ringId;
        return entry;
    }
}
