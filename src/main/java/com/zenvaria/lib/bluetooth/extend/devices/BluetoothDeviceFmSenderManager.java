/*
 * An eagerly created singleton that receives FM sender commands and only writes them to the debug
 * log under the FmSender tag. Nothing is parsed and nothing is sent back.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.ifeegoo.lib.toolbox.log.LogManager;

import java.util.Arrays;

/**
 * FM发射器管理器。该设备还没有扩展指令，收到的命令只记录日志。
 */
public final class BluetoothDeviceFmSenderManager {
    private static BluetoothDeviceFmSenderManager sBluetoothDeviceFmSenderManager = new BluetoothDeviceFmSenderManager();

    private BluetoothDeviceFmSenderManager() {
    }

    public static BluetoothDeviceFmSenderManager getInstance() {
        return sBluetoothDeviceFmSenderManager;
    }

    /**
     * 收到设备命令{命令类型, 子命令, 数据...}
     */
    public void setCommand(byte[] command) {
        // A null command is logged as the text null rather than throwing.
        LogManager.d("FmSender", Arrays.toString(command));
    }
}
