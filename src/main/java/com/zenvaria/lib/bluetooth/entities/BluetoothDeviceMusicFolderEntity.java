/*
 * Has the same mapping as the alarm folder record, but typed for music folders. Each library
 * folder entry becomes a record holding its value and name, in input order.
 */
package com.zenvaria.lib.bluetooth.entities;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备上的音乐文件夹
 */
public class BluetoothDeviceMusicFolderEntity {
    public int value;
    public String name;

    public static List<BluetoothDeviceMusicFolderEntity> from(List<BluzManagerData.FolderEntry> entries) {
        // Null gives null; an empty list gives an empty list.
        if (entries == null) {
            return null;
        }
        List<BluetoothDeviceMusicFolderEntity> folders = new ArrayList<BluetoothDeviceMusicFolderEntity>();
        for (BluzManagerData.FolderEntry entry : entries) {
            BluetoothDeviceMusicFolderEntity folder = new BluetoothDeviceMusicFolderEntity();
            folder.value = entry.value;
            folder.name = entry.name;
            folders.add(folder);
        }
        return folders;
    }
}
