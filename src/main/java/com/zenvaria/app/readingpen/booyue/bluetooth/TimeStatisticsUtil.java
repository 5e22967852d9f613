/*
 * Records how long a Bluetooth device stays connected while a user is logged in, and starts the
 * upload service on request. A CONNECTED event opens a FamilyTimeData with its start time. A
 * DISCONNECTED event, or destroy, stamps the end time, inserts the row through FamilyTimeDAO and
 * clears the pending record. Both upload methods send an action to UploadSevice, and only while
 * MyApplication.mUser is set.
 */
package com.zenvaria.app.readingpen.booyue.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeData;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeDAO;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.service.UploadSevice;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

public class TimeStatisticsUtil implements BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener {
    private Context mContenxt;
    private FamilyTimeDAO familyTimeDAO;
    private ReadingTimeDAO readingTimeDAO;
    private BluetoothDeviceManagerProxy bltManagerProxy;
    private FamilyTimeData familyTimeData;
    private HttpCallback uploadCallback;
    private boolean isUploadingReadingTime;

    /**
     * Registers itself with the proxy on creation, so connection events start arriving as soon as
     * it is built.
     */
    TimeStatisticsUtil(Context context, BluetoothDeviceManagerProxy man) {
        this.mContenxt=context;
        bltManagerProxy = man;
        bltManagerProxy.addOnBluetoothDeviceConnectionStateChangedListener(this);
        familyTimeDAO=FamilyTimeDAO.getDao(context);
        readingTimeDAO=ReadingTimeDAO.getDao(context);
    }

    public void setUploadCallback(HttpCallback callback) {
        uploadCallback = callback;
    }

    public HttpCallback getUploadCallback() {
        return uploadCallback;
    }

    public void uploadFamilyTime() {
        if(MyApplication.mUser != null) {
            Intent service = new Intent(mContenxt, UploadSevice.class);
            service.setAction(UploadSevice.ACTION_UPLOAD_FAMILYTIME);
            mContenxt.startService(service);
        }
    }

    public void uploadTime() {
        if(MyApplication.mUser != null) {
            Intent service = new Intent(mContenxt, UploadSevice.class);
            service.setAction(UploadSevice.ACTION_UPLOAD_TIME);
            mContenxt.startService(service);
        }
    }

    /**
     * Events are ignored while no user is logged in. A second CONNECTED without a DISCONNECTED in
     * between replaces the pending record, and its start time is lost.
     */
    @Override
    public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int connectionState) {
        if (MyApplication.mUser != null) {
            switch (connectionState) {
                case BluetoothDeviceManager.ConnectionState.CONNECTED:
                    familyTimeData = new FamilyTimeData();
                    familyTimeData.startTime = System.currentTimeMillis();
                    break;
                case BluetoothDeviceManager.ConnectionState.DISCONNECTED:
                    familyTimeEnd();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The null check makes a repeated DISCONNECTED, or a destroy after a disconnect, do nothing.
     * Clearing the record inserts each session once; for example, connected at 1000 ms and
     * disconnected at 61000 ms stores start 1000 and end 61000.
     */
    private void familyTimeEnd() {
        if (familyTimeData != null) {
            familyTimeData.endTime=System.currentTimeMillis();
            familyTimeDAO.insert(familyTimeData);
            familyTimeData = null;
        }
    }

    /**
     * Saves any session still open before dropping the context.
     */
    void destroy() {
        familyTimeEnd();
        mContenxt=null;
    }
}
