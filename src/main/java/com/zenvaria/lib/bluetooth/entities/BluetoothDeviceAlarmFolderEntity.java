/*
 * Converts the library's folder entries into ring-folder records, copying value and name for each
 * entry and keeping the input order.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备上的铃声文件夹
 */
public class BluetoothDeviceAlarmFolderEntity {
    public int value;
    public String name;

    public static List<BluetoothDeviceAlarmFolderEntity> from(List<BluzManagerData.FolderEntry> entries) {
        // Null input returns null rather than an empty list, so callers must check for it. An
        // empty input returns an empty list.
        if (entries == null) {
            return null;
        }
        List<BluetoothDeviceAlarmFolderEntity> folders = new ArrayList<BluetoothDeviceAlarmFolderEntity>();
        for (BluzManagerData.FolderEntry entry : entries) {
            BluetoothDeviceAlarmFolderEntity folder = new BluetoothDeviceAlarmFolderEntity();
            folder.value = entry.value;
            folder.name = entry.name;
            folders.add(folder);
        }
        return folders;
    }
}
