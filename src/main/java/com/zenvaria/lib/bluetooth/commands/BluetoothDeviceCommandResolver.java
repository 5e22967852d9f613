/*
 * parse takes a frame that has already passed isCommandValid and strips the header, length, type
 * and trailer. It hands what is left to the singleton manager chosen by byte 2. An unknown type is
 * dropped without an error.
 */
package com.zenvaria.lib.bluetooth.commands;

import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceCommonLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceRemoteControllerManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceSoundBoxManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.DeviceType;

import java.util.Arrays;

/**
 * 设备命令解析器：把一帧命令的{命令类型, 子命令, 数据...}交给该帧设备类型的管理器。
 */
public final class BluetoothDeviceCommandResolver {

    private BluetoothDeviceCommandResolver() {
    }

    /**
     * @param command 已经校验过的完整一帧
     */
    public static void parse(byte[] command) {
        // Copies from index 3 up to, but not including, the trailer: for a 9-byte frame that is
        // bytes 3 to 7, namely key, subKey and three data bytes. A frame shorter than four bytes
        // would make copyOfRange throw.
        byte[] content = Arrays.copyOfRange(command, 3, command.length - 1);
        // The type is a signed byte, so each DeviceType label must fit the byte range for this
        // switch to compile.
        switch (command[2]) {
            case DeviceType.LAMP_COMMON:
                BluetoothDeviceCommonLampManager.getInstance().setCommand(content);
                break;
            case DeviceType.LAMP_COLOR:
                BluetoothDeviceColorLampManager.getInstance().setCommand(content);
                break;
            case DeviceType.FM_SENDER:
                BluetoothDeviceFmSenderManager.getInstance().setCommand(content);
                break;
            case DeviceType.SOUND_BOX:
                BluetoothDeviceSoundBoxManager.getInstance().setCommand(content);
                break;
            case DeviceType.REMOTE_CONTROLLER:
                BluetoothDeviceRemoteControllerManager.getInstance().setCommand(content);
                break;
            case DeviceType.READING_PEN:
                BluetoothDeviceReadingPenManager.getInstance().setCommand(content);
                break;
            // A type with no manager here is ignored, and no manager sees its frame.
            default:
                break;
        }
    }
}
