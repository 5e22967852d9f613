/*
 * An eagerly created singleton for sound box commands. Every received command is only logged under
 * the SoundBox tag, with no parsing and no reply.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.ifeegoo.lib.toolbox.log.LogManager;

import java.util.Arrays;

/**
 * 音箱管理器。该设备还没有扩展指令，收到的命令只记录日志。
 */
public final class BluetoothDeviceSoundBoxManager {
    private static BluetoothDeviceSoundBoxManager sBluetoothDeviceSoundBoxManager = new BluetoothDeviceSoundBoxManager();

    private BluetoothDeviceSoundBoxManager() {
    }

    public static BluetoothDeviceSoundBoxManager getInstance() {
        return sBluetoothDeviceSoundBoxManager;
    }

    /**
     * 收到设备命令{命令类型, 子命令, 数据...}
     */
    public void setCommand(byte[] command) {
        // Arrays.toString renders a null command as null, so this line does not throw on it.
        LogManager.d("SoundBox", Arrays.toString(command));
    }
}
