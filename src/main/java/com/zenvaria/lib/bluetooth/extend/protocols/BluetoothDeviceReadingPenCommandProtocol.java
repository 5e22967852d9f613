/*
 * Holds integer codes for reading-pen messages: 1 for reading feedback, 2 for a reading-time
 * inquiry.
 */
package com.zenvaria.lib.bluetooth.extend.protocols;

/**
 * 教育额外指令集
 */

public class BluetoothDeviceReadingPenCommandProtocol {
    public static class Feedback {
        //反馈教育指令
        public static final int READING = 0X01;
    }

    public static class Inquiry {
        //查询学习时间
        public static final int READTIMEINFO = 0X02;
    }
}
