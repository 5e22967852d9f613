/*
 * Static helpers that convert between ints and the bytes of device commands; the unsigned byte
 * read is what keeps each byte in 0..255 when four bytes are folded into one int.
 */
package com.zenvaria.lib.bluetooth.commands;

/**
 * 命令数据转换工具
 */
public final class BluetoothDeviceCommandUtils {

    private BluetoothDeviceCommandUtils() {
    }

    /** 取int的低8位，如255转为(byte)-1 */
    public static byte convertIntToByte(int value) {
        return (byte) value;
    }

    /** 无符号读取一个字节，范围[0,255] */
    public static int convertByteToInt(byte value) {
        return value & 0xFF;
    }

    /** 把4个无符号字节按高位在前转为int，如{0x00, 0x00, 0xCB, 0xE8}为52200 */
    public static int convertByteArrayToInt(byte[] bytes) {
        int value = 0;
        // Reads exactly bytes[0] to bytes[3], with the first byte highest. An array shorter than
        // four throws ArrayIndexOutOfBoundsException, and any bytes after the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | convertByteToInt(bytes[i]);
        }
        return value;
    }
}
