package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceAlarmEntity;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceAlarmFolderEntity;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceAlarmRingEntity;

import java.util.List;

/**
 * 蓝牙设备闹钟管理器，可以在此设备上得到与闹钟相关的操作
 */

public final class BluetoothDeviceAlarmManager implements BluzManagerData.OnAlarmUIChangedListener {
    /**
     * Created when the class loads. All fields are static, so every caller shares one alarm state.
     */
    private static BluetoothDeviceAlarmManager sBluetoothDeviceAlarmManager = new
        BluetoothDeviceAlarmManager();
    private static IAlarmManager sIAlarmManager;
    private static OnBluetoothDeviceAlarmUIChangedListener sOnBluetoothDeviceAlarmUIChangedListener;
    private static int sCurrentRingState;

    private BluetoothDeviceAlarmManager() {
    }

    static BluetoothDeviceAlarmManager getInstance() {
        if (null == sBluetoothDeviceAlarmManager) {
            sBluetoothDeviceAlarmManager = new BluetoothDeviceAlarmManager();
        }
        return sBluetoothDeviceAlarmManager;
    }

    //en:Passed in by the device manager, do not pass it in yourself.
    //cn:由设备管理类传进来，请勿自己传
    void setIAlarmManager(IAlarmManager pIAlarmManager) {
        // Clear the cached ring state before switching managers, so a state from the previous
        // device is not reported for the new one.
        resetValues();
        sIAlarmManager = pIAlarmManager;
        // pIAlarmManager must be non-null. Registering here is what keeps sCurrentRingState
        // updated through onStateChanged.
        sIAlarmManager.setOnAlarmUIChangedListener(this);
    }

    //en:Set the OnAlarmUIChangedListener received by alarm mode
    //cn:设置闹钟模式中接收到的OnAlarmUIChangedListener监听
    public void setOnBluetoothDeviceAlarmUIChangedListener(OnBluetoothDeviceAlarmUIChangedListener
                                                               pOnBluetoothDeviceAlarmUIChangedListener) {
        sOnBluetoothDeviceAlarmUIChangedListener = pOnBluetoothDeviceAlarmUIChangedListener;
    }

    //en:Get the status of the alarm ring
    //cn:获取闹钟铃声的状态
    public int getCurrentRingState() {
        // Returns 0 after setIAlarmManager until the device reports a state. Compare it with
        // State.RINGING.
        return sCurrentRingState;
    }

    //en:Get the alarm list settings stored in the currently connected device
    //cn:获得当前连接设备中所保存的闹钟列表设置
    public List<BluetoothDeviceAlarmEntity> getCurrentAlarmList() {
        // Returns null while no IAlarmManager has been set, so callers must check the result.
        return null != sIAlarmManager ? BluetoothDeviceAlarmEntity.from(sIAlarmManager
            .getList()) : null;
    }

    //en:Get the list of folders currently supported by the connected device
    //cn:获取当前连接设备支持的文件夹列表
    public List<BluetoothDeviceAlarmFolderEntity> getCurrentFolderList() {
        return null != sIAlarmManager ? BluetoothDeviceAlarmFolderEntity.from(sIAlarmManager
            .getRingFolderList()) : null;
    }

    //en:Get the bell list currently supported by the connected device
    //cn:获取当前连接设备支持的铃声列表
    public List<BluetoothDeviceAlarmRingEntity> getSupportRingList() {
        return null != sIAlarmManager ? BluetoothDeviceAlarmRingEntity.from(sIAlarmManager
            .getRingList()) : null;
    }

    //en:Set an alarm on the device
    //cn:设置闹钟
    public void set(BluetoothDeviceAlarmEntity pBluetoothDeviceAlarmEntity) {
        // Does nothing before setIAlarmManager. Unlike remove, the entity is not checked for null
        // here.
        if (null != sIAlarmManager) {
            sIAlarmManager.set(BluetoothDeviceAlarmEntity.to(pBluetoothDeviceAlarmEntity));
        }
    }

    //en:Snooze the ringing alarm
    //cn:闹钟小睡
    public void delay() {
        if (null != sIAlarmManager) {
            sIAlarmManager.snooze();
        }
    }

    //en:Turn off the ringing alarm
    //cn:关闭闹钟
    public void turnOff() {
        if (null != sIAlarmManager) {
            sIAlarmManager.off();
        }
    }

    //en:Delete the specified alarm
    //cn:删除指定闹钟
    public void remove(BluetoothDeviceAlarmEntity pBluetoothDeviceAlarmEntity) {
        if (null != pBluetoothDeviceAlarmEntity) {
            if (null != sIAlarmManager) {
                sIAlarmManager.remove(BluetoothDeviceAlarmEntity.to(pBluetoothDeviceAlarmEntity));
            }
        }
    }

    //en:Delete all alarm
    //cn:删除所有闹钟
    public void removeAll() {
        if (null != sIAlarmManager) {
            sIAlarmManager.removeAll();
        }
    }

    private void resetValues() {
        sCurrentRingState = 0;
    }

    //region 蓝牙设备闹钟界面变化
    @Override
    public void onStateChanged(int pState) {
        // Cache the state before notifying, so a listener that calls getCurrentRingState sees the
        // new value.
        sCurrentRingState = pState;
        if (null != sOnBluetoothDeviceAlarmUIChangedListener) {
            sOnBluetoothDeviceAlarmUIChangedListener.onBluetoothDeviceAlarmUIChanged(pState);
        }
    }

    //endregion

    //region Listener
    public interface OnBluetoothDeviceAlarmUIChangedListener {
        void onBluetoothDeviceAlarmUIChanged(int pState);
    }
    //endregion

    //region Constant
    public static final class State {
        public static final int RINGING = 1;
    }

    public static final class RingType {
        public static final int UHOST = 0;
        public static final int CARD = 1;
        public static final int FM = 2;
        public static final int INTERNAL = 3;
        public static final int EXTERNAL1 = 4;
        public static final int EXTERNAL2 = 5;
        public static final int EXTERNAL3 = 6;
        public static final int EXTERNAL4 = 7;
        /**
         * SOURCE_COUNT is the number of sources 0 to 7, not a source itself.
         */
        public static final int SOURCE_COUNT = 8;
    }
    //endregion
}
