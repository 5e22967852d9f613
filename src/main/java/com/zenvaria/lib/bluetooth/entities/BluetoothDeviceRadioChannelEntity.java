/*
 * Turns the library's radio entries into channel records. For each entry it copies the frequency
 * into channel, along with the name, keeping the input order.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 收音机频道
 */
public class BluetoothDeviceRadioChannelEntity {
    /** 频率 */
    public int channel;
    public String name;

    public static List<BluetoothDeviceRadioChannelEntity> from(List<BluzManagerData.RadioEntry> entries) {
        // Null input returns null; only an empty input gives back an empty list.
        if (entries == null) {
            return null;
        }
        List<BluetoothDeviceRadioChannelEntity> channels = new ArrayList<BluetoothDeviceRadioChannelEntity>();
        for (BluzManagerData.RadioEntry entry : entries) {
            BluetoothDeviceRadioChannelEntity radioChannel = new BluetoothDeviceRadioChannelEntity();
            radioChannel.channel = entry.channel;
            radioChannel.name = entry.name;
            channels.add(radioChannel);
        }
        return channels;
    }
}
