/*
 * An eagerly created singleton for remote controller commands. setCommand only writes the bytes to
 * the debug log under the RemoteController tag and decodes none of them.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.ifeegoo.lib.toolbox.log.LogManager;

import java.util.Arrays;

/**
 * 遥控器管理器。该设备还没有扩展指令，收到的命令只记录日志。
 */
public final class BluetoothDeviceRemoteControllerManager {
    private static BluetoothDeviceRemoteControllerManager sBluetoothDeviceRemoteControllerManager = new BluetoothDeviceRemoteControllerManager();

    private BluetoothDeviceRemoteControllerManager() {
    }

    public static BluetoothDeviceRemoteControllerManager getInstance() {
        return sBluetoothDeviceRemoteControllerManager;
    }

    /**
     * 收到设备命令{命令类型, 子命令, 数据...}
     */
    public void setCommand(byte[] command) {
        // A null array is logged as null rather than throwing.
        LogManager.d("RemoteController", Arrays.toString(command));
    }
}
