package com.zenvaria.lib.bluetooth.managers;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IRadioManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceRadioChannelEntity;

import java.util.List;

/**
 * 蓝牙设备FM数据管理器，可以在此设备上得到与FM相关的状态或操作
 */

public final class BluetoothDeviceRadioManager implements BluzManagerData.OnRadioUIChangedListener,
    BluzManagerData.OnScanCompletionListener {
    /**
     * Created when the class loads. All fields are static, so every caller shares one radio state.
     */
    private static BluetoothDeviceRadioManager sBluetoothDeviceRadioManager = new
        BluetoothDeviceRadioManager();
    private static IRadioManager sIRadioManager;
    //当前Radio状态
    private static int sCurrentBand;
    /**
     * -2 means not reported since setIRadioManager. This is different from PlayState.UNKNOWN (-1).
     */
    private static int sCurrentState = -2;
    //扫描完成时更新，代表目前得到的频道列表
    private static List<BluetoothDeviceRadioChannelEntity> sBluetoothDeviceRadioChannelEntities;
    private static OnBluetoothDeviceRadioStateChangedListener sOnBluetoothDeviceRadioStateChangedListener;
    private static OnBluetoothDeviceRadioScanFinishedListener sOnBluetoothDeviceRadioScanFinishedListener;

    private BluetoothDeviceRadioManager() {
    }

    static BluetoothDeviceRadioManager getInstance() {
        if (null == sBluetoothDeviceRadioManager) {
            sBluetoothDeviceRadioManager = new BluetoothDeviceRadioManager();
        }
        return sBluetoothDeviceRadioManager;
    }

    // 只由内部调用，不要在外面使用此设置，不然会出错
    void setIRadioManager(IRadioManager pIRadioManager) {
        // Clear the band, state and scan result before taking the new manager. pIRadioManager must
        // be non-null.
        resetValues();
        sIRadioManager = pIRadioManager;
        sIRadioManager.setOnRadioUIChangedListener(this);
        sIRadioManager.setOnScanCompletionListener(this);
    }

    //en:Set up a broadcast channel scan completion listener.
    //cn:设置广播频道扫描完成监听。
    public void setOnBluetoothDeviceRadioScanFinishedListener(OnBluetoothDeviceRadioScanFinishedListener pOnBluetoothDeviceRadioScanFinishedListener) {
        sOnBluetoothDeviceRadioScanFinishedListener = pOnBluetoothDeviceRadioScanFinishedListener;
    }

    //en: Frequency scan, the result arrives through the scan finished listener. It takes some time.
    //cn:频率扫描，结果通过扫描完成监听返回，会花上一段时间。
    public void scan() {
        if (null != sIRadioManager) {
            sIRadioManager.scan(this);
        }
    }

    //en:Cancel the scan frequency operation.
    //cn:取消Scan频率操作。
    public void cancelScan() {
        if (null != sIRadioManager) {
            sIRadioManager.cancelScan();
        }
    }

    //en:Set the radio state listener, pass null to release it.
    //cn:设置收音机状态监听，传入null即可释放。
    public void setOnBluetoothDeviceRadioStateChangedListener
        (OnBluetoothDeviceRadioStateChangedListener pOnBluetoothDeviceRadioStateChangedListener) {
        sOnBluetoothDeviceRadioStateChangedListener = pOnBluetoothDeviceRadioStateChangedListener;
    }

    // region 操作
    //en:Obtain the current FM band, Note that not all devices that support FM have the ability to
    // select bands
    //cn:得到当前FM波段，请注意支持FM不是所有设备都具备选择波段的能力
    public int getCurrentBand() {
        // Reads 0 (CHINA_USA) after setIRadioManager until onBandChanged reports the real band.
        return sCurrentBand;
    }

    //en:Get the current broadcast channel frequency.
    //cn:获取当前广播的频道频率。
    public int getCurrentChannel() {
        return null != sIRadioManager ? sIRadioManager.getCurrentChannel() : -1;
    }

    //en:Get the current play state
    //cn:获取当前播放状态
    public int getCurrentState() {
        return sCurrentState;
    }

    //en:Get the current FM channel step, unit is kHz
    //cn:得到当前FM频道的步长，单位是khz
    public int getCurrentChannelStep() {
        int sStep;
        // CHINA_USA and EUROPE step 100 kHz and JAPAN steps 50 kHz. USER, UNKNOWN and any other
        // value give 0, so callers must not step or divide by it. Before the first band report the
        // result is 100.
        switch (sCurrentBand) {
            case Band.CHINA_USA:
            case Band.EUROPE:
                sStep = 100;
                break;
            case Band.JAPAN:
                sStep = 50;
                break;
            case Band.USER:
            case Band.UNKNOWN:
            default:
                sStep = 0;
                break;
        }
        return sStep;
    }

    //en:Get the channel list from the device.
    //cn:从设备获取频道列表。
    public List<BluetoothDeviceRadioChannelEntity> getList() {
        // Queries the device each time. It does not return the cached result of the last scan.
        return null != sIRadioManager ? BluetoothDeviceRadioChannelEntity.from(sIRadioManager
            .getList()) : null;
    }

    //en:Select the specified broadcast frequency.
    //cn:选择指定的广播频率。
    public void setChannel(int pChannelFrequency) {
        if (null != sIRadioManager) {
            // The value is passed through as given. Nothing here checks it against the band or
            // step.
            sIRadioManager.select(pChannelFrequency);
        }
    }

    //en:Set the FM frequency band, pay attention not to set the device that does not support the
    // corresponding band
    //cn:设置FM频率波段，注意不要设置到不支持对应波段的设备
    public void setBand(int pBand) {
        if (null != sIRadioManager) {
            sIRadioManager.setBand(pBand);
        }
    }

    //en:Switch the mute state.
    //cn:切换静音状态。
    public void switchMute() {
        if (null != sIRadioManager) {
            sIRadioManager.switchMute();
        }
    }
    // endregion

    private void resetValues() {
        sCurrentBand = 0;
        sCurrentState = -2;
        sBluetoothDeviceRadioChannelEntities = null;
    }

    //region 收音机UI改变
    @Override
    public void onBandChanged(int pBand) {
        sCurrentBand = pBand;
        if (null != sOnBluetoothDeviceRadioStateChangedListener) {
            sOnBluetoothDeviceRadioStateChangedListener.onBluetoothDeviceRadioBandChanged(pBand);
        }
    }

    @Override
    public void onChannelChanged(int pFrequency) {
        // The channel is not cached. getCurrentChannel asks the device directly.
        if (null != sOnBluetoothDeviceRadioStateChangedListener) {
            sOnBluetoothDeviceRadioStateChangedListener.onBluetoothDeviceRadioChannelChanged
                (pFrequency);
        }
    }

    @Override
    public void onStateChanged(int pPlayState) {
        sCurrentState = pPlayState;
        if (null != sOnBluetoothDeviceRadioStateChangedListener) {
            sOnBluetoothDeviceRadioStateChangedListener.onBluetoothDeviceRadioPlayStateChanged
                (pPlayState);
        }
    }
    //endregion

    //region 扫描完成
    @Override
    public void onCompletion(List<BluzManagerData.RadioEntry> pRadios) {
        // Cache the scan result before notifying. It stays in place until the next scan or
        // setIRadioManager.
        sBluetoothDeviceRadioChannelEntities = BluetoothDeviceRadioChannelEntity.from(pRadios);
        if (null != sOnBluetoothDeviceRadioScanFinishedListener) {
            sOnBluetoothDeviceRadioScanFinishedListener
                .onBluetoothDeviceRadioScanFinished
                    (sBluetoothDeviceRadioChannelEntities);
        }
    }
    //endregion

    //region 常量
    public static final class PlayState {
        public static final int PLAYING = 1;
        public static final int PAUSED = 2;
        public static final int WAITING = 3;
        public static final int UNKNOWN = -1;
    }

    /**
     * The same values are passed to setBand and received in onBandChanged, which drive
     * getCurrentChannelStep.
     */
    public static final class Band {
        public static final int CHINA_USA = 0;
        public static final int JAPAN = 1;
        public static final int EUROPE = 2;
        public static final int USER = 3;
        public static final int UNKNOWN = -1;
    }
    //endregion

    //region 监听
    public interface OnBluetoothDeviceRadioStateChangedListener {
        //蓝牙设备Radio频段改变监听
        void onBluetoothDeviceRadioBandChanged(int pBand);

        //蓝牙设备Radio频率改变监听
        void onBluetoothDeviceRadioChannelChanged(int pFrequency);

        //蓝牙设备Radio播放状态改变监听
        void onBluetoothDeviceRadioPlayStateChanged(int pState);
    }

    public interface OnBluetoothDeviceRadioScanFinishedListener {
        //蓝牙设备的广播频率扫描完成监听
        void onBluetoothDeviceRadioScanFinished(List<BluetoothDeviceRadioChannelEntity> pList);
    }
    //endregion
}
