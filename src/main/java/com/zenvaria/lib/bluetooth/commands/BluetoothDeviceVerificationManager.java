/*
 * Sends a verification command holding a random one-byte value to each listed device type. build()
 * must run before verificate(), because the static value it sends is set only there.
 */
package com.zenvaria.lib.bluetooth.commands;

import android.content.Context;

import java.util.Random;

/**
 * 设备合法性验证。每次初始化时取一个随机校验值，设备就绪后发给设备（命令类型1，子命令1），
 * 合法的设备在应答的第5个字节带回该值，由BluetoothDeviceManager比对。
 */
public final class BluetoothDeviceVerificationManager {
    /** 设备应答中应带回的校验值 */
    public static byte sVerificationValue;

    private BluetoothDeviceVerificationManager() {
    }

    /** 初始化校验值，范围[1,127] */
    public static void build() {
        // nextInt(127) gives 0..126, so adding 1 keeps the value in 1..127. A value in that range
        // is never zero and keeps its sign when cast to byte.
        sVerificationValue = (byte) (1 + new Random().nextInt(127));
    }

    /**
     * 向每种设备类型发送验证命令
     * @param context 上下文
     * @param deviceTypes 需要验证的设备类型
     */
    public static void verificate(Context context, int[] deviceTypes) {
        if (deviceTypes == null) {
            return;
        }
        for (int deviceType : deviceTypes) {
            BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(deviceType, 1, 1, sVerificationValue));
        }
    }
}
