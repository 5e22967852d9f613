/*
 * Base for screens that connect the reading pen over Bluetooth. onCreate gets the
 * BluetoothDeviceManagerProxy instance, registers a receiver for adapter state and
 * "ble.action.connect.state" broadcasts, and adds itself as connection and discovery listener
 * before super.onCreate runs the BaseActivity init hooks. connect() shows a connecting dialog,
 * then either asks to switch Bluetooth on, with needConn letting the STATE_ON broadcast resume the
 * connection, or calls blzMan.connect. Connection states from the manager and from the broadcast
 * share one handler, which updates dialogs and rebroadcasts MyApplication.ACTION. Alert dialogs
 * carry tags that onClick uses to choose the retry action, and onDestroy removes the listeners and
 * receiver.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothUtil;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

public abstract class BluetoothConnActivity extends BaseActivity implements BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener,
	BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener,IDialog.OnClickListener{
	
	protected BluetoothDeviceManagerProxy blzMan;
	private Dialog connDialog;
	/**
	 * Set when connect() has to switch Bluetooth on; the STATE_ON broadcast clears it and
	 * connects, so the resume happens once.
	 */
	protected boolean needConn;
	private MyAlertDialog nodeviceAlertDialog;
	private MyAlertDialog connFailedAlertDialog;//连接失败的dialog
	private MyAlertDialog connSuccessDialog;//连接成功的dialog
    /**
     * Set once the receiver is registered; onDestroy unregisters only when it is true.
     */
    private boolean register;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// blzMan must exist before the listener calls below, and before super.onCreate so subclass
		// init hooks can use it.
		initBluetoothManager();
        registerBlutoothReceiver();

		blzMan.addOnBluetoothDeviceConnectionStateChangedListener(this);
		blzMan.setDiscoveryListener(this);
		super.onCreate(savedInstanceState);
	}

    private void registerBlutoothReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("ble.action.connect.state");
        registerReceiver(bluetoothReceiver, filter);
        register = true;
    }
	
	protected void requestSystemBluetooth(int requestCode){
        
        Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(requestBluetoothOn, requestCode);
	}
	
	protected boolean isBluetoothEnable(){
		return BluetoothUtil.isBluetoothEnable();
	}

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaults to -1 when the extra is missing; only STATE_ON is acted on, and only
                // while needConn is set.
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if(needConn){
                            needConn = false;
                            // Sets the shared MyApplication.isConn flag before reconnecting, as
                            // the conn_failed retry does.
                            MyApplication.isConn = true;
                            connect();
                        }
                        break;
                }
            } else if (action.equals("ble.action.connect.state")) {// 连接状态改变广播
                // The state goes to the same handler as manager callbacks, with a null device; an
                // unknown or missing state (-1) falls to the default branch.
                int state = intent.getIntExtra("mDeviceConnectState",
                        -1);
                Log.e("BluetoothConnActivity", "----------BLE连接状态广播   state = " + state);
				BluetoothConnActivity.this.onBluetoothDeviceConnectionStateChanged(null, state);
            }
        }
    };
	
	private void initBluetoothManager(){
		blzMan = BluetoothDeviceManagerProxy.getInstance(getApplicationContext());
	}
	
	/**connect to reading-pen,if the reading pen has been connected, then return true ,else retrun false**/
	protected boolean connect(){
		// Returns true only when already connected; starting a connection or switching Bluetooth
		// on returns false, and the result arrives later through the state callbacks.
		if(!blzMan.isConnected()){
			showConnectingDialog();
			if(!isBluetoothEnable()){
				needConn = true;
				boolean result = BluetoothUtil.enableBluetooth();
				// If the enable request reports failure, the connecting dialog closes while
				// needConn stays true.
				if(!result){
					connDialog.dismiss();
				}
				return false;
			}else{
				blzMan.connect();
				return false;
			}
		}else{
			return true;
		}
		
	}
	
	/**disconnect the reading-pen**/
	protected void discconected(){
		blzMan.disconnected();
	}
	
	
	
	private void showConnectingDialog(){
		if(connDialog == null || !connDialog.isShowing()){
			// connDialog is the base class's progress dialog, so dismissProgressDialog in the
			// state handler closes it.
			connDialog = showProgressDialog(getString(R.string.connect_readingpen));
			connDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	private void connect(BluetoothDevice device){
		showConnectingDialog();
		blzMan.connectDevice(device);
	}

	@Override
	public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int newState) {
		Log.d("", "--BluetoothConnActivity state = "+newState);
		// CONNECTED replaces any failure alert with the success alert and broadcasts "conn";
		// DISCONNECTED closes the success alert, toasts and broadcasts "disconn";
		// NO_DISCOVERY_DEVICE and TIMEOUT show the failure alert with retry.
		switch (newState) {
		case BluetoothDeviceManager.ConnectionState.CONNECTED:
			dismissProgressDialog();
			dismissConnnectedFailedAlertDialog();//判断连接失败的弹框页面是否显示，如果显示就销毁
			showConnectedSuccessDialog();//弹出连接成功的页面
			sendConnBroadcast();
			break;
		case BluetoothDeviceManager.ConnectionState.DISCONNECTED:
			dismissProgressDialog();
			dismissConnectSuccessDialog();//判断连接成功的弹框页面是否显示，如果显示就销毁
			showToast(R.string.readingpen_disconnected);
			sendDisconnBroadcast();
			break;
		case BluetoothDeviceManagerProxy.NO_DISCOVERY_DEVICE: // connection error
			dismissProgressDialog();
			showConnnectedFailedAlertDialog();
			break;
		case BluetoothDeviceManager.ConnectionState.TIMEOUT: // connection error
			dismissProgressDialog();
			showConnnectedFailedAlertDialog();
			break;

		default:
			break;
		}
	}
	
	private void sendConnBroadcast(){
		// Receivers of MyApplication.ACTION tell connect from disconnect by the "conn" extra,
		// "conn" or "disconn".
		Intent intent = new Intent(MyApplication.ACTION);
		intent.putExtra("conn", "conn");
		sendBroadcast(intent);
	}
	
	private void sendDisconnBroadcast(){
		Intent intent = new Intent(MyApplication.ACTION);
		intent.putExtra("conn", "disconn");
		sendBroadcast(intent);
	}
	
	private void showConnnectedFailedAlertDialog(){
		if(connFailedAlertDialog == null || !connFailedAlertDialog.isShowing()){
			// The "conn_failed" tag makes a retry click go through connect().
			connFailedAlertDialog = buildAlertDialog(R.string.cannot_connect_readingpen,"conn_failed");
			connFailedAlertDialog.setMessageGrivity(Gravity.LEFT);
			connFailedAlertDialog.show();
		}
	}
	/**
	 * 销毁连接失败的弹框
	 */
	public void dismissConnnectedFailedAlertDialog() {
		if(connFailedAlertDialog != null){
			
			connFailedAlertDialog.dismiss();
		}
	}
	//连接成功提示框
	private void showConnectedSuccessDialog(){
		if(connSuccessDialog == null || !connSuccessDialog.isShowing()){
			connSuccessDialog = buildAlertDialog(R.string.connected_success,"connnected_success");
			connSuccessDialog.setPositiveButton(getString(R.string.ok));//修改积极更改文字为确定
			connSuccessDialog.setMessageGrivity(Gravity.LEFT);
			connSuccessDialog.setNegativeButton(View.GONE);
			connSuccessDialog.show();
		}
	}
	/**
	 * 销毁连接成功的弹框
	 */
	public void dismissConnectSuccessDialog() {
		if(connSuccessDialog != null){
			connSuccessDialog.dismiss();
		}
	}
	
	protected void showNoDeviceAlertDialog(){
		if(nodeviceAlertDialog == null || !nodeviceAlertDialog.isShowing()){
			nodeviceAlertDialog = buildAlertDialog(R.string.not_found_readingpen,"no_device");
			nodeviceAlertDialog.show();
		}
	}
	
	/**
	 * Unlike the base overload, these dialogs use this activity as click listener, carry a tag and
	 * read "retry" on the positive button, so positive clicks reach onClick with that tag.
	 */
	private MyAlertDialog buildAlertDialog(int msg,String tag){
		MyAlertDialog dialog = new MyAlertDialog(BluetoothConnActivity.this, BluetoothConnActivity.this);
		dialog.setTag(tag);
		dialog.setMessage(msg);
		dialog.setPositiveButton(getString(R.string.retry));
		return dialog;
	}

    /**
     * Holds the last device reported by discovery; reset to null when a discovery starts.
     */
    private BluetoothDevice rendingPen;

	@Override
	public void onBluetoothDeviceDiscoveryFinished() {
		
	}

	@Override
	public void onBluetoothDeviceDiscoveryFound(BluetoothDevice device) {
        rendingPen = device;
	}

	@Override
	public void onBluetoothDeviceDiscoveryStarted() {
        rendingPen = null;
	}

	@Override
	public void onClick(IDialog dialog, int which) {
		// Only the positive button triggers an action; any other button leaves enable false.
		boolean enable = false;
        switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			enable = true;
			break;
		default:
			
			break;
		}
        
        String tag = dialog.getTag();
        if(enable){
        	// "no_device" retries with blzMan.connect directly, skipping the connecting dialog and
        	// Bluetooth check; "conn_failed" goes through connect(); "connnected_success" does
        	// nothing.
        	if ("no_device".equals(tag)){
            	blzMan.connect();
            }else if ("conn_failed".equals(tag)){
            	MyApplication.isConn = true;
            	connect();
            }else if ("connnected_success".equals(tag)){
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// blzMan comes from getInstance with the application context, so this activity must remove
		// itself as listener before it goes away.
		blzMan.removeOnBluetoothDeviceConnectionStateChangedListener(this);
		blzMan.removeDiscoveryListener(this);
        
        if(register){
            Log.i("", "走了unregisterReceiver2");
            unregisterReceiver(bluetoothReceiver);
        }
        
	}
}
