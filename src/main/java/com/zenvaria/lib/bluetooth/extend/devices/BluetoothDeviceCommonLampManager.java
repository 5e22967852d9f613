/*
 * An eagerly created singleton whose setCommand only logs the received bytes under the CommonLamp
 * tag. It neither parses nor answers any command.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.ifeegoo.lib.toolbox.log.LogManager;

import java.util.Arrays;

/**
 * 普通灯管理器。该设备还没有扩展指令，收到的命令只记录日志。
 */
public final class BluetoothDeviceCommonLampManager {
    private static BluetoothDeviceCommonLampManager sBluetoothDeviceCommonLampManager = new BluetoothDeviceCommonLampManager();

    private BluetoothDeviceCommonLampManager() {
    }

    public static BluetoothDeviceCommonLampManager getInstance() {
        return sBluetoothDeviceCommonLampManager;
    }

    /**
     * 收到设备命令{命令类型, 子命令, 数据...}
     */
    public void setCommand(byte[] command) {
        // Arrays.toString renders a null array as null, so a null command is logged instead of
        // throwing.
        LogManager.d("CommonLamp", Arrays.toString(command));
    }
}
