/*
 * An empty service that returns START_STICKY, which asks the system to recreate it after the
 * process is killed. onBind returns null, so clients cannot bind to it.
 */
package com.zenvaria.lib.bluetooth.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 蓝牙服务，由BluetoothDeviceManager在build()时启动、在release()时停止，使连接设备期间应用进程保持运行。
 */
public class BluetoothDeviceService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
