/*
 * Handles reading-pen traffic in both directions. getTimeInfo() sends an inquiry built through
 * BluetoothDeviceCommandManager, and setCommand() decodes six-byte replies into a big-endian int
 * for one of two listeners. A FEEDBACK/READING pair goes to the reading listener, and an
 * INQUIRY/READTIMEINFO pair goes to the time-info listener. Both listeners are static, so a setter
 * call on the singleton replaces the listener for every caller. When a listener is null, its
 * values are silently dropped.
 */
package com.zenvaria.lib.bluetooth.extend.devices;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandUtils;
import com.zenvaria.lib.bluetooth.extend.protocols.BluetoothDeviceReadingPenCommandProtocol;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager.DeviceType;

/**
 * 点读笔管理器：点读码和学习时间。
 */
public final class BluetoothDeviceReadingPenManager {
    private static BluetoothDeviceReadingPenManager sBluetoothDeviceReadingPenManager = new BluetoothDeviceReadingPenManager();
    private static OnBluetoothDeviceReadingPenReadingListener sOnBluetoothDeviceReadingPenReadingListener;
    private static OnBluetoothDeviceReadingPenTimeInfoListener sOnBluetoothDeviceReadingPenTimeInfoListener;

    /**
     * Command-type values. INQUIRY is both sent by getTimeInfo and matched against the first reply
     * byte; FEEDBACK is only matched on incoming commands.
     */
    public static final class CommandType {
        public static final int INQUIRY = 2;
        public static final int FEEDBACK = 4;
    }

    private BluetoothDeviceReadingPenManager() {
    }

    public static BluetoothDeviceReadingPenManager getInstance() {
        return sBluetoothDeviceReadingPenManager;
    }

    public void setOnBluetoothDeviceReadingPenReadingListener(OnBluetoothDeviceReadingPenReadingListener listener) {
        sOnBluetoothDeviceReadingPenReadingListener = listener;
    }

    public void setOnBluetoothDeviceReadingPenTimeInfoListener(OnBluetoothDeviceReadingPenTimeInfoListener listener) {
        sOnBluetoothDeviceReadingPenTimeInfoListener = listener;
    }

    /**
     * 查询学习时间，结果通过OnBluetoothDeviceReadingPenTimeInfoListener返回
     */
    public void getTimeInfo() {
        BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.READING_PEN, CommandType.INQUIRY,
                BluetoothDeviceReadingPenCommandProtocol.Inquiry.READTIMEINFO));
    }

    /**
     * 收到设备命令{命令类型, 子命令, 4字节数据}
     */
    public void setCommand(byte[] command) {
        // Only the shape {type, subcommand, four data bytes} is decoded, and any other length is
        // ignored, so the array reads below are always in range. A null command throws
        // NullPointerException here.
        if (command.length != 6) {
            return;
        }
        // For example, data bytes 00 00 CB E8 give 52200. A top data byte of 0x80 or more lands in
        // the sign bit, so the value comes out negative.
        int value = BluetoothDeviceCommandUtils.convertByteArrayToInt(new byte[]{command[2], command[3], command[4], command[5]});
        // command[0] and command[1] are sign-extended to int before comparing, so command[0]
        // matches the CommandType values 2 and 4 directly. Any type and subcommand pair that
        // matches neither branch is dropped.
        if (command[0] == CommandType.FEEDBACK && command[1] == BluetoothDeviceReadingPenCommandProtocol.Feedback.READING) {
            if (sOnBluetoothDeviceReadingPenReadingListener != null) {
                sOnBluetoothDeviceReadingPenReadingListener.onBluetoothDeviceReadingPenReading(value);
            }
        } else if (command[0] == CommandType.INQUIRY && command[1] == BluetoothDeviceReadingPenCommandProtocol.Inquiry.READTIMEINFO) {
            if (sOnBluetoothDeviceReadingPenTimeInfoListener != null) {
                sOnBluetoothDeviceReadingPenTimeInfoListener.onBluetoothDeviceReadingPenTimeInfo(value);
            }
        }
    }

    /** 点读监听器 */
    public interface OnBluetoothDeviceReadingPenReadingListener {
        /**
         * @param code 点读码
         */
        void onBluetoothDeviceReadingPenReading(int code);
    }

    /** 学习时间监听器 */
    public interface OnBluetoothDeviceReadingPenTimeInfoListener {
        /**
         * @param time 学习时间，单位分钟
         */
        void onBluetoothDeviceReadingPenTimeInfo(int time);
    }
}
