/*
 * Keeps one shared Bluetooth front end for a reading pen. It runs either a BLE scan through the
 * platform adapter or classic discovery through the library BluetoothDeviceManager, chosen by
 * whether the phone has the BLE feature. Either scan stops on the first device whose address
 * matches one of two prefixes. connectDevice then sends that device to BluetoothHelpService for
 * BLE or to the library manager for classic, again by address prefix. Classic state callbacks
 * update connecting, connected and connectedDevice and are passed on to registered listeners,
 * while BLE callbacks update the same flags and go out only as a broadcast.
 */
package com.zenvaria.app.readingpen.booyue.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceManagerProxy {
	public static final String TAG = "BluetoothDeviceManagerProxy";

	/**
	 * Shared instance, created by getInstance(context) and cleared by destory.
	 */
	public static BluetoothDeviceManagerProxy proxy;

	/**
	 * 设备地址的前缀，便于快速识别目标设备
	 */
	private static final String MAC_ADDRESS_FILTER_PREFIX = "C9:51:0A";
	// BLE 设备地址的前缀
	private static final String MAC_BLE_ADDRESS_FILTER_PREFIX = "00:02";
	// 搜索设备超时
	public static final int scanTime = 1000 * 10;

	// 通知外部没有发现设备的错误码
	public static final int NO_DISCOVERY_DEVICE = -2;
	/**
	 * Filled lazily by getBLEAdapter from the system BluetoothManager.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Static, so it outlives any one proxy; it is configured only when getBluetoothDeviceManager
	 * finds it null, and destory releases and clears it.
	 */
	private static BluetoothDeviceManager bluzDeviceMan;

	/**
	 * True from the start of a BLE scan or classic discovery until the timeout, stopBLE or the
	 * finished callback.
	 */
	private boolean discoverying = false;
	/**
	 * Set in connectDevice and cleared by the next state callback from either path, whichever
	 * device that callback is for.
	 */
	private boolean connecting = false;
	/**
	 * Changed only by state callbacks for a target device; disconnected() leaves it alone until
	 * the DISCONNECTED callback arrives.
	 */
	private boolean connected = false;
	public static Typeface fontFangzheng;

	/**
	 * The single outside listener that discovery events are forwarded to; setDiscoveryListener
	 * replaces it.
	 */
	private BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener remoteDiscoveryListener;

	private List<BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener> conStateListeners;

	/**
	 * Last target device seen in a state callback, or the device found already connected in
	 * connectDevice; disconnected() acts on it.
	 */
	private BluetoothDevice connectedDevice;
	/**
	 * Device found in the current scan; it is reset to null when a scan starts, and if it is still
	 * null when the scan ends, NO_DISCOVERY_DEVICE is sent.
	 */
	private BluetoothDevice targetDevice;

	/**
	 * Picks which path disconnected() takes; connectDevice sets it from the device address prefix.
	 */
	private boolean isConnectedBLE = false;//默认设置为经典连接

	/**
	 * Application context supplied by getInstance, so the proxy does not hold an Activity.
	 */
	private Context context;

	/**
	 * Built with this proxy at construction; it is null after destory.
	 */
	private TimeStatisticsUtil timeStatisticsUtil;

	/**
	 * Sets up the library manager first, so startDiscovery and connectDevice find it ready when
	 * setup succeeds.
	 */
	private BluetoothDeviceManagerProxy(Context context) {
		this.context = context;
		getBluetoothDeviceManager();
		conStateListeners = new ArrayList<BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener>();
		// 点读笔时间统计类
		timeStatisticsUtil = new TimeStatisticsUtil(context, this);

	}

	public static BluetoothDeviceManagerProxy getInstance(Context context) {
		if( proxy == null ){
			proxy = new BluetoothDeviceManagerProxy(context.getApplicationContext());
		}
		return proxy;
	}

	/**
	 * Returns null until getInstance(context) has run, and again after destory.
	 */
	public static BluetoothDeviceManagerProxy getInstance() {

		return proxy;
	}

	/**
	 * Replaces the shared manager; an injected manager is used as given, because the setup in
	 * getBluetoothDeviceManager runs only while the field is null.
	 */
	public void setBluetoothDeviceManager(BluetoothDeviceManager man) {
		bluzDeviceMan = man;

	}

	/**
	 * Returns null when the library gives no manager or setDeviceType returns null. Otherwise it
	 * sets the pen type and SPP-only connection before build(), then registers
	 * connStateChangeListener and a ready hook.
	 */
	private BluetoothDeviceManager getBluetoothDeviceManager() {
		if (bluzDeviceMan == null) {
			bluzDeviceMan = BluetoothDeviceManager.getInstance(context);
			if (bluzDeviceMan == null) {
				return null;
			}
			if (bluzDeviceMan.setDeviceType(BluetoothDeviceManager.DeviceType.READING_PEN) == null) {
				return null;
			}
			bluzDeviceMan.setConnectionType(BluetoothDeviceManager.ConnectionType.SPP_ONLY);// 设置通过标准AT指令集通说
			bluzDeviceMan.build();
			// 设置对该前缀的设备进行监控
			bluzDeviceMan.setMacAddressFilterPrefix("");
			// 设置设备连接状态变化监听，注意调用次函数时需要配置BLUETOOTH_KEY_SHARED_BLUETOOTH_DEVICE_TYPE。
			bluzDeviceMan.setOnBluetoothDeviceConnectionStateChangedListener(connStateChangeListener);

			// Once the library manager is ready, ReadingManager refreshes its state.
			bluzDeviceMan.setOnBluetoothDeviceManagerReadyListener(new BluetoothDeviceManager.OnBluetoothDeviceManagerReadyListener() {
				@Override
				public void onBluetoothDeviceManagerReady() {
					ReadingManager man = ReadingManager.getInstance(context);
					man.refresh();
				}
			});
		}
		return bluzDeviceMan;
	}

	//ble
	private static BluetoothHelpService bleHelpService;

	/**
	 * Fetches the shared help service once and keeps it in a static field.
	 */
	public BluetoothHelpService getBluetoothHelpService(){
		if( bleHelpService == null ){
			bleHelpService = BluetoothHelpService.getInstance();
		}

		return bleHelpService;
	}

	//ble
	public BluetoothAdapter getBLEAdapter(){
		// Fetched once from the system service and reused by every later scan call.
		if( mBluetoothAdapter == null ){

			final BluetoothManager mBluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
		}

		return mBluetoothAdapter;
	}

	/**
	 * connect() uses this to choose a BLE scan over classic discovery.
	 */
	public boolean isSupportBLE(){
		if( !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ){
			return false;
		}else{
			return true;
		}
	}

	public void setDiscoveryListener(BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener listener){
		this.remoteDiscoveryListener = listener ;
	}

	/**
	 * Clears the listener only when the caller passes the one currently set, so an older caller
	 * cannot drop a newer listener.
	 */
	public void removeDiscoveryListener(BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener listener){
		if( listener ==  this.remoteDiscoveryListener ) {
			this.remoteDiscoveryListener = null ;
		}
	}

	// 开始扫描设备
	public void startDiscovery(BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener listener) {
		// Replaces the library discovery listener with the given one; connect() passes this
		// proxy's discoveryListener so that found devices are filtered and connected here.
		bluzDeviceMan = getBluetoothDeviceManager();
		// 设置设备发现事件监听
		bluzDeviceMan.setOnBluetoothDeviceDiscoveryListener(listener);
		// 开始发现设备
		bluzDeviceMan.startDiscovery();
	}

	/**
	 * Requires bluzDeviceMan to be non-null, that is, the manager was built or injected before
	 * this call.
	 */
	public void cacelDiscovery(){
		if (bluzDeviceMan.isDiscovering()) {
			bluzDeviceMan.cancelDiscovery();
		}
	}

	public boolean isConnecting(){
		return this.connecting ;
	}

	/*
	 * 指定设备连接
	 */
	public boolean connectDevice(BluetoothDevice device) {
		// Returns true only on the classic path when the same address is already connected.
		// Otherwise it returns false, meaning a connection was started and its result arrives
		// through a state callback.
		connecting = true;
		//ble
		if( device.getAddress().startsWith(MAC_BLE_ADDRESS_FILTER_PREFIX) ){
			isConnectedBLE = true;
			// Calling getBluetoothHelpService here fills bleHelpService, which the next line uses
			// directly.
			getBluetoothHelpService().closeGatt(device,false);
			bleHelpService.setDevice(context, device, bleConnStateChangeListener);//连接ble
		}else{  //经典蓝牙
			isConnectedBLE = false;
			// Compares addresses with the device the library reports as connected, to skip
			// reconnecting to the same pen.
			bluzDeviceMan = getBluetoothDeviceManager();
			BluetoothDevice btDevice = bluzDeviceMan.getBluetoothDeviceConnected();
			//当被连接设备与链接设备是同一个时，设备是已经连接的状态。避免每次重复连接
			if (btDevice != null && btDevice.getAddress() != null &&  btDevice.getAddress().equals(device.getAddress())) {
				connecting = false;
				connectedDevice = device;
				return true;
			}
			bluzDeviceMan.connect(device);
		}

		Log.e(TAG,"---------------connecting isConnectedBLE: "+isConnectedBLE );
		return false;
	}

	public BluetoothDevice getConnectedDevice(){
		return this.connectedDevice ;
	}
	public boolean isConnected(){
		return connected ;
	}

	public boolean isConnBLE(){
		return isConnectedBLE;
	}

	/**
	 * Entry point for finding and connecting the pen; the scan itself connects to the first target
	 * device it finds.
	 */
	public void connect(){
		if( isSupportBLE() ){
			scanBLE();
		} else {
			startDiscovery(this.discoveryListener);
		}
	}

	/**
	 * Devices already reported in the current BLE scan, so repeated scan callbacks for the same
	 * device are ignored.
	 */
	private List<BluetoothDevice> ble_list = new ArrayList<BluetoothDevice>();
	/**
	 * Cancels any pending timeout and stops any earlier scan before starting a new one. It then
	 * posts a stop after scanTime, which is 1000 * 10 = 10,000 ms.
	 */
	private void scanBLE(){
		ble_list.clear();
		Log.e("*-","-----BLE 开始搜索");
		discoverying = true;
		targetDevice = null;
		MyApplication.isConn = false;

		if( scanDeviceRunnable != null ){
			mHandler.removeCallbacks(scanDeviceRunnable);
			scanDeviceRunnable = null;
		}

		getBLEAdapter().stopLeScan(callBack);

		scanDeviceRunnable = new ScanDeviceRunnable();
		mHandler.postDelayed(scanDeviceRunnable, BluetoothDeviceManagerProxy.scanTime);//10秒后停止搜索

		getBLEAdapter().startLeScan(callBack);
	}

	/**
	 * Unlike the timeout, this does not call onBluetoothDeviceDiscoveryFinished on the outside
	 * listener.
	 */
	private void stopBLE(){
		Log.e("*-","-----BLE 手动停止搜索");
		discoverying = false;

		if( scanDeviceRunnable != null ){
			mHandler.removeCallbacks(scanDeviceRunnable);
			scanDeviceRunnable = null;
		}
		getBLEAdapter().stopLeScan(callBack);
	}

	/**
	 * Runs when the BLE scan times out. If no target was found and nothing is connected, listeners
	 * get NO_DISCOVERY_DEVICE (-2) with a null device.
	 */
	class ScanDeviceRunnable implements Runnable{
		@Override
		public void run() {
			Log.e("*-","-----BLE 停止搜索");
			getBLEAdapter().stopLeScan(callBack);
			discoverying = false;
			if (targetDevice == null && !isConnected() ) {
				notifyConntectionStateChanged(targetDevice,NO_DISCOVERY_DEVICE);
			}

			if (remoteDiscoveryListener != null) {
				remoteDiscoveryListener.onBluetoothDeviceDiscoveryFinished();
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that builds
	 * the proxy, and the timeout runs on that thread.
	 */
	Handler mHandler = new Handler(){};

	private ScanDeviceRunnable scanDeviceRunnable = null;//搜索设备

	/**
	 * Records each new device. On the first target it stops the scan, which also removes the
	 * timeout, then connects and forwards the device.
	 */
	private BluetoothAdapter.LeScanCallback callBack = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if( ble_list.contains(device) ){
				return;
			}
			ble_list.add(device);
			Log.i("*-","--------------BLE  Name = " + device.getName() + "  Address=" + device.getAddress());

			if (isTargetDevice(device)) {
				stopBLE();
					MyApplication.isConn = true;//记录已经找到目标设备,避免连接了自动播放时搜索不到
				targetDevice = device;
				Log.i("discovery", device.getAddress() + "进来了");
				connectDevice(device);

				if (remoteDiscoveryListener != null) {
					remoteDiscoveryListener.onBluetoothDeviceDiscoveryFound(device);
				}
			}
		}
	};

	// 通知有新设备发现的时候
	private BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener discoveryListener = new BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener() {

		// Resets the same scan state that scanBLE resets, for the classic path.
		@Override
		public void onBluetoothDeviceDiscoveryStarted() {
			discoverying = true;
			targetDevice = null;
			MyApplication.isConn = false;

			if (remoteDiscoveryListener != null) {
				remoteDiscoveryListener.onBluetoothDeviceDiscoveryStarted();
			}
		}

		@Override
		public void onBluetoothDeviceDiscoveryFound(BluetoothDevice device) {
			Log.i("discovery", "--------------A2DP Name = " + device.getName() + "  Address=" + device.getAddress());
			// Non-target devices are only logged; a target cancels discovery before connecting.
			if (isTargetDevice(device)) {

				cacelDiscovery();
				MyApplication.isConn = true;//记录已经找到目标设备,避免连接了自动播放时搜索不到
				targetDevice = device;
				Log.i("discovery", device.getAddress() + "进来了");
				connectDevice(device);

				if (remoteDiscoveryListener != null) {
					remoteDiscoveryListener.onBluetoothDeviceDiscoveryFound(device);
				}
			}
		}

		@Override
		public void onBluetoothDeviceDiscoveryFinished() {
			discoverying = false;
			if (targetDevice == null && !isConnected() ) {
				notifyConntectionStateChanged(targetDevice,NO_DISCOVERY_DEVICE);
			}

			if (remoteDiscoveryListener != null) {
				remoteDiscoveryListener.onBluetoothDeviceDiscoveryFinished();
			}
		}
	};

	// 监听设备连接状态变化
	private BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener connStateChangeListener = new BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener() {

		// CONNECTED and DISCONNECTED events for non-target devices return without notifying
		// listeners, while other states are passed on for any device.
		@Override
		public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int connState) {
			Log.d("", "--->>>connstate = " + device + "," + connState);
			connecting = false;
			boolean targetDev = isTargetDevice(device);
			if (targetDev) {
				connectedDevice = device;
			}
			switch (connState) {
				case BluetoothDeviceManager.ConnectionState.DISCONNECTED:
					if (targetDev)
						connected = false;
					else
						return;
					break;
				case BluetoothDeviceManager.ConnectionState.CONNECTED:
					if (targetDev) {
						connected = true;
					} else
						return;
					break;
				default: break;
			}
			notifyConntectionStateChanged(device, connState);
		}
	};

	private BluetoothHelpService.OnBluetoothConnectStateChangeListener bleConnStateChangeListener = new BluetoothHelpService.OnBluetoothConnectStateChangeListener() {
		// Broadcasts every state, including those for non-target devices, before filtering;
		// registered listeners are not called on this path.
		@Override
		public void ConnectStateChange(BluetoothDevice device, int connState) {
			Log.d("", "--->>>ble connstate = " + device + "," + connState);

			//如果状态变化，发送广播
				Intent intent = new Intent(BLEContents.BLE_ACTION_CONNECT_STATE);
				intent.putExtra("mDeviceConnectState",connState);
				context.sendBroadcast(intent);

			connecting = false;
			boolean targetDev = isTargetDevice(device);
			if (targetDev) {
				connectedDevice = device;
			}
			switch (connState) {
				case BluetoothHelpService.STATE_DISCONNECTED:
					if (targetDev)
						connected = false;
					else
						return;
					break;
				case BluetoothHelpService.STATE_CONNECTED:
					if (targetDev) {
						connected = true;
					} else
						return;
					break;
				// A time-out from the target is treated like a disconnect and marks the device
				// disconnected.
				case BluetoothHelpService.STATE_TIME_OUT:
					if (targetDev)
						connected = false;
					else
						return;
					break;
				default: break;
			}
		}
	};

	/*
	 * 增加本地设备连接状态变化监听
	 */
	public void addOnBluetoothDeviceConnectionStateChangedListener(BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener listener) {
		// Removing before adding keeps one entry per listener and moves a re-added listener to the
		// end of the call order.
		if (conStateListeners.contains(listener)) {
			conStateListeners.remove(listener);
		}
		conStateListeners.add(listener);
	}

	/*
	 * 删除本地设备连接状态监听
	 */
	public void removeOnBluetoothDeviceConnectionStateChangedListener(BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener listener) {
		conStateListeners.remove(listener);

	}

	/*
	 * 通知所有本地设备连接状态变化监听 当设备连接状态变化时
	 */
	private void notifyConntectionStateChanged(BluetoothDevice device, int connState) {
		// Calls the listeners in the order they were added.
		int len = conStateListeners.size();
		for (int i = 0; i < len; i++) {
			conStateListeners.get(i).onBluetoothDeviceConnectionStateChanged(device, connState);
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnected() {
		// The BLE path closes the GATT for connectedDevice. The classic path disconnects only when
		// a manager exists and the pen is marked connected.
		if( isConnectedBLE ){
			getBluetoothHelpService().closeGatt( connectedDevice,true);
		}else{
			if (bluzDeviceMan != null && connected){
				bluzDeviceMan.disconnect(connectedDevice);
			}

		}
	}

	public boolean isDiscoverying() {
		return discoverying;
	}

	/**
	 * 判断当前蓝牙设备地址是否是目标设备
	 *
	 * @param device
	 * @return
	 */
	private boolean isTargetDevice(BluetoothDevice device) {
		// Accepts either prefix, so a device with the BLE prefix is a target here and is also sent
		// to the BLE path in connectDevice. The single | evaluates both startsWith calls but gives
		// the same result as ||.
		return (device != null && device.getAddress() != null
				&&( device.getAddress().startsWith(MAC_ADDRESS_FILTER_PREFIX) |
				   device.getAddress().startsWith(MAC_BLE_ADDRESS_FILTER_PREFIX) )) ;
	}

	public TimeStatisticsUtil getTimeStatisticsUtil() {
		return timeStatisticsUtil;
	}

	/**
	 * Listeners are cleared before disconnecting, so the disconnect state is not passed to them.
	 * Nulling proxy and the library manager makes the next getInstance(context) build a new proxy
	 * that sets the manager up again.
	 */
	public void destory() {
		// Afterwards getTimeStatisticsUtil returns null; the static bleHelpService is not cleared.
		timeStatisticsUtil = null;
		conStateListeners.clear();
		disconnected();
		proxy = null;
		remoteDiscoveryListener = null;
		// A discovery in progress is cancelled before release so the library is not left scanning.
		if (bluzDeviceMan != null) {
			if (bluzDeviceMan.isDiscovering()) {
				bluzDeviceMan.cancelDiscovery();
			}
			bluzDeviceMan.release();
			bluzDeviceMan = null;
		}
	}

}
