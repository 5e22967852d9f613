/*
 * The build overloads turn ints or bytes into one data array and funnel into the byte[] form,
 * which lays out the frame. send passes a frame to the BluzManager held by setBluzManager, and
 * isCommandValid checks an incoming frame's header, length byte and trailer. sBluzManager is
 * static and shared by every caller, and send does nothing until it is set.
 */
package com.zenvaria.lib.bluetooth.commands;

import com.actions.ibluz.manager.BluzManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

/**
 * 自定义命令的组帧、校验和发送。帧格式见{@link BluetoothDeviceCommandProtocol}。
 */
public final class BluetoothDeviceCommandManager {
    /* 命令发送者，设备就绪时由BluetoothDeviceManager设置 */
    private static BluzManager sBluzManager;

    private BluetoothDeviceCommandManager() {
    }

    /**
     * 判断设备类型是否都有效
     * @param deviceTypes 设备类型
     * @return 非空且每个类型都是已知的设备类型(DeviceType.DEFAULT除外)时为true
     */
    public static boolean isValidDeviceType(int[] deviceTypes) {
        if (deviceTypes == null || deviceTypes.length <= 0) {
            return false;
        }
        for (int deviceType : deviceTypes) {
            // Passes types from LAMP_COMMON through READING_PEN, plus ALL. One value outside that
            // range that is not ALL rejects the whole array, as does an empty or null array.
            if ((deviceType < BluetoothDeviceManager.DeviceType.LAMP_COMMON || deviceType > BluetoothDeviceManager.DeviceType.READING_PEN)
                    && deviceType != BluetoothDeviceManager.DeviceType.ALL) {
                return false;
            }
        }
        return true;
    }

    public static void setBluzManager(BluzManager bluzManager) {
        sBluzManager = bluzManager;
    }

    /**
     * 组成一帧命令
     * @param deviceType 设备类型
     * @param key 命令类型
     * @param subKey 子命令
     * @param data 数据，每个值取低8位
     * @return 完整的一帧
     */
    public static byte[] build(int deviceType, int key, int subKey, int... data) {
        // Null varargs give empty data, which makes a frame of exactly COMMAND_LENGTH_MIN bytes.
        byte[] bytes = new byte[data != null ? data.length : 0];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = BluetoothDeviceCommandUtils.convertIntToByte(data[i]);
        }
        return build(deviceType, key, subKey, bytes);
    }

    /**
     * 组成一帧命令，数据为第一个值加上其后的字节，如名称类型加上名称
     */
    public static byte[] build(int deviceType, int key, int subKey, int first, byte[] rest) {
        // The first value always takes byte 0, so the data is at least one byte even when rest is
        // null.
        byte[] bytes = new byte[1 + (rest != null ? rest.length : 0)];
        bytes[0] = BluetoothDeviceCommandUtils.convertIntToByte(first);
        if (rest != null) {
            System.arraycopy(rest, 0, bytes, 1, rest.length);
        }
        return build(deviceType, key, subKey, bytes);
    }

    public static byte[] build(int deviceType, int key, int subKey, byte[] data) {
        int dataLength = data != null ? data.length : 0;
        // Frame length is 6 plus the data: 3 data bytes give 9 bytes, laid out as header, length
        // 9, type, key, subKey, 3 data bytes and the trailer.
        byte[] command = new byte[BluetoothDeviceCommandProtocol.COMMAND_LENGTH_MIN + dataLength];
        command[0] = BluetoothDeviceCommandProtocol.COMMAND_HEADER;
        // This byte counts the whole frame, including header and trailer, and isCommandValid
        // compares it with the array length.
        command[1] = BluetoothDeviceCommandUtils.convertIntToByte(command.length);
        command[2] = BluetoothDeviceCommandUtils.convertIntToByte(deviceType);
        command[3] = BluetoothDeviceCommandUtils.convertIntToByte(key);
        command[4] = BluetoothDeviceCommandUtils.convertIntToByte(subKey);
        if (dataLength > 0) {
            // Data goes from index 5, after subKey, up to the trailer.
            System.arraycopy(data, 0, command, 5, dataLength);
        }
        command[command.length - 1] = BluetoothDeviceCommandProtocol.COMMAND_TRAILER;
        return command;
    }

    /**
     * 发送一帧命令到设备，设备还没有就绪时不发送
     */
    public static void send(byte[] command) {
        if (sBluzManager != null && command != null) {
            // The frame travels as the payload of a custom command keyed COMMAND_KEY_SEND, with
            // both int arguments 0.
            sBluzManager.sendCustomCommand(BluetoothDeviceCommandProtocol.COMMAND_KEY_SEND, 0, 0, command);
        }
    }

    /**
     * 校验一帧命令：帧头、帧长度与帧尾
     */
    public static boolean isCommandValid(byte[] command) {
        // Null and length are checked first, so the index reads after them stay in range. A 9-byte
        // frame passes only if byte 1 reads 9; the type and data are not checked here.
        return command != null && command.length >= BluetoothDeviceCommandProtocol.COMMAND_LENGTH_MIN
                && command[0] == BluetoothDeviceCommandProtocol.COMMAND_HEADER
                && BluetoothDeviceCommandUtils.convertByteToInt(command[1]) == command.length
                && command[command.length - 1] == BluetoothDeviceCommandProtocol.COMMAND_TRAILER;
    }
}
