/*
 * Keeps a single BLE GATT connection to a reading pen and turns its notification frames into
 * pen-code and reading-time callbacks. setDevice opens the connection with the shared
 * mGattCallback. A successful connect starts service discovery. onServicesDiscovered then looks up
 * the read and write characteristics, enables notifications on the read one and reports
 * STATE_CONNECTED. onCharacteristicChanged parses each incoming frame and hands its value to
 * whichever listener matches the frame type. sendMessage writes to the characteristics found
 * during discovery, so it only sends data after that step has finished.
 */
package com.zenvaria.app.readingpen.booyue.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandUtils;

import java.util.Arrays;
import java.util.UUID;

public class BluetoothHelpService {
	/**
	 * Created on the first getInstance call and then returned to every caller, so all screens
	 * share one connection state and one set of listeners.
	 */
	private static BluetoothHelpService mService;
	/**
	 * Standard Client Characteristic Configuration descriptor; setNotification writes to it to
	 * turn notifications on or off on the device.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/** 蓝牙收发的UUID */
	private static final UUID
			SERVICE_UUID                = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"),
			CHARACTERISTIC_READ_UUID    = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
			CHARACTERISTIC_WRITE_UUID   = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb"),
			DESCRIPTOR_UUID             = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
	/** 连接状态为已断开 */
	public static final int STATE_DISCONNECTED = 0;
	/** 连接状态为已连接 */
	public static final int STATE_CONNECTED = 1;
	/** 连接状态为正在连接 */
	public static final int STATE_CONNECTING = 2;
	/**
	 * Reported instead of STATE_DISCONNECTED when the connection callback gets status 133.
	 */
	public static final  int STATE_TIME_OUT = 11;

	/** 上下文 */
	public Context mContext = null;
	/** 连接的设备 */
	public BluetoothDevice mDevice = null;
	/** 连接的 gatt */
	private BluetoothGatt mBluetoothGatt = null;
	/** 连接的 gatt service */
	private BluetoothGattService gattService = null;
	/** 写入数据 */
	private BluetoothGattCharacteristic writeCharacteristic = null;
	/** 读取数据 */
	private BluetoothGattCharacteristic readCharacteristic = null;
	/** 蓝牙名称 */
	private String mDeviceName="";
	/** 蓝牙连接状态 -1 --尚未初始化， 1--连接 ，0--连接失败*/
	private int mConnection=-1;
	/** 设备状态监听 */
	private OnBluetoothConnectStateChangeListener bluetoothConnStateChangeListener;
	/** 设备读取笔码监听 */
	private OnBluetoothDeviceReadingPenCodeListener bluetoothDeviceReadingPenCodeListener;
	/** 设备看读时长数据监听 */
	private OnBluetoothDeviceReadingPenTimeListener bluetoothDeviceReadingPenTimeListener;

	private BluetoothHelpService() {
	}

	/**
	 * 返回静态的 service 实例
	 */
	public static BluetoothHelpService getInstance() {
		if(mService == null) {
			mService = new BluetoothHelpService();
		}
		return mService;
	}

	/**
	 * 设置当前连接的蓝牙对象
	 */
	public void setDevice(Context context, BluetoothDevice device, OnBluetoothConnectStateChangeListener listener) {
		this.bluetoothConnStateChangeListener = listener;
		this.mContext = context;
		this.mDevice = device;
		// autoConnect false makes a direct connection attempt rather than waiting in the
		// background for the device.
		mBluetoothGatt = mDevice.connectGatt(this.mContext, false, mGattCallback);
		Log.i("tag", "connect " + mDevice.getName());
	}

	/**
	 * 设置蓝牙设备读取笔码监听
	 * @param listener
     */
	public void setOnBluetoothDeviceReadingPenCodeListener(OnBluetoothDeviceReadingPenCodeListener listener){
		this.bluetoothDeviceReadingPenCodeListener = listener;
	}

	/**
	 * 连接状态监听
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		/**
		 * 读取 descriptor
		 */
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			Log.i("tag", "onDescriptorRead");
		}

		/**
		 * 写入 descriptor
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			Log.i("tag", "onDescriptorWrite");
		}

		/**
		 * 读取特征
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			Log.i("tag", "onCharacteristicRead" + Arrays.toString(characteristic.getValue()));
		}

		/**
		 * 写入特征
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.i("tag", "onCharacteristicWrite" + Arrays.toString(characteristic.getValue()));
		}

		/**
		 * 通知数据
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.i("tag", "onCharacteristicChanged" + Arrays.toString(characteristic.getValue()));

			// The notified characteristic replaces the one stored during discovery.
			readCharacteristic = characteristic;
            byte[] data = characteristic.getValue();
            String res = printHexString(data).toString();
            Log.i("tag", ">>>[onCharacteristicChanged] get data -> "+res);
            // data[1] 为 0x0A 时, data[4] 区分笔码与时长, data[5..8] 为数值
            try {
                if(data[1] == 0x0A) {
                    int ret = BluetoothDeviceCommandUtils.convertByteArrayToInt(new byte[]{data[5], data[6], data[7], data[8]});
                    Log.i("tag", ">>>[onCharacteristicChanged] 读取返回有效值 -> "+ ret);
                    // Type 0x01 goes to the pen-code listener and 0x02 to the time listener; any
                    // other type, or a missing listener, drops the value.
                    if(data[4] == 0x01){
                        if(bluetoothDeviceReadingPenCodeListener != null){
                            bluetoothDeviceReadingPenCodeListener.onBLEDeviceReadingPenReading(ret);
                        }
                    }
                    if(data[4] == 0x02){
                        if(bluetoothDeviceReadingPenTimeListener != null){
                            bluetoothDeviceReadingPenTimeListener.onBLEDeviceReadingPenTimeInfo(ret);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

			Log.i("tag", ""+ data[1]);

		}

		/**
		 * 连接状态改变触发
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
            Log.i("tag", ">>>连接状态 status=" + status + "   newState=" + newState);
			// The status is checked before newState. Only a successful connect starts discovery,
			// and the listener hears STATE_CONNECTED only later, from onServicesDiscovered.
			if(status == BluetoothGatt.GATT_SUCCESS) {     //连接成功
				if(newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d("tag", "[onConnectionStateChange] connected success!");
                    mConnection = 1;
					// Discovery runs asynchronously, and its result arrives in
					// onServicesDiscovered.
					gatt.discoverServices();
                    mDeviceName = gatt.getDevice().getName();
                    Log.i("tag", "name"+mDeviceName);
				}
				if(newState == BluetoothProfile.STATE_DISCONNECTED) {   //连接失败
					Log.d("tag", "[onConnectionStateChange] connected Failed!");
                    mConnection = 0;
                    mDeviceName="scan devices";
					notifyConnectStateChange(gatt.getDevice(), STATE_DISCONNECTED);
				}
			}else if(status ==133){  //连接超时
                    Log.d("tag", "[onConnectionStateChange] connected time out!");
                    mConnection = 0;
                    mDeviceName="scan devices";
                    notifyConnectStateChange(gatt.getDevice(), STATE_TIME_OUT);
            }

            else {			                                // 连接失败
                mConnection = 0;
                mDeviceName="scan devices";
				notifyConnectStateChange(gatt.getDevice(), STATE_DISCONNECTED);
			}
		}

		/**
		 * service is discovered
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			Log.i("tag", "[onServicesDiscovered] 0");
			if(status == BluetoothGatt.GATT_SUCCESS) {    // service 是发现的
				if(gatt != null) {
					// If the service, the gatt or a successful status is missing, this method only
					// logs, and the state listener hears nothing.
					gattService = gatt.getService(SERVICE_UUID);
					if(gattService != null) {         // 获取读取写入对象
						writeCharacteristic = gattService.getCharacteristic(CHARACTERISTIC_WRITE_UUID);
						readCharacteristic = gattService.getCharacteristic(CHARACTERISTIC_READ_UUID);
						
						if(readCharacteristic != null ) {
							// STATE_CONNECTED is sent only when writeDescriptor accepted the
							// request. That return value means the write was queued, not that the
							// device confirmed it.
							boolean ret = setNotification(readCharacteristic, true);
							Log.e("", "  --------  激活通知 ： " + ret);
							if(ret) {
								notifyConnectStateChange(gatt.getDevice(), STATE_CONNECTED);
							}
							// Its result is only logged, in onCharacteristicRead.
							mBluetoothGatt.readCharacteristic(readCharacteristic);
						}
						else {
							// Without a read characteristic no notifications can arrive, so the
							// device is reported as disconnected.
							Log.i("tag", "[onServicesDiscovered] readCharacteristic or writeCharacteristic is null");
							notifyConnectStateChange(gatt.getDevice(), STATE_DISCONNECTED);
						}
					}else {
						Log.i("tag", "[onServicesDiscovered] gattService is null");
					}
				}else {
					Log.i("tag", "[onServicesDiscovered] gatt is null");
				}
			}else {
				Log.i("tag", "[onServicesDiscovered] status is fail");
			}
		}
	};

	/**
	 * 通知连接状态发生变化
	 * @param device
	 * @param state
     */
	private void notifyConnectStateChange(BluetoothDevice device, int state) {
		// With no listener set, the state change is silently dropped.
		if(bluetoothConnStateChangeListener != null)
			bluetoothConnStateChangeListener.ConnectStateChange(device, state);
	}
	/**
	 * 往 gatt 写入数据
	 */
	public void sendMessage(byte[] data, OnBluetoothDeviceReadingPenTimeListener listener) {
		this.bluetoothDeviceReadingPenTimeListener = listener;
		Log.i("tag", "send Message >>>>>");
		
		if(mBluetoothGatt == null) {
			Log.i("tag", "mBluetoothGatt is null");
		}
		else {
			if(writeCharacteristic == null) {
				Log.i("tag", "writeCharacteristic is null");
			}else {
				Log.i("tag", "send data ->"+printHexString(data));
				writeCharacteristic.setValue(data);
				mBluetoothGatt.writeCharacteristic(writeCharacteristic);
				// Turns notifications off on the write characteristic, both locally and through
				// its configuration descriptor if it has one.
				setNotification(writeCharacteristic, false);
				Log.i("tag", "send Message <<<<<<");
			}
		}
	}

	/**
	 * 激活监听
	 * 设置是否接收 characteristic 的 notification
	 */
	public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		boolean ret = false;
		
		if(mBluetoothGatt == null) {
			Log.i("tag", "mBluetoothGatt is null");
		}
		else {
			// This only controls delivery on the phone's side; the device starts sending once the
			// descriptor below has been written.
			mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
			
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		
			if(descriptor == null) {
				Log.i("tag", "descriptor is null");
			}
			else {
				
				descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				ret = mBluetoothGatt.writeDescriptor(descriptor);
			}
		}
		
		return ret;
	}

	/**
	 * 关闭连接
	 */
	public void closeGatt(BluetoothDevice device, boolean notify) {
		if(mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

		if(notify) {
			notifyConnectStateChange(device, STATE_DISCONNECTED);
		}
	}

	/**
	 * 将接收到的数字按16进制打印
	 */
	public StringBuffer printHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns -1 into 255 ("ff") instead of the sign-extended "ffffffff".
			String hex = Integer.toHexString(b[i] & 0xFF);
			// A single digit is padded, so 0x05 gives "05" rather than "5".
			if(hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb;
	}

	/**
	 * 16进制转二进制
	 * @param hexString
	 * @return
	 */
	public String hexString2binaryString(String hexString)
	{
		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		String bString = "",tmp;
		for (int i = 0; i < hexString.length(); i++)
		{
			 // Prefixing "0000" and keeping the last four characters pads short results; '1' gives
			 // "00001", which becomes "0001".
			 tmp =  "0000"
					+ Integer.toBinaryString(Integer.parseInt(hexString
					.substring(i, i + 1), 16));

			bString += tmp.substring(tmp.length() - 4);
		}
		return bString;
	}
	public interface OnBluetoothConnectStateChangeListener {
		void ConnectStateChange(BluetoothDevice device, int state);
	}

	/**
	 * Receives the value of frames whose type byte is 0x01.
	 */
	public interface OnBluetoothDeviceReadingPenCodeListener {
		void onBLEDeviceReadingPenReading(int code);
	}

	/**
	 * Receives the value of frames whose type byte is 0x02; it is registered through sendMessage.
	 */
	public interface OnBluetoothDeviceReadingPenTimeListener {
		void onBLEDeviceReadingPenTimeInfo(int code);
	}
}
