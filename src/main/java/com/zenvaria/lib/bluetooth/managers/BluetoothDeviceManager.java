/*
 * Drives one connected Bluetooth audio or accessory device through the ibluz library. The app
 * configures device types, connection type, MAC prefix and listeners through chained setters, then
 * calls build(), which creates the IBluzDevice and starts BluetoothDeviceService. The library then
 * calls back into this class for discovery, connection state, mode, volume, hotplug and custom
 * commands. Each callback updates static fields and forwards a translated event to whichever app
 * listener is set. After onConnected a BluzManager is created, and its ready callback wires the
 * command path and the per-device-kind managers; each mode change then rebuilds the matching mode
 * manager and clears the other modes' readiness flags. All state is static, so every instance from
 * getInstance shares it, and resetPartValues on disconnect and resetValues on release clear it.
 */
package com.zenvaria.lib.bluetooth.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.actions.ibluz.manager.IAuxManager;
import com.actions.ibluz.manager.IMusicManager;
import com.actions.ibluz.manager.IRadioManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandProtocol;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandResolver;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandUtils;
import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceVerificationManager;
import com.zenvaria.lib.bluetooth.commands.ToastManager;
import com.zenvaria.lib.bluetooth.entities.BluetoothDeviceMusicFolderEntity;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceColorLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceCommonLampManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceFmSenderManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceRemoteControllerManager;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceSoundBoxManager;
import com.zenvaria.lib.bluetooth.services.BluetoothDeviceService;
import com.ifeegoo.lib.toolbox.log.LogManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙设备管理器类。该类用于实现对已配对和已连接的蓝牙设备的控制。
 * <li>在使用本类的时候，必须使用{@link BluetoothDeviceManager#getInstance(Context)}和{@link #build()}方法。</li>
 * <li>在调用getInstance(Context context)方法之后调用setOnBluetoothDeviceManagerReadyListener(OnBluetoothDeviceManagerReadyListener onBluetoothDeviceManagerReadyListener)方法，监听本类是否初始化成功。</li>
 * <li>根据蓝牙连接的设备类型，调用{@link BluetoothDeviceManager#getBluetoothDeviceCardMusicManager()} 等方法来获取对应的Manager。</li>
 * <li>在结束时，请使用release()方法关闭本类。</li>
 */
public final class BluetoothDeviceManager implements IBluzDevice.OnDiscoveryListener, IBluzDevice.OnConnectionListener,
        BluzManagerData.OnGlobalUIChangedListener, BluzManagerData.OnCustomCommandListener,
        BluzManagerData.OnHotplugChangedListener {

    /** 蓝牙连接类型 */
    public static final class ConnectionType {
        /** 默认连接类型 */
        public static final int DEFAULT = 0;
        /** SPP连接 */
        public static final int SPP = 1;
        /** 仅SPP连接 */
        public static final int SPP_ONLY = 2;
        /** 低功耗蓝牙 */
        public static final int BLE = 3;
    }

    /** 蓝牙连接状态 */
    public static final class ConnectionState {
        /** 蓝牙设备已断开连接状态 */
        public static final int DISCONNECTED = 0;
        /** 蓝牙设备已连接状态 */
        public static final int CONNECTED = 1;
        /** 蓝牙配对中状态 */
        public static final int A2DP_PAIRING = 2;
        /** A2DP连接中状态 */
        public static final int A2DP_CONNECTING = 3;
        /** 已连接A2DP状态 */
        public static final int A2DP_CONNECTED = 4;
        /** 连接A2DP失败的状态 */
        public static final int A2DP_FAILURE = 5;
        /** A2DP已断开连接的状态 */
        public static final int A2DP_DISCONNECTED = 6;
        /** SPP连接中状态 */
        public static final int SPP_CONNECTING = 7;
        /** 已连接SPP状态 */
        public static final int SPP_CONNECTED = 8;
        /** 连接SPP失败的状态 */
        public static final int SPP_FAILURE = 9;
        /** SPP已断开连接的状态 */
        public static final int SPP_DISCONNECTED = 10;
        /** 五秒之后，还没有连接上设备的状态 */
        public static final int TIMEOUT = 11;
    }

    /** 蓝牙状态 */
    public static final class BluetoothStatus {
        /** 蓝牙正在开启状态 */
        public static final int STATE_TURNING_ON = 1;
        /** 蓝牙开启成功的状态 */
        public static final int STATE_TURNED_ON = 2;
        /** 蓝牙正在关闭状态 */
        public static final int STATE_TURNING_OFF = 3;
        /** 蓝牙已关闭状态 */
        public static final int STATE_TURNED_OFF = 4;
        /** 蓝牙没有开启的状态 */
        public static final int STATE_NOT_ENABLE = 5;
        /** 蓝牙开启失败的状态 */
        public static final int STATE_ENABLE_FAILURE = 6;
    }

    /** 蓝牙默认名称类型 */
    public static final class BluetoothDeviceNameType {
        /** A2DP蓝牙 */
        public static final int A2DP = 1;
        /** BLE */
        public static final int BLE = 2;
    }

    /** 设备类型 */
    public static final class DeviceType {
        /** 默认 */
        public static final int DEFAULT = 0;
        /** 普通灯 */
        public static final int LAMP_COMMON = 1;
        /** 彩灯 */
        public static final int LAMP_COLOR = 2;
        /** FM发射器 */
        public static final int FM_SENDER = 3;
        /** 故事机 */
        public static final int STORY_MACHINE = 4;
        /** 音箱 */
        public static final int SOUND_BOX = 5;
        /** 遥控器 */
        public static final int REMOTE_CONTROLLER = 6;
        /** 点读笔 */
        public static final int READING_PEN = 7;
        /** 所有类型 */
        public static final int ALL = 255;
    }

    /** 设备模式 */
    public static final class Mode {
        /** A2DP模式 */
        public static final int A2DP = 0;
        /** Card路径，即TF卡 */
        public static final int CARD = 1;
        /** USB路径 */
        public static final int USB = 2;
        /** Aux进音 */
        public static final int LINE_IN = 3;
        /** FM收音机 */
        public static final int RADIO = 4;
        /** 闹钟 */
        public static final int ALARM = 8;
        /** USB路径录音 */
        public static final int URECORD = 9;
        /** Card路径录音 */
        public static final int CRECORD = 10;
        /** 录音 */
        public static final int RECORD = 20;
        /** 未知 */
        public static final int UNKNOWN = -1;
    }

    /** 支持的功能特性开关值 */
    public static final class Feature {
        /** A2DP */
        public static final int A2DP = 0;
        /** 读TF卡 */
        public static final int SDCARD = 1;
        /** 读USB */
        public static final int UHOST = 2;
        /** 蓝牙回读 */
        public static final int REC_PLAYBACK = 3;
        /** 文件夹 */
        public static final int FOLDER = 4;
        /** FM收音机 */
        public static final int FM_RADIO = 5;
        /** AUX进音 */
        public static final int LINE_IN = 6;
        /** 麦克风录音 */
        public static final int REC_MIC = 7;
        /** FM录音 */
        public static final int REC_FM = 8;
        /** AUX录音 */
        public static final int REC_AUX = 9;
        /** 闹铃 */
        public static final int ALARM = 10;
        /** 内置铃声 */
        public static final int RING_BUILDIN = 11;
        /** 文件夹铃声 */
        public static final int RING_FOLDER = 12;
        /** 播放列表铃声 */
        public static final int RING_PLAY_LIST = 13;
        /** FM铃声 */
        public static final int RING_FM = 14;
        /** 离线闹铃 */
        public static final int OFF_LINE_ALARM = 15;
    }

    /** 外部设备是否插入 */
    public static final class DevicePlugin {
        /** 外部卡 */
        public static final int CARD = 1;
        /** AUX外部设备 */
        public static final int LINE_IN = 2;
        /** USB外部设备 */
        public static final int USB = 3;
    }

    /** 蓝牙支持的EQ模式 */
    public static final class EQMode {
        /** Normal */
        public static final int NORMAL = 0;
        /** Jazz */
        public static final int JAZZ = 1;
        /** Pop */
        public static final int POP = 2;
        /** Classic */
        public static final int CLASSIC = 3;
        /** Soft */
        public static final int SOFT = 4;
        /** DBB */
        public static final int DBB = 5;
        /** ROCK */
        public static final int ROCK = 6;
        /** 用户自定义 */
        public static final int USER = 7;
        /** 未定义 */
        public static final int UNKNOWN = -1;
    }

    /* 音乐管理器 */
    private static IMusicManager sIMusicManager;
    /* 收音机管理器 */
    private static IRadioManager sIRadioManager;
    /* 闹钟管理器 */
    private static IAlarmManager sIAlarmManager;
    /* AUX管理器 */
    private static IAuxManager sIAuxManager;
    /* 蓝牙管理器 */
    private static BluzManager sBluzManager;
    /* 蓝牙控件管理器 */
    private static BluetoothDeviceManager sBluetoothDeviceManager = new BluetoothDeviceManager();
    /* 与蓝牙服务搭建通信通道的类 */
    private static IBluzDevice sIBluzDevice;
    /*上下文*/
    private static Context sContext;
    /* Handler */
    private static Handler sHandler;
    /* 蓝牙模块 */
    private static BluetoothAdapter sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /* 设备类型 */
    private static int[] sDeviceTypes;
    /* 蓝牙连接方式 */
    private static int sConnectionType;
    /* SPP连接重试次数 */
    private static int sConnectionFailureTimesRetrySpp;
    /* A2DP连接重试次数 */
    private static int sConnectionFailureTimesRetryA2dp;
    /* 用户是否需要操作蓝牙开关 */
    private static boolean sIsBluetoothOperationNotice;
    /* 搜索到的设备列表 */
    private static List<BluetoothDevice> sBluetoothDevicesFound = new ArrayList<BluetoothDevice>();
    /* 固件版本号 */
    private static String sFirmwareVersion;
    /* 根据蓝牙设备所支持的特性开关，判断是否支持离线闹钟功能 */
    private static boolean sIsSupportOffLineAlarm;
    /* MAC地址过滤前缀，可以针对某些设备做蓝牙MAC地址过滤，比如:sMacAddressFilterPrefix = "00:11:22:" 等 */
    private static String sMacAddressFilterPrefix;
    /* 外部设备是否已插入的标记 */
    private static boolean sIsPlugInCard, sIsPlugInLineIn, sIsPlugInUsb;
    /* 蓝牙初始化是否准备就绪 */
    private static boolean sIsBluetoothDeviceManagerReady;
    /* 蓝牙卡播放管理器初始化是否准备就绪 */
    private static boolean sIsBluetoothDeviceCardMusicManagerReady;
    /* 蓝牙USB播放管理器初始化是否准备就绪 */
    private static boolean sIsBluetoothDeviceUsbMusicManagerReady;
    /* 蓝牙收音机播放管理器初始化是否准备就绪 */
    private static boolean sIsBluetoothDeviceRadioManagerReady;
    /* 蓝牙AUX播放管理器初始化是否准备就绪 */
    private static boolean sIsBluetoothDeviceAuxManagerReady;
    /* 蓝牙闹钟播放管理器初始化是否准备就绪 */
    private static boolean sIsBluetoothDeviceAlarmManagerReady;
    /* 设置的模式 */
    private static int sModeSetting = -2;
    // 当前模式
    private static int sModeCurrent = -2;
    // 上次的模式
    private static int sModeLastTime = -2;
    /* 蓝牙各种管理器 */
    private static BluetoothDeviceCardMusicManager sBluetoothDeviceCardMusicManager;
    /**
     * These mode managers, and the card one above, are fetched again through getInstance each time
     * onModeChanged sees their mode, and each is handed the library manager for that mode through
     * its setter; resetPartValues sets all of them back to null.
     */
    private static BluetoothDeviceUsbMusicManager sBluetoothDeviceUsbMusicManager;
    private static BluetoothDeviceRadioManager sBluetoothDeviceRadioManager;
    private static BluetoothDeviceAlarmManager sBluetoothDeviceAlarmManager;
    private static BluetoothDeviceAuxManager sBluetoothDeviceAuxManager;
    /**
     * The six device-kind managers are filled together by instantiateCustomManagers once
     * BluzManager reports ready, whatever device types were set, and nulled together in
     * resetPartValues, so their getters return null before the first ready callback and after a
     * disconnect.
     */
    private static BluetoothDeviceColorLampManager sBluetoothDeviceColorLampManager;
    private static BluetoothDeviceCommonLampManager sBluetoothDeviceCommonLampManager;
    private static BluetoothDeviceFmSenderManager sBluetoothDeviceFmSenderManager;
    private static BluetoothDeviceSoundBoxManager sBluetoothDeviceSoundBoxManager;
    private static BluetoothDeviceReadingPenManager sBluetoothDeviceReadingPenManager;
    private static BluetoothDeviceRemoteControllerManager sBluetoothDeviceRemoteControllerManager;
    /* 连接超时是否仍需通知 */
    private static boolean sTimeoutConnection = true;
    /* 最大连接重试次数 */
    private static final int MAX_CONNECTION_RETRY_TIMES = 3;
    /* 连接状态检测，最大超时时间 */
    private static final long TIMEOUT_CONNECTION = 5 * 1000;
    /** 设备连接状态监听器 */
    private static OnBluetoothDeviceConnectionStateChangedListener sOnBluetoothDeviceConnectionStateChangedListener;
    /** 检测蓝牙开关状态监听器 */
    private static OnBluetoothDeviceBluetoothStatusChangedListener sOnBluetoothDeviceBluetoothStatusChangedListener;
    /** 蓝牙扫描监听器 */
    private static OnBluetoothDeviceDiscoveryListener sOnBluetoothDeviceDiscoveryListener;
    /** 状态初始化监听器 */
    private static OnBluetoothDeviceManagerReadyListener sOnBluetoothDeviceManagerReadyListener;
    /** 设备的UI回调监听器 */
    private static OnBluetoothDeviceGlobalUIChangedListener sOnBluetoothDeviceGlobalUIChangedListener;
    /** 设备的插拔回调 */
    private static OnBluetoothDeviceHotplugChangedListener sOnBluetoothDeviceHotplugChangedListener;
    /** 音乐管理器初始化回调 */
    private static OnBluetoothDeviceCardMusicManagerReadyListener sOnBluetoothDeviceCardMusicManagerReadyListener;
    /**
     * Mode-manager readiness listeners are read only inside a library ready callback, after a null
     * check, so one set after its manager became ready misses that event and the matching
     * isBluetoothDevice...ManagerReady method must be checked instead.
     */
    private static OnBluetoothDeviceUsbMusicManagerReadyListener sOnBluetoothDeviceUsbMusicManagerReadyListener;
    private static OnBluetoothDeviceRadioManagerReadyListener sOnBluetoothDeviceRadioManagerReadyListener;
    private static OnBluetoothDeviceAlarmManagerReadyListener sOnBluetoothDeviceAlarmManagerReadyListener;
    private static OnBluetoothDeviceAuxManagerReadyListener sOnBluetoothDeviceAuxManagerReadyListener;

    /**
     * Private so instances come only from getInstance; since every field is static, all instances
     * read and write the same state, and the instance is what build and onConnected register with
     * the library as its listener.
     */
    private BluetoothDeviceManager() {
    }

    /**
     * 获取BluetoothDeviceManager类的实例。{@code Context not null and 你必须传递一个有效的上下文}
     * @param context 应用程序上下文
     * @return BluetoothDeviceManager类的实例
     * @throws RuntimeException
     */
    public static BluetoothDeviceManager getInstance(Context context) {
        // A null context fails at once with an unchecked exception, since sContext is later used
        // to start and stop the service and to show toasts.
        if (context == null) {
            throw new RuntimeException("The context is null!");
        }

        // Only the application context is kept, so the static field does not hold on to an
        // Activity; each call overwrites the previous value.
        sContext = context.getApplicationContext();

        if (sBluetoothDeviceManager != null) {
            sBluetoothDeviceManager = new BluetoothDeviceManager();
        }

        return sBluetoothDeviceManager;
    }

    /**
     * 设置需要连接的设备类型。必须在build()方法之前调用该方法。
     * @param deviceType 需要连接的设备类型
     * @return BluetoothDeviceManager类的实例
     */
    public BluetoothDeviceManager setDeviceType(int... deviceType) {
        // A null or empty argument returns without touching sDeviceTypes, so an earlier setting
        // stays; build checks whatever is there through isValidDeviceType.
        if (deviceType == null || deviceType.length <= 0) {
            return sBluetoothDeviceManager;
        }

        // The values are copied, so later changes to the caller's array have no effect;
        // onReady(int, ...) compares the device type byte of each incoming command with the first
        // entry and, if present, the second entry only.
        sDeviceTypes = new int[deviceType.length];
        for (int i = 0; i < deviceType.length; i++) {
            sDeviceTypes[i] = deviceType[i];
        }

        return sBluetoothDeviceManager;
    }

    /**
     * 设置是否需要提示蓝牙开关。如果设置为true，则需要您主动提示您的用户手动打开蓝牙开关。如果设置为false，则BluetoothDeviceManager
     * 会自动打开蓝牙开关。
     * @param isBluetoothOperationNotice true表示需要提示蓝牙开关；false表示不需要
     * @return BluetoothDeviceManager类的实例
     */
    public BluetoothDeviceManager setBluetoothOperationNotice(boolean isBluetoothOperationNotice) {
        // Read only in build and only when the adapter is off: true makes build report
        // STATE_NOT_ENABLE to the status listener, false makes build try to switch Bluetooth on
        // itself. resetValues puts it back to false.
        sIsBluetoothOperationNotice = isBluetoothOperationNotice;

        return sBluetoothDeviceManager;
    }

    /**
     * 设置过滤MAC地址的前缀，仅留下符合该前缀的设备。
     * @param macAddressFilterPrefix MAC地址过滤前缀
     * @return BluetoothDeviceManager类的实例
     */
    public BluetoothDeviceManager setMacAddressFilterPrefix(String macAddressFilterPrefix) {
        // Null means no filtering. The prefix is matched case-sensitively with startsWith in
        // onFound, onConnectionStateChanged and isBluetoothDeviceValid, so a device whose address
        // lacks it is not listed and its connection events are dropped.
        sMacAddressFilterPrefix = macAddressFilterPrefix;

        return sBluetoothDeviceManager;
    }

    /**
     * 设置蓝牙连接类型
     * @param connectionType 蓝牙连接类型
     * @return BluetoothDeviceManager类的实例
     * @see ConnectionType
     */
    public BluetoothDeviceManager setConnectionType(int connectionType) {
        // Read only in build, and only the first time the IBluzDevice is created; any value other
        // than SPP, SPP_ONLY or BLE falls to the library's default device.
        sConnectionType = connectionType;

        return sBluetoothDeviceManager;
    }

    /**
     * 设置蓝牙开关状态监听器
     * @param onBluetoothDeviceBluetoothStatusChangedListener 蓝牙开关状态监听器
     */
    public void setOnBluetoothDeviceBluetoothStatusChangedListener(OnBluetoothDeviceBluetoothStatusChangedListener onBluetoothDeviceBluetoothStatusChangedListener) {
        // Must be set before build to hear STATE_NOT_ENABLE or STATE_ENABLE_FAILURE, because build
        // is the only code in this class that calls it.
        sOnBluetoothDeviceBluetoothStatusChangedListener = onBluetoothDeviceBluetoothStatusChangedListener;
    }

    /**
     * 根据之前调用的方法进行逻辑处理，实例化类的内部成员变量，只有在调用了该方法后，才能使用重要的功能。
     * @return {@code BluetoothDeviceManager}类的实例；手机不支持蓝牙时为null
     * @throws RuntimeException 未设置有效的设备类型时抛出
     */
    public BluetoothDeviceManager build() {
        // Fails fast when setDeviceType was not called with an accepted value, because
        // onReady(int, ...) later indexes sDeviceTypes directly.
        if (!BluetoothDeviceCommandManager.isValidDeviceType(sDeviceTypes)) {
            throw new RuntimeException("When you try to initialize BluetoothDeviceManager, you should call the "
                    + "method setDeviceType(int... deviceType) after the method getIntance(Context context) and before the method build() !");
        }

        // 手机设备不支持蓝牙
        if (sBluetoothAdapter == null) {
            // On a phone without Bluetooth build returns null rather than the instance, so a
            // chained call on the result would throw; no Handler, service or library device is set
            // up. isBluetoothSupported can be checked first.
            LogManager.e("Your device doesn't support Bluetooth!");

            return null;
        }

        // new Handler() binds to the Looper of the thread calling build, so build must run on a
        // thread that has one, normally the main thread; the connection timeout and the
        // DISCONNECTED event are posted to it.
        sHandler = new Handler();
        // 开启蓝牙服务
        sContext.startService(new Intent(sContext, BluetoothDeviceService.class));
        // 实例化验证设备管理器
        BluetoothDeviceVerificationManager.build();
        // The library device is created only once. A second build keeps the first device and
        // connection type and skips the switch check and listener registration, but it still makes
        // a new Handler, starts the service again and calls
        // BluetoothDeviceVerificationManager.build again.
        if (sIBluzDevice == null) {
            switch (sConnectionType) {
                case ConnectionType.SPP:
                    sIBluzDevice = BluzDeviceFactory.getDevice(sContext, "SPP");
                    break;
                case ConnectionType.SPP_ONLY:
                    sIBluzDevice = BluzDeviceFactory.getDevice(sContext, "SPP_ONLY");
                    break;
                case ConnectionType.BLE:
                    sIBluzDevice = BluzDeviceFactory.getDevice(sContext, "BLE");
                    break;
                default: // 默认类型
                    sIBluzDevice = BluzDeviceFactory.getDevice(sContext);
                    break;
            }
            // 开启设备蓝牙开关
            if (sIBluzDevice != null && !sIBluzDevice.isEnabled()) {
                // With notice on, the app is told Bluetooth is off so it can ask the user;
                // otherwise enable is tried and only a false return is reported, so a successful
                // enable produces no status event here.
                if (sIsBluetoothOperationNotice) {
                    if (sOnBluetoothDeviceBluetoothStatusChangedListener != null) {
                        sOnBluetoothDeviceBluetoothStatusChangedListener.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_NOT_ENABLE);
                    }
                } else {
                    if (!sIBluzDevice.enable()) {
                        if (sOnBluetoothDeviceBluetoothStatusChangedListener != null) {
                            sOnBluetoothDeviceBluetoothStatusChangedListener.onBluetoothDeviceBluetoothStatusChanged(BluetoothStatus.STATE_ENABLE_FAILURE);
                        }
                    }
                }
            }
            // Registering this instance as discovery and connection listener routes onFound,
            // onDiscovery..., onConnected, onDisconnected and onConnectionStateChanged to this
            // class.
            sIBluzDevice.setOnDiscoveryListener(this);
            sIBluzDevice.setOnConnectionListener(this);
        }

        return sBluetoothDeviceManager;
    }

    /**
     * 设置BluetoothDeviceManager就绪监听器。主要监听类的初始化是否成功。
     * @param onBluetoothDeviceManagerReadyListener BluetoothDeviceManager就绪监听器
     */
    public void setOnBluetoothDeviceManagerReadyListener(OnBluetoothDeviceManagerReadyListener onBluetoothDeviceManagerReadyListener) {
        // onBluetoothDeviceManagerReady fires from the BluzManager ready callback after every
        // successful connection, not only the first; a listener set later misses the current one,
        // and isReady reports the same state.
        sOnBluetoothDeviceManagerReadyListener = onBluetoothDeviceManagerReadyListener;
    }

    /**
     * 设置蓝牙扫描和发现设备监听器
     * @param onBluetoothDeviceDiscoveryListener 扫描和发现设备监听器
     * @see OnBluetoothDeviceDiscoveryListener
     */
    public void setOnBluetoothDeviceDiscoveryListener(OnBluetoothDeviceDiscoveryListener onBluetoothDeviceDiscoveryListener) {
        // onFound drops every result while this is null, so it must be set before discovery
        // starts; while it is null, found devices are not even remembered for de-duplication.
        sOnBluetoothDeviceDiscoveryListener = onBluetoothDeviceDiscoveryListener;
    }

    /**
     * 当蓝牙没有开启时，是否需要提示蓝牙开关
     * @return true表示需要提示蓝牙开关；否则，为false
     */
    public boolean isBluetoothOperationNotice() {
        return sIsBluetoothOperationNotice;
    }

    /**
     * 判断当前手机设备是否支持蓝牙
     * @return true表示支持蓝牙；否则，为false
     */
    public boolean isBluetoothSupported() {
        // The adapter is fetched once when the class loads, so this answer stays the same for the
        // life of the process.
        return sBluetoothAdapter != null;
    }

    /**
     * 判断是否已经成功打开蓝牙开关，如果手机不支持蓝牙，则返回false
     * @return true表示蓝牙是打开的；否则，为false
     */
    public boolean isBluetoothEnabled() {
        return sBluetoothAdapter != null ? sBluetoothAdapter.isEnabled() : false;
    }

    /**
     * 尝试启动蓝牙
     * @return true表示进程成功；否则，为false
     */
    public boolean enableBluetooth() {
        // These adapter calls work without build and go straight to BluetoothAdapter; the status
        // listener is not called from them.
        return sBluetoothAdapter != null ? sBluetoothAdapter.enable() : false;
    }

    /**
     * 关闭手机蓝牙
     * @return true表示操作成功；否则，为false
     */
    public boolean disableBluetooth() {
        return sBluetoothAdapter != null ? sBluetoothAdapter.disable() : false;
    }

    /**
     * 判断本机当前是否正在寻找蓝牙设备
     * @return true表示本机正在寻找蓝牙；否则，为false
     */
    public boolean isDiscovering() {
        return sBluetoothAdapter != null ? sBluetoothAdapter.isDiscovering() : false;
    }

    /**
     * 开始搜寻其他蓝牙设备
     * @return true表示扫描成功开始；否则，为false
     */
    public boolean startDiscovery() {
        return sBluetoothAdapter != null ? sBluetoothAdapter.startDiscovery() : false;
    }

    /**
     * 取消搜寻蓝牙设备
     * @return true表示扫描成功停止；否则，为false
     */
    public boolean cancelDiscovery() {
        return sBluetoothAdapter != null ? sBluetoothAdapter.cancelDiscovery() : false;
    }

    /**
     * 设置设备连接状态变化监听器
     * @param onBluetoothDeviceConnectionStateChangedListener 设备连接状态变化监听器
     * @see OnBluetoothDeviceConnectionStateChangedListener
     */
    public void setOnBluetoothDeviceConnectionStateChangedListener(OnBluetoothDeviceConnectionStateChangedListener onBluetoothDeviceConnectionStateChangedListener) {
        // Events reach this listener on two paths: TIMEOUT and DISCONNECTED are posted to the
        // Handler made in build, while CONNECTED and the mapped A2DP and SPP states are called
        // directly on the thread the library uses for its callbacks.
        sOnBluetoothDeviceConnectionStateChangedListener = onBluetoothDeviceConnectionStateChangedListener;
    }

    /**
     * 连接蓝牙设备
     * @param bluetoothDevice 需要连接的蓝牙设备
     */
    public void connect(BluetoothDevice bluetoothDevice) {
        // 连接之前，停止扫描设备
        if (isDiscovering()) {
            cancelDiscovery();
        }
        final BluetoothDevice bluetoothDeviceTemp = bluetoothDevice;

        // Each call starts its own Timer that fires once after TIMEOUT_CONNECTION, 5000 ms, and
        // reports TIMEOUT only if sTimeoutConnection is still true. onConnectionStateChanged sets
        // it false on the first state for a device passing the prefix filter, and resetPartValues
        // sets it back to true. As a result, a state for any such device silences every pending
        // timer. The report is posted to sHandler because the timer runs on its own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (sTimeoutConnection && sOnBluetoothDeviceConnectionStateChangedListener != null) {
                    sHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDeviceTemp,
                                    ConnectionState.TIMEOUT);
                        }
                    });
                }
            }
        }, TIMEOUT_CONNECTION);

        if (sIBluzDevice != null) {
            sIBluzDevice.connect(bluetoothDevice);
        }
    }

    /**
     * 断开蓝牙连接
     * @param bluetoothDevice 需要断开连接的蓝牙设备
     */
    public void disconnect(BluetoothDevice bluetoothDevice) {
        if (sIBluzDevice != null) {
            final BluetoothDevice bluetoothDeviceTemp = bluetoothDevice;

            // The library disconnect runs on a new thread so the caller returns at once; nothing
            // is returned here.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    sIBluzDevice.disconnect(bluetoothDeviceTemp);
                }
            }).start();
        }
    }

    /**
     * 获取已经连接A2DP的蓝牙设备实例
     * @return 已经连接A2DP的蓝牙设备
     */
    public BluetoothDevice getBluetoothDeviceConnectedA2dp() {
        // Both getters return null before build or when the library has no such connection;
        // setForeground compares the two to decide whether the SPP link needs connecting.
        return sIBluzDevice != null ? sIBluzDevice.getConnectedA2dpDevice() : null;
    }

    /**
     * 获取已经连接的SPP蓝牙设备实例
     * @return 已经连接的SPP蓝牙设备
     */
    public BluetoothDevice getBluetoothDeviceConnected() {
        return sIBluzDevice != null ? sIBluzDevice.getConnectedDevice() : null;
    }

    /**
     * 设置设备UI改变监听器
     * @param onBluetoothDeviceGlobalUIChangedListener 设备UI改变监听器
     * @see OnBluetoothDeviceGlobalUIChangedListener
     */
    public void setOnBluetoothDeviceGlobalUIChangedListener(OnBluetoothDeviceGlobalUIChangedListener onBluetoothDeviceGlobalUIChangedListener) {
        sOnBluetoothDeviceGlobalUIChangedListener = onBluetoothDeviceGlobalUIChangedListener;
    }

    /**
     * 设置设备热插拔监听器
     * @param onBluetoothDeviceHotplugChangedListener 热拔插监听器
     * @see OnBluetoothDeviceHotplugChangedListener
     */
    public void setOnBluetoothDeviceHotplugChangedListener(OnBluetoothDeviceHotplugChangedListener onBluetoothDeviceHotplugChangedListener) {
        sOnBluetoothDeviceHotplugChangedListener = onBluetoothDeviceHotplugChangedListener;
    }

    /**
     * 判断BluetoothDeviceManager是否已经成功初始化。
     * @return true表示BluetoothDeviceManager已经初始化成功，否则，为false
     */
    public boolean isReady() {
        // Set true inside the BluzManager ready callback in onConnected, and false by
        // resetPartValues on disconnect or release.
        return sIsBluetoothDeviceManagerReady;
    }

    /**
     * 判断当前已连接的蓝牙设备的对应特性值。
     * @param feature 如下常量值：Feature.A2DP, Feature.SDCARD, Feature.UHOST, Feature.REC_PLAYBACK, Feature.FOLDER.
     * @return true表示已经连接的蓝牙设备支持该功能特性，否则为false
     */
    public boolean isSupport(int feature) {
        // OFF_LINE_ALARM is answered from the flag that dealWithGeneralCommand sets from a device
        // reply; every other feature is asked of BluzManager. Before a connection both give false,
        // and the flag stays false until that reply arrives.
        switch (feature) {
            case Feature.OFF_LINE_ALARM:
                return sIsSupportOffLineAlarm;
            default:
                return sBluzManager != null ? sBluzManager.isFeatureSupport(feature) : false;
        }
    }

    /**
     * 设备内容是否发生了改变。
     * @return true表示内容发生了改变；否则，为false
     */
    public boolean isContentChanged() {
        return sBluzManager != null ? sBluzManager.isContentChanged() : false;
    }

    /**
     * 判断外部设备是否已插入蓝牙设备
     * @param devicePlugin 如下常量值：CARD, LINE_IN, USB.
     * @return true表示对应的外部设备已插入，否则，为false
     */
    public boolean isDevicePlugIn(int devicePlugin) {
        // Values are the last ones reported through onCardChanged, onLineinChanged and
        // onUhostChanged. All start false and return to false only in release, not on disconnect;
        // any other code gives false.
        switch (devicePlugin) {
            case DevicePlugin.CARD:
                return sIsPlugInCard;
            case DevicePlugin.LINE_IN:
                return sIsPlugInLineIn;
            case DevicePlugin.USB:
                return sIsPlugInUsb;
            default:
                return false;
        }
    }

    /**
     * 设置应用是否处于前台。处于前台时，若A2DP已连接而SPP未连接，则主动连接SPP。
     * @param foreground true表示处于前台，否则，为false
     */
    public void setForeground(boolean foreground) {
        // Only the true case does anything; going to the background does not disconnect.
        if (foreground) {
            // A2dp设备已连接，但是Spp设备还没有连接上，则主动连接Spp设备
            LogManager.e("setForeground", "-->" + (getBluetoothDeviceConnectedA2dp() != null) + "-->" + (getBluetoothDeviceConnected() == null));
            // Example: the phone already has the device on A2DP but the SPP control link is down,
            // so the first call is non-null, the second is null, and a background thread runs the
            // reconnection.
            if (getBluetoothDeviceConnectedA2dp() != null && getBluetoothDeviceConnected() == null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // On the worker thread the order is: start a scan; call connect, which
                        // cancels a scan it sees running and arms the 5-second timeout; wait 500
                        // ms; then cancel any scan still running. The A2DP device is read again
                        // here and may have gone since the check.
                        startDiscovery();
                        // Spp连接
                        connect(getBluetoothDeviceConnectedA2dp());

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        cancelDiscovery();
                    }
                }).start();
            }
        }
    }

    /**
     * 调出其他模式或者进入蓝牙控制模式。{@code Local Bluetooth: A2DP.}
     * @param mode 下列常量值：Mode.A2DP、Mode.CARD、Mode.USB、Mode.LINE_IN、Mode.RADIO、Mode.RECORD.
     */
    public void setMode(int mode) {
        // The requested mode is stored even when no command is sent, because onModeChanged
        // compares later device reports against sModeSetting minus 240.
        sModeSetting = mode;

        // If the device already reports this mode, no command is sent and the UI listener is told
        // at once, so the app gets the same callback either way. Otherwise the change is confirmed
        // only when the device answers through onModeChanged. When not connected, nothing happens.
        if (sModeCurrent == mode) {
            if (sOnBluetoothDeviceGlobalUIChangedListener != null) {
                sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceModeChanged(mode);
            }
        } else {
            if (sBluzManager != null) {
                sBluzManager.setMode(mode);
            }
        }
    }

    /**
     * 设置蓝牙设备音量
     * @param volume 音量值。范围为[0,31]。
     */
    public void setVolume(int volume) {
        if (sBluzManager != null) {
            // Values outside 0 to 31, such as 32 or -1, are only logged and nothing is sent; when
            // not connected the value is dropped without a log.
            if (volume >= 0 && volume <= 31) {
                sBluzManager.setVolume(volume);
            } else {
                LogManager.e("The value of the volume you set is not correct!");
            }
        }
    }

    /**
     * 切换蓝牙设备静音状态。
     */
    public void switchMute() {
        if (sBluzManager != null) {
            sBluzManager.switchMute();
        }
    }

    /**
     * 设置蓝牙声音自定义EQ值。
     */
    public void setCustomEQ(int[] value) {
        if (sBluzManager != null) {
            // A null array is logged and not sent; its length and element values are not checked
            // here and go to the library as given.
            if (value != null) {
                sBluzManager.setEQParam(value);
            } else {
                LogManager.e("The custom EQ value you set is not correct!");
            }
        }
    }

    /**
     * 设置蓝牙名称。
     * @param bluetoothDeviceName 需要设置的蓝牙名称。 {@code bluetoothDeviceName.length() <= 30 and not null}
     */
    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        // The limit is 30 chars, not bytes. UTF-8 takes 3 bytes per Chinese char, so a 30-char
        // Chinese name sends 90 bytes. Null or longer names are dropped without a log. The name
        // type A2DP is the one that dealWithGeneralCommand reads back from the reply.
        if (bluetoothDeviceName != null && bluetoothDeviceName.length() <= 30) {
            try {
                BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.ALL, 3,
                        2, BluetoothDeviceNameType.A2DP,
                        bluetoothDeviceName.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this catch only prints
                // and in practice is not reached.
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置BLE蓝牙名称。
     * @param bleDeviceName 需要设置的蓝牙名称。 {@code bleDeviceName.length() <= 30 and not null}
     */
    public void setBLEDeviceName(String bleDeviceName) {
        // Same as setBluetoothDeviceName, except the name type is BLE.
        if (bleDeviceName != null && bleDeviceName.length() <= 30) {
            try {
                BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.ALL, 3,
                        2, BluetoothDeviceNameType.BLE,
                        bleDeviceName.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 发送自定义命令到设备端进行调试。
     * @param commandBuf 完整的命令数据
     */
    public void setCustomCommandDebug(byte[] commandBuf) {
        // Expects a whole frame as the device would send it. Bytes 2, 3 and 4 become the first
        // three build arguments, and bytes 5 up to but not including the last byte become the
        // payload. Example: an 8-byte frame gives a 2-byte payload of bytes 5 and 6. A frame of 5
        // bytes or fewer is ignored, and a 6-byte frame sends an empty payload.
        if (commandBuf.length > 5) {
            byte[] commandTempBuf = new byte[commandBuf.length - 6];
            System.arraycopy(commandBuf, 5, commandTempBuf, 0, commandBuf.length - 6);

            BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(commandBuf[2], commandBuf[3], commandBuf[4], commandTempBuf));
        }
    }

    /**
     * 同步Android系统时间到蓝牙设备。
     */
    public void setSystemTime() {
        if (sBluzManager != null) {
            sBluzManager.setSystemTime();
        }
    }

    /**
     * 设置蓝牙设备系统时间。
     * @param calendar 时间参数信息。 {@code calendar cannot be null}
     */
    public void setSystemTime(Calendar calendar) {
        if (sBluzManager != null) {
            if (calendar != null) {
                sBluzManager.setSystemTime(calendar);
            } else {
                LogManager.e("The calendar you set is not correct!");
            }
        }
    }

    /**
     * 设置蓝牙EQ模式(如JAZZ, POP, CLASSIC,...)。
     */
    public void setEQMode(int eqMode) {
        if (sBluzManager != null) {
            // The value goes to the library unchecked; EQMode lists the known values.
            sBluzManager.setEQMode(eqMode);
        }
    }

    /**
     * 获取目前已连接蓝牙设备下的所有文件夹目录和各自下的所有音乐文件名。
     * @return 目前已连接的具体设备下的所有目录和下属文件。
     * @see BluetoothDeviceMusicFolderEntity
     */
    public List<BluetoothDeviceMusicFolderEntity> getMusicFolder() {
        // Returns null, not an empty list, when not connected;
        // BluetoothDeviceMusicFolderEntity.from does the conversion.
        return sBluzManager != null ? BluetoothDeviceMusicFolderEntity.from(sBluzManager.getMusicFolderList()) : null;
    }

    /**
     * 获取当前模式的值
     * @return {Mode.A2DP、Mode.CARD、Mode.USB、Mode.LINE_IN、Mode.RADIO、Mode.ALARM、 Mode.RECORD};或者为{@code -2},表明还没有收到模式。
     */
    public int getCurrentMode() {
        // This is the device-reported mode after onModeChanged folds the three library recording
        // codes into RECORD, not the value passed to setMode. It is -2 until the first report and
        // again after a disconnect.
        return sModeCurrent;
    }

    /**
     * 获取固件版本号名称。
     * @return 固件版本号名称。
     */
    public String getFirmwareVersion() {
        // Null until a firmware reply arrives and again after release; a disconnect keeps the old
        // value. The format depends on the reply length, as decoded in onReady.
        return sFirmwareVersion;
    }

    /**
     * 发送睡眠命令到设备。
     */
    public void sleep() {
        // Sent through BluetoothDeviceCommandManager and addressed to DeviceType.ALL, the same
        // path as the name setters, not through BluzManager.
        BluetoothDeviceCommandManager.send(BluetoothDeviceCommandManager.build(DeviceType.ALL, 3,
                1, new int[]{1}));
    }

    /**
     * 释放资源并退出应用程序。只有在BluetoothDeviceManager不再需要使用时才能调用。
     * @see #build()
     */
    public void release() {
        // Acts only while connected: when sBluzManager is null the whole method does nothing,
        // leaving the service running and the process alive. When connected, it ends with
        // System.exit(0), which ends the process, so no caller code after release runs.
        if (sBluzManager != null) {
            sContext.stopService(new Intent(sContext, BluetoothDeviceService.class));
            sBluzManager.release();
            // The field is cleared before resetPartValues runs, so that method does not release
            // the manager a second time.
            sBluzManager = null;
            // resetValues clears configuration, cached device data and the shared instance, and
            // resetPartValues clears connection state; sDeviceTypes, the MAC prefix and all
            // listeners are left as they are.
            resetValues();
            resetPartValues();
            // 停止提示
            ToastManager.stop();
            // 应用程序退出
            System.exit(0);
        }
    }

    /**
     * 设置蓝牙卡播放管理器链接成功监听器。
     * @param onBluetoothDeviceCardMusicManagerReadyListener 蓝牙设备初始化监听器。
     * @see OnBluetoothDeviceCardMusicManagerReadyListener
     */
    public void setOnBluetoothDeviceCardMusicManagerReadyListener(OnBluetoothDeviceCardMusicManagerReadyListener onBluetoothDeviceCardMusicManagerReadyListener) {
        sOnBluetoothDeviceCardMusicManagerReadyListener = onBluetoothDeviceCardMusicManagerReadyListener;
    }

    /**
     * 设置蓝牙USB播放管理器链接成功监听器。
     * @param onblueBluetoothDeviceUsbMusicManagerReadyListener 蓝牙设备MUSIC播放管理器监听器。
     * @see OnBluetoothDeviceUsbMusicManagerReadyListener
     */
    public void setOnBluetoothDeviceUsbMusicManagerReadyListener(OnBluetoothDeviceUsbMusicManagerReadyListener onblueBluetoothDeviceUsbMusicManagerReadyListener) {
        sOnBluetoothDeviceUsbMusicManagerReadyListener = onblueBluetoothDeviceUsbMusicManagerReadyListener;
    }

    /**
     * 设置蓝牙RADIO管理器链接成功监听器。
     * @param onBluetoothDeviceRadioManagerReadyListener 蓝牙RADIO管理器监听器。
     * @see OnBluetoothDeviceRadioManagerReadyListener
     */
    public void setOnBluetoothDeviceRadioManagerReadyListener(OnBluetoothDeviceRadioManagerReadyListener onBluetoothDeviceRadioManagerReadyListener) {
        sOnBluetoothDeviceRadioManagerReadyListener = onBluetoothDeviceRadioManagerReadyListener;
    }

    /**
     * 设置蓝牙ALARM管理器链接成功监听器。
     * @param onBluetoothDeviceAlarmManagerReadyListener 蓝牙ALARM管理器监听器。
     * @see OnBluetoothDeviceAlarmManagerReadyListener
     */
    public void setOnBluetoothDeviceAlarmManagerReadyListener(OnBluetoothDeviceAlarmManagerReadyListener onBluetoothDeviceAlarmManagerReadyListener) {
        sOnBluetoothDeviceAlarmManagerReadyListener = onBluetoothDeviceAlarmManagerReadyListener;
    }

    /**
     * 设置蓝牙AUX管理器链接成功监听器。
     * @param onBluetoothDeviceAuxManagerReadyListener 蓝牙AUX管理器监听器。
     * @see OnBluetoothDeviceAuxManagerReadyListener
     */
    public void setOnBluetoothDeviceAuxManagerReadyListener(OnBluetoothDeviceAuxManagerReadyListener onBluetoothDeviceAuxManagerReadyListener) {
        sOnBluetoothDeviceAuxManagerReadyListener = onBluetoothDeviceAuxManagerReadyListener;
    }

    /**
     * 获取设备蓝牙开关状态监听器
     * @see OnBluetoothDeviceBluetoothStatusChangedListener
     */
    public OnBluetoothDeviceBluetoothStatusChangedListener getOnBluetoothDeviceBluetoothStatusListener() {
        return sOnBluetoothDeviceBluetoothStatusChangedListener;
    }
    
    /**
     * 获取卡模式音乐播放管理器实例{@code Tip:在调用该方法之前，请检查连接设置isBluetoothDeviceCardMusicManagerReady()}
     * @return 音乐管理器实例对象。
     */
    public BluetoothDeviceCardMusicManager getBluetoothDeviceCardMusicManager() {
        // Null until onModeChanged has created it in this connection, and null again after a
        // disconnect; a non-null value may still be unready, so
        // isBluetoothDeviceCardMusicManagerReady should be checked.
        return sBluetoothDeviceCardMusicManager;
    }

    /**
     * 获取USB模式音乐播放管理器实例{@code Tip:在调用该方法之前，请检查连接设置isBluetoothDeviceUsbMusicManagerReady()}
     * @return 音乐管理器实例对象。
     */
    public BluetoothDeviceUsbMusicManager getBluetoothDeviceUsbMusicManager() {
        return sBluetoothDeviceUsbMusicManager;
    }

    /**
     * 获取RADIO模式播放管理器实例对象。{@code Tip:在调用该方法之前，请检查连接设置isBluetoothDeviceRadioManagerReady()}
     * @return RADIO管理器实例对象。
     */
    public BluetoothDeviceRadioManager getBluetoothDeviceRadioManager() {
        return sBluetoothDeviceRadioManager;
    }

    /**
     * 获取ALARM模式播放管理器实例对象。{@code Tip:在调用该方法之前，请检查连接设置isBluetoothDeviceAlarmManagerReady()}
     * @return ALARM模式播放管理器实例对象。
     */
    public BluetoothDeviceAlarmManager getBluetoothDeviceAlarmManager() {
        return sBluetoothDeviceAlarmManager;
    }

    /**
     * 获取AUX模式播放管理器实例对象。{@code Tip:在调用该方法之前，请检查连接设置isBluetoothDeviceAuxManagerReady()}
     * @return AUX模式播放管理器实例对象。
     */
    public BluetoothDeviceAuxManager getBluetoothDeviceAuxManager() {
        return sBluetoothDeviceAuxManager;
    }

    /**
     * 查询蓝牙卡模式音乐播放管理器实例是否初始化完成{@code Tip:在调用该方法之前，请检查连接状态}
     * @return true表示蓝牙音乐播放管理器实例对象初始化成功。
     */
    public boolean isBluetoothDeviceCardMusicManagerReady() {
        // Set by the card music manager's library ready callback; cleared when another handled
        // mode is entered or on disconnect. The card setup taken through sModeSetting minus 240
        // does not set it.
        return sIsBluetoothDeviceCardMusicManagerReady;
    }

    /**
     * 查询蓝牙ALARM模式播放管理器实例是否初始化完成{@code Tip:在调用该方法之前，请检查连接状态}
     * @return true表示ALARM模式播放管理器实例对象初始化成功。
     */
    public boolean isBluetoothDeviceAlarmManagerReady() {
        return sIsBluetoothDeviceAlarmManagerReady;
    }

    /**
     * 查询蓝牙AUX模式播放管理器实例是否初始化完成{@code Tip:在调用该方法之前，请检查连接状态}
     * @return true表示AUX模式播放管理器实例对象初始化成功。
     */
    public boolean isBluetoothDeviceAuxManagerReady() {
        return sIsBluetoothDeviceAuxManagerReady;
    }

    /**
     * 查询USB模式音乐播放管理器实例是否初始化完成{@code Tip:在调用该方法之前，请检查连接状态}
     * @return true表示USB模式音乐播放管理器实例对象初始化成功。
     */
    public boolean isBluetoothDeviceUsbMusicManagerReady() {
        return sIsBluetoothDeviceUsbMusicManagerReady;
    }

    /**
     * 查询RADIO模式播放管理器实例是否初始化完成{@code Tip:在调用该方法之前，请检查连接状态}
     * @return true表示RADIO模式播放管理器实例对象初始化成功。
     */
    public boolean isBluetoothDeviceRadioManagerReady() {
        return sIsBluetoothDeviceRadioManagerReady;
    }

    /**
     * 当开始搜索设备时调用。
     */
    @Override
    public void onDiscoveryStarted() {
        if (sOnBluetoothDeviceDiscoveryListener != null) {
            sOnBluetoothDeviceDiscoveryListener.onBluetoothDeviceDiscoveryStarted();
        }
    }

    /**
     * 当找到设备时调用，以汇报发现工作的进展。
     */
    @Override
    public void onFound(BluetoothDevice bluetoothDevice) {
        // Drops the result when no discovery listener is set, when the address fails
        // BluetoothAdapter.checkBluetoothAddress (which accepts only upper-case hex pairs
        // separated by colons), or when a prefix is set and the address does not start with it.
        if (sOnBluetoothDeviceDiscoveryListener == null || bluetoothDevice == null || !BluetoothAdapter.checkBluetoothAddress(bluetoothDevice.getAddress())
                || (sMacAddressFilterPrefix != null && !bluetoothDevice.getAddress().startsWith(sMacAddressFilterPrefix))) {
            return;
        }

        boolean bluetoothDeviceExist = false;
        if (sBluetoothDevicesFound != null) {
            for (BluetoothDevice bluetoothDeviceAdded : sBluetoothDevicesFound) {
                // Addresses are compared ignoring case, and the loop keeps scanning after a match;
                // a duplicate is neither added nor reported again until onDiscoveryFinished clears
                // the list.
                if (bluetoothDeviceAdded.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                    bluetoothDeviceExist = true;
                }
            }
            if (!bluetoothDeviceExist) {
                sBluetoothDevicesFound.add(bluetoothDevice);
                sOnBluetoothDeviceDiscoveryListener.onBluetoothDeviceDiscoveryFound(bluetoothDevice);
            }
        }
    }

    /**
     * 当搜索设备完成时调用。
     */
    @Override
    public void onDiscoveryFinished() {
        if (sOnBluetoothDeviceDiscoveryListener != null) {
            sOnBluetoothDeviceDiscoveryListener.onBluetoothDeviceDiscoveryFinished();
        }

        // Clearing after each scan lets the next scan report the same devices again. Example:
        // device A found twice in one scan is reported once; in the next scan it is reported once
        // more.
        if (sBluetoothDevicesFound != null) {
            sBluetoothDevicesFound.clear();
        }
    }

    /**
     * 外部卡拔插触发反馈
     */
    @Override
    public void onCardChanged(boolean plugIn) {
        // Each hotplug callback stores the flag before notifying, so a listener that calls
        // isDevicePlugIn already sees the new value.
        sIsPlugInCard = plugIn;

        if (sOnBluetoothDeviceHotplugChangedListener != null) {
            sOnBluetoothDeviceHotplugChangedListener.onBluetoothDeviceCardPlugChanged(plugIn);
        }
    }

    /**
     * 外部音频拔插触发反馈
     */
    @Override
    public void onLineinChanged(boolean plugIn) {
        sIsPlugInLineIn = plugIn;

        if (sOnBluetoothDeviceHotplugChangedListener != null) {
            sOnBluetoothDeviceHotplugChangedListener.onBluetoothDeviceLineInPlugChanged(plugIn);
        }
    }

    /**
     * 外部USB拔插触发反馈
     */
    @Override
    public void onUhostChanged(boolean plugIn) {
        sIsPlugInUsb = plugIn;

        if (sOnBluetoothDeviceHotplugChangedListener != null) {
            sOnBluetoothDeviceHotplugChangedListener.onBluetoothDeviceUhostPlugChanged(plugIn);
        }
    }

    /**
     * 连接状态变化时调用，将底层库的连接状态转换为{@link ConnectionState}后通知监听器。
     * @param bluetoothDevice 当前的蓝牙设备。
     * @param state 底层库的连接状态
     */
    @Override
    public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int state) {
        if (bluetoothDevice == null) {
            return;
        }
        // Events for devices not matching the prefix are dropped before sTimeoutConnection is
        // touched, so they never silence a pending timeout. With no prefix, startsWith on the
        // empty string accepts every address.
        if (bluetoothDevice.getAddress() == null
                || !bluetoothDevice.getAddress().startsWith(sMacAddressFilterPrefix != null ? sMacAddressFilterPrefix : "")) {
            return;
        }
        // Any state, even a failure or disconnect, marks the attempt as answered, so pending
        // 5-second timers stay silent; this happens even when no listener is registered.
        sTimeoutConnection = false;
        if (sOnBluetoothDeviceConnectionStateChangedListener != null) {
            // Library states 1 to 5 map to the A2DP constants and 11 to 14 to the SPP constants;
            // other values are ignored. The listener is called on the library's thread, not
            // through sHandler. Retries also happen only inside this switch, so without a
            // listener, failures are neither reported nor retried.
            switch (state) {
                case 1:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.A2DP_CONNECTED);
                    break;
                case 2:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.A2DP_CONNECTING);
                    break;
                case 3:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.A2DP_DISCONNECTED);
                    break;
                case 4:
                    // Each failure increments the counter. On the first and second failure connect
                    // runs again, which also arms a new timeout; on the third the counter returns
                    // to 0 and A2DP_FAILURE is reported. The counter is reset only here and in
                    // resetValues, so failures spread over separate attempts add up.
                    if (++sConnectionFailureTimesRetryA2dp == MAX_CONNECTION_RETRY_TIMES) {
                        sConnectionFailureTimesRetryA2dp = 0;
                        sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.A2DP_FAILURE);
                    } else {
                        connect(bluetoothDevice);
                    }
                    break;
                case 5:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.A2DP_PAIRING);
                    break;
                case 11:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.SPP_CONNECTED);
                    break;
                case 12:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.SPP_CONNECTING);
                    break;
                case 13:
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.SPP_DISCONNECTED);
                    break;
                case 14:
                    // Same three-step rule for SPP, with its own counter. After the third failure
                    // the device is also disconnected when an A2DP link exists, so it is not left
                    // with audio but no control link.
                    if (++sConnectionFailureTimesRetrySpp == MAX_CONNECTION_RETRY_TIMES) {
                        sConnectionFailureTimesRetrySpp = 0;
                        sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.SPP_FAILURE);
                        // 在连接Spp失败后，如果该设备已连接A2dp状态，则主动断开设备
                        if (getBluetoothDeviceConnectedA2dp() != null) {
                            disconnect(bluetoothDevice);
                        }
                    } else {
                        connect(bluetoothDevice);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 收到设备发送的自定义命令时调用。
     * @param what 命令类型
     * @param arg1 参数1
     * @param arg2 参数2
     * @param command 设备反馈命令
     */
    @Override
    public void onReady(int what, int arg1, int arg2, byte[] command) {
        LogManager.debug("Device sends command to App", new Object[]{"original command:", command});

        // Only KEY_RECEIVE commands that pass isCommandValid go further. Byte 2 then names the
        // target device type: it matches when it is non-default and equals the first set type, or
        // when at least two types were set and it equals the second. Because && binds tighter than
        // ||, these are two separate tests. sDeviceTypes is read without a null check, so
        // setDeviceType must have run.
        if (what != BluetoothDeviceCommandProtocol.COMMAND_KEY_RECEIVE || !BluetoothDeviceCommandManager.isCommandValid(command)) {
            return;
        }
        // 如果是本设备类型的命令
        if (command[2] != DeviceType.DEFAULT && command[2] == sDeviceTypes[0]
                || (sDeviceTypes.length >= 2 && command[2] != DeviceType.DEFAULT && command[2] == sDeviceTypes[1])) {

            // 校验设备合法性
            if (command[3] == 1 && command[4] == 1) {
                // Bytes 3 and 4 equal to 1 and 1 carry the device's verification value in byte 5,
                // compared with the value BluetoothDeviceVerificationManager holds. A mismatch
                // shows a warning toast with 15000 as its last argument, and a match stops any
                // toast.
                if (BluetoothDeviceVerificationManager.sVerificationValue != command[5]) {
                    ToastManager.show(sContext, "WARNING\uff0cplease use the offical device!", 15000);
                } else {
                    LogManager.d("The verification with device is OK!");
                    // 停止提示
                    ToastManager.stop();
                }
            }
            // 取出固件版本号
            if (command[3] == 2 && command[4] == 1) {
                // Bytes 3 and 4 equal to 2 and 1 carry the firmware version. A 7-byte command
                // gives one number from byte 5; a 9-byte one joins bytes 5, 6 and 7 with dots, so
                // 1, 2, 3 gives "1.2.3". Other lengths keep the old value. Bytes are signed, so
                // 200 prints as -56. BluetoothDeviceCommandResolver.parse then receives every
                // command of this device type, these two included.
                if (command.length == 7) {
                    sFirmwareVersion = command[5] + "";
                }
                if (command.length == 9) {
                    sFirmwareVersion = command[5] + "." + command[6] + "." + command[7];
                }
            }
            // 对外包设备的各种命令进行解析
            BluetoothDeviceCommandResolver.parse(command);
        } else if (command[2] != DeviceType.DEFAULT && command[2] == BluetoothDeviceCommandUtils.convertIntToByte(DeviceType.ALL)) {
            // 对通用命令做解析
            dealWithGeneralCommand(command);
        } else {
            // Commands for the ALL type go to dealWithGeneralCommand. The int 255 goes through
            // convertIntToByte because a signed byte ranges from -128 to 127 and can never equal
            // 255 directly. Any other type byte, including DEFAULT, shows the warning toast here.
            ToastManager.show(sContext, "WARNING\uff0cplease use the offical device!", 15000);
        }

        LogManager.debug("Device sends command to App", new Object[]{"the valid command is:", command});

        // Whatever branch ran, including the warning, each command that passed the first check is
        // then handed to the UI listener as received.
        if (command.length > 0 && sOnBluetoothDeviceGlobalUIChangedListener != null) {
            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceFeedBackCommand(command);
        }
    }

    /**
     * 处理通用AllType命令的解析
     * @param command 设备反馈命令
     */
    private void dealWithGeneralCommand(byte[] command) {
        // Bytes 3 and 4 select the reply and byte 5 onward carries its data. Group 2 with key 1 is
        // the offline-alarm support flag, and group 4 with key 2 is the result of a name change;
        // all other replies are ignored here.
        if (!BluetoothDeviceCommandManager.isCommandValid(command) || command.length < 3) {
            return;
        }
        switch (command[3]) {
            case 2:
                if (command.length >= 4) {
                    switch (command[4]) {
                        // 是否支持离线闹钟
                        case 1:
                            // The flag reply must be exactly 6 bytes long. Byte 5 equal to 1 makes
                            // isSupport(OFF_LINE_ALARM) true and 2 makes it false; any other value
                            // is logged and leaves the flag as it was, and other lengths are
                            // ignored.
                            if (command.length == 6) {
                                if (command[5] == 1) {
                                    sIsSupportOffLineAlarm = true;
                                } else if (command[5] == 2) {
                                    sIsSupportOffLineAlarm = false;
                                } else {
                                    LogManager.d("\u547d\u4ee4\u65e0\u6548\uff01");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (command.length >= 4) {
                    switch (command[4]) {
                        // 设置设备名称的结果
                        case 2:
                            if (sOnBluetoothDeviceGlobalUIChangedListener != null && command.length >= 6) {
                                // Byte 5 gives the name type as a BluetoothDeviceNameType value
                                // and byte 6 the outcome: 1 for success, 2 for failure. Other
                                // outcomes are logged and not reported, and unknown name types are
                                // ignored. Nothing is decoded without a UI listener.
                                switch (command[5]) {
                                    case BluetoothDeviceNameType.A2DP:
                                        if (command[6] == 1) {
                                            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceNameChanged(BluetoothDeviceNameType.A2DP, true);
                                        } else if (command[6] == 2) {
                                            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceNameChanged(BluetoothDeviceNameType.A2DP, false);
                                        } else {
                                            LogManager.d("\u547d\u4ee4\u9519\u8bef\uff01");
                                        }
                                        break;
                                    case BluetoothDeviceNameType.BLE:
                                        if (command[6] == 1) {
                                            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceNameChanged(BluetoothDeviceNameType.BLE, true);
                                        } else if (command[6] == 2) {
                                            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceNameChanged(BluetoothDeviceNameType.BLE, false);
                                        } else {
                                            LogManager.d("\u547d\u4ee4\u9519\u8bef\uff01");
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取设备的电池状态。
     * @param battery 当前的电量。
     * @param charging true表明电池正在充电。否则为false。
     */
    @Override
    public void onBatteryChanged(int battery, boolean charging) {
        if (sOnBluetoothDeviceGlobalUIChangedListener != null) {
            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceBatteryChanged(battery, charging);
        }
    }

    /**
     * 获取当前蓝牙音效EQ模式变化的信息。
     * @param eq 当前的EQ模式
     */
    @Override
    public void onEQChanged(int eq) {
        if (sOnBluetoothDeviceGlobalUIChangedListener != null) {
            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceEQChanged(eq);
        }
    }

    /**
     * 该方法被蓝牙模块在成功连接上服务后调用。
     * @param bluetoothDevice 当前连接的蓝牙设备。
     */
    @Override
    public void onConnected(final BluetoothDevice bluetoothDevice) {
        // Devices outside the prefix filter are ignored entirely, so no BluzManager is made for
        // them.
        if (!isBluetoothDeviceValid(bluetoothDevice)) {
            return;
        }

        // CONNECTED is sent before the BluzManager exists, so at that moment isReady is still
        // false and the manager getters may return null; app code should wait for
        // onBluetoothDeviceManagerReady.
        if (sOnBluetoothDeviceConnectionStateChangedListener != null) {
            sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.CONNECTED);
        }

        // Each connection makes a new BluzManager and replaces the field; its ready callback does
        // the rest of the setup.
        sBluzManager = new BluzManager(sContext, sIBluzDevice, new BluzManagerData.OnManagerReadyListener() {

            @Override
            public void onReady() {
                // The ready flag and the device-kind managers are set before the null check below,
                // so they are set even if a disconnect or release has already cleared
                // sBluzManager.
                sIsBluetoothDeviceManagerReady = true;// 初始化成功的标志
                // 实例化外包蓝牙设备专用的Manager
                instantiateCustomManagers();

                // Order matters here. BluetoothDeviceCommandManager gets its sender first, then
                // this class is registered for UI, custom-command and hotplug events, then
                // verification runs, and only then is the app told. By the time the app hears
                // about it, the command sender and all three callbacks are in place.
                if (sBluzManager != null) {
                    // 设置设备命令解析器的命令发送者
                    BluetoothDeviceCommandManager.setBluzManager(sBluzManager);
                    // 设置设备UI回调
                    sBluzManager.setOnGlobalUIChangedListener(BluetoothDeviceManager.this);
                    // 设置自定义协议命令处理回调
                    sBluzManager.setOnCustomCommandListener(BluetoothDeviceManager.this);
                    // 设置设备外部插拔回调
                    sBluzManager.setOnHotplugChangedListener(BluetoothDeviceManager.this);
                    // 检验设备合法性
                    BluetoothDeviceVerificationManager.verificate(sContext, sDeviceTypes);

                    if (null != sOnBluetoothDeviceManagerReadyListener) {
                        sOnBluetoothDeviceManagerReadyListener.onBluetoothDeviceManagerReady();
                    }
                }
            }
        });
    }

    /**
     * 当设备当前的模式改变时会被调用。
     */
    @Override
    public void onModeChanged(int mode) {
        // 底层库的各种录音模式统一为RECORD
        if (mode == 11 || mode == 12 || mode == 13) {
            // Library recording codes 11, 12 and 13 all become RECORD, which is 20, so listeners
            // and getCurrentMode see one recording value.
            mode = Mode.RECORD;
        }

        sModeCurrent = mode;
        // A report equal to the previous one only stores it again; nothing is notified and no
        // manager is rebuilt. Example: CARD reported twice gives one callback and one card setup.
        if (sModeCurrent == sModeLastTime) {
            // 存储最后一次的模式
            sModeLastTime = mode;
        } else {
            sModeLastTime = mode;
            if (sOnBluetoothDeviceGlobalUIChangedListener != null) {
                // 处理录音模式
                if ((sModeSetting - 240) == sModeCurrent) {
                    // This branch is taken when sModeSetting minus 240 equals the reported mode.
                    // Example: after setMode(241), the device reports 1 (CARD); 241 - 240 = 1, so
                    // the card music manager is fetched and wired, and the UI listener receives
                    // 241 instead of 1. Its ready callback notifies the card listener but does not
                    // set the card ready flag.
                    sBluetoothDeviceCardMusicManager = BluetoothDeviceCardMusicManager.getInstance();
                    sIMusicManager = sBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {

                        @Override
                        public void onReady() {
                            // 在卡音乐播放器初始化成功后，调用该监听器
                            if (sOnBluetoothDeviceCardMusicManagerReadyListener != null) {
                                sOnBluetoothDeviceCardMusicManagerReadyListener.onBluetoothDeviceCardMusicManagerReady();
                            }
                        }
                    });
                    if (sBluetoothDeviceCardMusicManager != null && sIMusicManager != null) {
                        sBluetoothDeviceCardMusicManager.setIMusicManager(sIMusicManager);
                    }

                    sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceModeChanged(sModeSetting);
                } else {
                    sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceModeChanged(mode);
                }
            }

            // Whether or not a UI listener is set, the new mode then gets its manager. The other
            // modes' ready flags are cleared, the singleton is fetched, the library manager is
            // requested with a callback that sets this mode's flag, and it is handed to the
            // singleton. CRECORD shares the card path and URECORD the USB path; A2DP, RECORD and
            // unknown modes set nothing up.
            switch (mode) {
                case Mode.CARD:
                case Mode.CRECORD:
                    // The card flag itself is not cleared here, so a card flag still true from an
                    // earlier card visit, for example CARD to A2DP to CARD, stays true while the
                    // new library manager is getting ready.
                    resetManagerReadyStatus(Mode.CARD);
                    sBluetoothDeviceCardMusicManager = BluetoothDeviceCardMusicManager.getInstance();
                    // sIMusicManager is shared by the card and USB paths, so it holds the one
                    // fetched last.
                    sIMusicManager = sBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {

                        @Override
                        public void onReady() {
                            sIsBluetoothDeviceCardMusicManagerReady = true;

                            // 在卡音乐播放器初始化成功后，调用该监听器
                            if (sOnBluetoothDeviceCardMusicManagerReadyListener != null) {
                                sOnBluetoothDeviceCardMusicManagerReadyListener.onBluetoothDeviceCardMusicManagerReady();
                            }
                        }
                    });
                    if (sBluetoothDeviceCardMusicManager != null && sIMusicManager != null) {
                        sBluetoothDeviceCardMusicManager.setIMusicManager(sIMusicManager);
                    }

                    break;
                case Mode.USB:
                case Mode.URECORD:
                    // Same sequence as the card case, for USB and URECORD, using the USB flag and
                    // listener.
                    resetManagerReadyStatus(Mode.USB);
                    sBluetoothDeviceUsbMusicManager = BluetoothDeviceUsbMusicManager.getInstance();
                    sIMusicManager = sBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {

                        @Override
                        public void onReady() {
                            sIsBluetoothDeviceUsbMusicManagerReady = true;

                            // 在USB音乐播放器初始化成功后，调用该监听器
                            if (sOnBluetoothDeviceUsbMusicManagerReadyListener != null) {
                                sOnBluetoothDeviceUsbMusicManagerReadyListener.onBluetoothDeviceUsbMusicManagerReady();
                            }
                        }
                    });
                    if (sBluetoothDeviceUsbMusicManager != null && sIMusicManager != null) {
                        sBluetoothDeviceUsbMusicManager.setIMusicManager(sIMusicManager);
                    }

                    break;
                case Mode.LINE_IN:
                    resetManagerReadyStatus(Mode.LINE_IN);
                    sBluetoothDeviceAuxManager = BluetoothDeviceAuxManager.getInstance();
                    sIAuxManager = sBluzManager.getAuxManager(new BluzManagerData.OnManagerReadyListener() {

                        @Override
                        public void onReady() {
                            sIsBluetoothDeviceAuxManagerReady = true;

                            // 在AUX管理器初始化成功后，调用该监听器
                            if (sOnBluetoothDeviceAuxManagerReadyListener != null) {
                                sOnBluetoothDeviceAuxManagerReadyListener.onBluetoothDeviceAuxManagerReady();
                            }
                        }
                    });
                    if (sBluetoothDeviceAuxManager != null && sIAuxManager != null) {
                        sBluetoothDeviceAuxManager.setIAuxManager(sIAuxManager);
                    }

                    break;
                case Mode.RADIO:
                    resetManagerReadyStatus(Mode.RADIO);
                    sBluetoothDeviceRadioManager = BluetoothDeviceRadioManager.getInstance();
                    sIRadioManager = sBluzManager.getRadioManager(new BluzManagerData.OnManagerReadyListener() {

                        @Override
                        public void onReady() {
                            sIsBluetoothDeviceRadioManagerReady = true;

                            // 在RADIO播放器初始化成功后，调用该监听器
                            if (sOnBluetoothDeviceRadioManagerReadyListener != null) {
                                sOnBluetoothDeviceRadioManagerReadyListener.onBluetoothDeviceRadioManagerReady();
                            }
                        }
                    });
                    if (sBluetoothDeviceRadioManager != null && sIRadioManager != null) {
                        sBluetoothDeviceRadioManager.setIRadioManager(sIRadioManager);
                    }

                    break;
                case Mode.ALARM:
                    // Alarm follows the same sequence through getAlarmManager with its own flag
                    // and listener; entering ALARM clears the other four flags.
                    resetManagerReadyStatus(Mode.ALARM);
                    sBluetoothDeviceAlarmManager = BluetoothDeviceAlarmManager.getInstance();
                    sIAlarmManager = sBluzManager.getAlarmManager(new BluzManagerData.OnManagerReadyListener() {

                        @Override
                        public void onReady() {
                            sIsBluetoothDeviceAlarmManagerReady = true;

                            // 在ALARM播放器初始化成功后，调用该监听器
                            if (sOnBluetoothDeviceAlarmManagerReadyListener != null) {
                                sOnBluetoothDeviceAlarmManagerReadyListener.onBluetoothDeviceAlarmManagerReady();
                            }
                        }
                    });
                    if (sBluetoothDeviceAlarmManager != null && sIAlarmManager != null) {
                        sBluetoothDeviceAlarmManager.setIAlarmManager(sIAlarmManager);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the ready flag of every mode manager except the one for the given mode, whose flag is
     * left for its new ready callback to set. Example: RADIO clears the card, USB, aux and alarm
     * flags. Only the five mode constants are handled; any other value changes nothing.
     */
    private void resetManagerReadyStatus(int mode) {
        switch (mode) {
            case Mode.CARD:
                sIsBluetoothDeviceAlarmManagerReady = false;
                sIsBluetoothDeviceAuxManagerReady = false;
                sIsBluetoothDeviceUsbMusicManagerReady = false;
                sIsBluetoothDeviceRadioManagerReady = false;
                break;
            case Mode.USB:
                sIsBluetoothDeviceAlarmManagerReady = false;
                sIsBluetoothDeviceAuxManagerReady = false;
                sIsBluetoothDeviceCardMusicManagerReady = false;
                sIsBluetoothDeviceRadioManagerReady = false;
                break;
            case Mode.LINE_IN:
                sIsBluetoothDeviceAlarmManagerReady = false;
                sIsBluetoothDeviceCardMusicManagerReady = false;
                sIsBluetoothDeviceUsbMusicManagerReady = false;
                sIsBluetoothDeviceRadioManagerReady = false;
                break;
            case Mode.RADIO:
                sIsBluetoothDeviceAlarmManagerReady = false;
                sIsBluetoothDeviceAuxManagerReady = false;
                sIsBluetoothDeviceCardMusicManagerReady = false;
                sIsBluetoothDeviceUsbMusicManagerReady = false;
                break;
            case Mode.ALARM:
                sIsBluetoothDeviceAuxManagerReady = false;
                sIsBluetoothDeviceCardMusicManagerReady = false;
                sIsBluetoothDeviceUsbMusicManagerReady = false;
                sIsBluetoothDeviceRadioManagerReady = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onVolumeChanged(int volume, boolean mute) {
        if (sOnBluetoothDeviceGlobalUIChangedListener != null) {
            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceVolumeChanged(volume, mute);
        }
    }

    /**
     * 当蓝牙连接被中断时调用。
     * @param bluetoothDevice 已断开连接的蓝牙设备实例。
     */
    @Override
    public void onDisconnected(final BluetoothDevice bluetoothDevice) {
        // Only devices passing the prefix filter reset state. DISCONNECTED is posted to sHandler,
        // so it may reach the listener after resetPartValues below has already cleared the state.
        if (!isBluetoothDeviceValid(bluetoothDevice)) {
            return;
        }

        if (sOnBluetoothDeviceConnectionStateChangedListener != null) {
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    sOnBluetoothDeviceConnectionStateChangedListener.onBluetoothDeviceConnectionStateChanged(bluetoothDevice, ConnectionState.DISCONNECTED);
                }
            });
        }

        // A disconnect clears connection state but not configuration, plug flags or the firmware
        // version; the next onConnected builds on top of what remains.
        resetPartValues();
    }

    /**
     * 验证当前连接设备的合法性
     * @param bluetoothDevice 当前的蓝牙设备
     * @return true表示设备地址符合过滤前缀；否则，为false
     */
    private boolean isBluetoothDeviceValid(BluetoothDevice bluetoothDevice) {
        // The same filter as onConnectionStateChanged: a null device or address fails, and with no
        // prefix set the empty-string test passes any address.
        return bluetoothDevice != null && bluetoothDevice.getAddress() != null
                && bluetoothDevice.getAddress().startsWith(sMacAddressFilterPrefix != null ? sMacAddressFilterPrefix : "");
    }

    /**
     * Static so other classes can call it without the instance; it re-sends RECORD to the UI
     * listener only while the device is in a recording mode, and does nothing otherwise.
     */
    public static void dealWithRecordMode() {
        if (sModeCurrent == Mode.RECORD && sOnBluetoothDeviceGlobalUIChangedListener != null) {
            sOnBluetoothDeviceGlobalUIChangedListener.onBluetoothDeviceModeChanged(Mode.RECORD);
        }
    }

    /**
     * 释放已占用的内存并初始化数据
     */
    private void resetValues() {
        // Called only from release, after sBluzManager has already been released and cleared
        // there.
        sConnectionFailureTimesRetryA2dp = 0;
        sConnectionFailureTimesRetrySpp = 0;
        sConnectionType = 0;
        sIsBluetoothOperationNotice = false;
        sFirmwareVersion = null;
        sIsSupportOffLineAlarm = false;
        sIsPlugInCard = false;
        sIsPlugInLineIn = false;
        sIsPlugInUsb = false;
        sIMusicManager = null;
        sIRadioManager = null;
        sIAlarmManager = null;
        sIAuxManager = null;
        sBluzManager = null;
        sBluetoothDeviceManager = null;
    }

    /**
     * 重置设备状态
     */
    private void resetPartValues() {
        // Called from onDisconnected and release. The found list is replaced rather than cleared,
        // and sTimeoutConnection goes back to true so the next connect can time out again. The
        // three mode fields return to -2, so the next device report counts as a change.
        sIsBluetoothDeviceManagerReady = false;
        sBluetoothDevicesFound = new ArrayList<BluetoothDevice>();
        sTimeoutConnection = true;
        sModeCurrent = -2;
        sModeSetting = -2;
        sModeLastTime = -2;
        sIsBluetoothDeviceAlarmManagerReady = false;
        sIsBluetoothDeviceAuxManagerReady = false;
        sIsBluetoothDeviceCardMusicManagerReady = false;
        sIsBluetoothDeviceUsbMusicManagerReady = false;
        sIsBluetoothDeviceRadioManagerReady = false;
        sBluetoothDeviceCommonLampManager = null;
        sBluetoothDeviceColorLampManager = null;
        sBluetoothDeviceFmSenderManager = null;
        sBluetoothDeviceSoundBoxManager = null;
        sBluetoothDeviceReadingPenManager = null;
        sBluetoothDeviceRemoteControllerManager = null;
        sBluetoothDeviceCardMusicManager = null;
        sBluetoothDeviceUsbMusicManager = null;
        sBluetoothDeviceRadioManager = null;
        sBluetoothDeviceAlarmManager = null;
        sBluetoothDeviceAuxManager = null;
        // In onDisconnected the manager is released but the field is kept until onConnected
        // replaces it; in release the field is already null here.
        if (sBluzManager != null) {
            sBluzManager.release();
        }
    }

    /**
     * 实例化外包蓝牙设备的专属Manager
     */
    private void instantiateCustomManagers() {
        // All six are fetched whatever sDeviceTypes holds, so each getter below gives the same
        // result whichever kind of device is connected.
        sBluetoothDeviceFmSenderManager = BluetoothDeviceFmSenderManager.getInstance();
        sBluetoothDeviceCommonLampManager = BluetoothDeviceCommonLampManager.getInstance();
        sBluetoothDeviceColorLampManager = BluetoothDeviceColorLampManager.getInstance();
        sBluetoothDeviceSoundBoxManager = BluetoothDeviceSoundBoxManager.getInstance();
        sBluetoothDeviceReadingPenManager = BluetoothDeviceReadingPenManager.getInstance();
        sBluetoothDeviceRemoteControllerManager = BluetoothDeviceRemoteControllerManager.getInstance();
    }

    /**
     * 获取LAMP_COMMON设备管理器实例
     * @return 普通灯管理器实例
     */
    public BluetoothDeviceCommonLampManager getBluetoothDeviceCommonLampManager() {
        // Like the other five device-kind getters, this returns null before
        // onBluetoothDeviceManagerReady and after a disconnect.
        return sBluetoothDeviceCommonLampManager;
    }

    /**
     * 获取LAMP_COLOR设备管理器实例
     * @return 彩灯管理器实例
     */
    public BluetoothDeviceColorLampManager getBluetoothDeviceColorLampManager() {
        return sBluetoothDeviceColorLampManager;
    }

    /**
     * 获取SOUND_BOX设备管理器实例
     * @return 音箱管理器实例
     */
    public BluetoothDeviceSoundBoxManager getBluetoothDeviceSoundBoxManager() {
        return sBluetoothDeviceSoundBoxManager;
    }

    /**
     * 获取REMOTE_CONTROLLER设备管理器实例
     * @return 蓝牙遥控管理器实例
     */
    public BluetoothDeviceRemoteControllerManager getBluetoothDeviceRemoteControllerManager() {
        return sBluetoothDeviceRemoteControllerManager;
    }

    /**
     * 获取FM_SENDER设备管理器实例
     * @return FM发射管理器实例
     */
    public BluetoothDeviceFmSenderManager getBluetoothDeviceFmSenderManager() {
        return sBluetoothDeviceFmSenderManager;
    }

    /**
     * 获取READING_PEN设备管理器实例
     * @return 点读笔管理器实例
     */
    public BluetoothDeviceReadingPenManager getBluetoothDeviceReadingPenManager() {
        return sBluetoothDeviceReadingPenManager;
    }

    /**
     * 设备连接状态变化监听器。
     * @see ConnectionState
     */
    public interface OnBluetoothDeviceConnectionStateChangedListener {

        /**
         * A2DP_FAILURE and SPP_FAILURE arrive only after the third failure in a row; the first two
         * trigger a silent reconnect with a fresh timeout.
         */
        void onBluetoothDeviceConnectionStateChanged(BluetoothDevice bluetoothDevice, int state);
    }

    /**
     * 当BluetoothDeviceManager被正确初始化后调用。
     */
    public interface OnBluetoothDeviceManagerReadyListener {

        /**
         * Called once per successful connection, each time the new BluzManager reports ready.
         */
        void onBluetoothDeviceManagerReady();
    }

    /**
     * 在BluetoothDeviceUsbMusicManager被正确初始化后调用。
     * @see BluetoothDeviceManager#getBluetoothDeviceUsbMusicManager()
     */
    public interface OnBluetoothDeviceUsbMusicManagerReadyListener {

        void onBluetoothDeviceUsbMusicManagerReady();
    }

    /**
     * 在BluetoothDeviceCardMusicManager被正确初始化后调用。
     * @see BluetoothDeviceManager#getBluetoothDeviceCardMusicManager()
     */
    public interface OnBluetoothDeviceCardMusicManagerReadyListener {

        void onBluetoothDeviceCardMusicManagerReady();
    }

    /**
     * 在BluetoothDeviceRadioManager被正确初始化后调用。
     * @see BluetoothDeviceManager#getBluetoothDeviceRadioManager()
     */
    public interface OnBluetoothDeviceRadioManagerReadyListener {

        void onBluetoothDeviceRadioManagerReady();
    }

    /**
     * 在BluetoothDeviceAlarmManager被正确初始化后调用。
     * @see BluetoothDeviceManager#getBluetoothDeviceAlarmManager()
     */
    public interface OnBluetoothDeviceAlarmManagerReadyListener {

        void onBluetoothDeviceAlarmManagerReady();
    }

    /**
     * 在BluetoothDeviceAuxManager被正确初始化后调用。
     * @see BluetoothDeviceManager#getBluetoothDeviceAuxManager()
     */
    public interface OnBluetoothDeviceAuxManagerReadyListener {

        void onBluetoothDeviceAuxManagerReady();
    }

    /**
     * 蓝牙开关状态变化监听器。
     * @see BluetoothStatus
     */
    public interface OnBluetoothDeviceBluetoothStatusChangedListener {

        /**
         * status is a BluetoothStatus value; this class sends only STATE_NOT_ENABLE and
         * STATE_ENABLE_FAILURE, and both come from build.
         */
        void onBluetoothDeviceBluetoothStatusChanged(int status);
    }

    /**
     * 可以捕捉设备的插拔状态变化相关的状态。
     */
    public interface OnBluetoothDeviceHotplugChangedListener {

        /**
         * 当设备的卡状态改变时会被调用。
         * @param plugIn true表示已插入，否则，为false
         */
        void onBluetoothDeviceCardPlugChanged(boolean plugIn);

        /**
         * 当设备的USB状态改变时会被调用。
         * @param plugIn true表示已插入，否则，为false
         */
        void onBluetoothDeviceUhostPlugChanged(boolean plugIn);

        /**
         * 当设备的LineIn状态改变时会被调用。
         * @param plugIn true表示已插入，否则，为false
         */
        void onBluetoothDeviceLineInPlugChanged(boolean plugIn);
    }

    /**
     * 蓝牙扫描和发现设备监听器。
     * @see #onBluetoothDeviceDiscoveryFound(BluetoothDevice)
     */
    public interface OnBluetoothDeviceDiscoveryListener {

        /**
         * 发现设备时会被调用。
         * @param bluetoothDevice 搜索到的设备
         */
        void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice);

        /**
         * 当开始搜索蓝牙设备时会被调用。
         */
        void onBluetoothDeviceDiscoveryStarted();

        /**
         * 当搜索蓝牙设备完成时会被调用。
         */
        void onBluetoothDeviceDiscoveryFinished();
    }

    /**
     * 可以捕捉设备的UI变化相关的状态。
     */
    public interface OnBluetoothDeviceGlobalUIChangedListener {

        /**
         * 获取当前模式变化的反馈
         * @param mode {Mode.A2DP、Mode.CARD、Mode.USB、Mode.LINE_IN、Mode.RADIO、Mode.ALARM、 Mode.RECORD}等模式值
         */
        void onBluetoothDeviceModeChanged(int mode);

        /**
         * 获取当前蓝牙音效EQ模式变化的信息。
         * @param eq 当前的EQ模式
         */
        void onBluetoothDeviceEQChanged(int eq);

        /**
         * 获取设备的电池状态。
         * @param battery 当前的电量。
         * @param charging true表明电池正在充电。否则为false。
         */
        void onBluetoothDeviceBatteryChanged(int battery, boolean charging);

        /**
         * 获取蓝牙设备音量变化的信息
         * @param volume 当前的音量值
         * @param mute true表示当前为静音模式。否则为false。
         */
        void onBluetoothDeviceVolumeChanged(int volume, boolean mute);

        /**
         * 获取设备反馈的命令。
         * @param command 设备反馈的命令信息。
         */
        void onBluetoothDeviceFeedBackCommand(byte[] command);
        
        /**
         * 设置设备名称成功或失败时调用。
         * @param nameType A2DP或BLE类型
         * @param success true表示成功，否则，失败
         */
        void onBluetoothDeviceNameChanged(int nameType, boolean success);

        void onBluetoothDeviceNameChanged(boolean success);
    }
}
