package com.zenvaria.lib.bluetooth.commands;

/**
 * 自定义命令协议。
 * 一帧命令：[帧头, 帧长度, 设备类型, 命令类型, 子命令, 数据..., 帧尾]，帧长度为整帧的字节数。
 */
public final class BluetoothDeviceCommandProtocol {
    /** 发送给设备的自定义命令的键值 */
    public static final int COMMAND_KEY_SEND = 0x01;
    /** 设备发来的自定义命令的键值 */
    public static final int COMMAND_KEY_RECEIVE = 0x02;
    /** 帧头 */
    public static final byte COMMAND_HEADER = 0x11;
    /** 帧尾 */
    public static final byte COMMAND_TRAILER = 0x13;
    /** 最短的一帧：帧头、帧长度、设备类型、命令类型、子命令、帧尾 */
    public static final int COMMAND_LENGTH_MIN = 6;

    private BluetoothDeviceCommandProtocol() {
    }
}
