/*
 * Settings screen that shows the pen's connection status and offers disconnect, clear image cache,
 * feedback, about, and log in or out. The status text is updated from three paths: the
 * MyApplication.ACTION broadcast, the inherited connection-state callback, and onResume.
 * Confirmation and input dialogs are told apart by string tags set when each is built and compared
 * in onClick(IDialog, int). Feedback goes out as an HTTP request whose reply arrives in onFinish
 * and is reported by a toast.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.SimpleHttpContent;
import com.zenvaria.app.readingpen.booyue.bean.SimpleHttpResponse;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.AboutDialog;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.InputDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.zenvaria.app.readingpen.booyue.view.TitleView;
import com.sysazo.lib.update.util.AppInfoUtil;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

public class MoreActivity extends BluetoothConnActivity implements View.OnClickListener,IDialog.OnClickListener,HttpCallback {

	private TextView connStateTv;
	/**
	 * Assigned in initBase; initUI and onResume both read it, so initBase has to run before them.
	 */
	private BluetoothDeviceManagerProxy blzMan;
	private Button loginButton ;
	
	/**
	 * 监听连接状态广播，更新连接状态文字
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "conn" extra carries "conn" or "disconn"; any other value or a missing extra
			// leaves the text unchanged.
			String connExtra = intent.getStringExtra("conn");
			if ("conn".equals(connExtra)) {
				Log.i("connectionss", "receiveryes");
				setText(R.string.connected);
			}
			if ("disconn".equals(connExtra)) {
				Log.i("connectionss", "receiverno");
				setText(R.string.no_connected);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_conn:
			// The user is asked to confirm disconnecting only when connect() returns true.
			boolean conn =  connect();
			if(conn){
				showDisconnectDialog();
			}
			break;
		case R.id.tv_clear_cache:
			showClearCacheDialog();
			break;
		case R.id.tv_feedback:
			showFeedbackDialog();
			break;
		case R.id.tv_about:
			final AboutDialog dialog = new AboutDialog(this);	
			final String version = AppInfoUtil.getInstance(getApplicationContext()).getAppVersionName();
			dialog.setImageRes("drawable://2130837578");
			dialog.setVersionText(String.format(getString(R.string.version_format), version));
			dialog.show();
			break;
		case R.id.btn_login_out:
			// On logout, opens LoginActivity with startMainAct set, clears the user and the saved
			// login flag, and broadcasts "finish" so MainActivity resets its avatar icon, then
			// closes this screen.
			if(MyApplication.mUser != null){//退出登录
				Intent intent = new Intent(this,LoginActivity.class);
		        intent.putExtra("startMainAct", true);
			    startActivity(intent);
			    
			    MyApplication.mUser =null;
			    PreferenceUtil.getIntance(this).setLogin(false);
			    	sendLoginOutBroadcast();
			    finish();
			}else{
				startActivity(LoginActivity.class);
			}
			break;
			
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void showDisconnectDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this, this);
		// Each dialog's tag must equal the string compared in onClick(IDialog, int); if the two
		// differ, the action silently never runs.
		dialog.setTag("disconntect");
		dialog.setMessage(R.string.is_sure_to_discconnect_bl);
		dialog.show();
	}
	
	private void sendLoginOutBroadcast(){
		Intent intent = new Intent("finish");
		sendBroadcast(intent);
	}

	private void showClearCacheDialog() {
		MyAlertDialog alertDialog = new MyAlertDialog(this, this);
		alertDialog.setTag("clear_cache");
		alertDialog.setMessage(R.string.confirm_clear_cache);
		alertDialog.show();
	}

	private void showFeedbackDialog() {
		InputDialog dialog = buildeInputDialog("", getString(R.string.feedback), View.VISIBLE, this);
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The width is 80% of the screen, capped at 280dp, and the height is 0.9 of the width. For
		// example, a 1080px screen at density 3 gives min(864, 840) = 840px wide and 756px high.
		final int width = Math.min((int) (screenWidth*0.8f), PixelUtil.dp2px(280, this));
		final int height = (int) (width * 0.9);
		dialog.setTag("feedback");
		dialog.setContentView(R.layout.dialog_inputtext_big);
		dialog.setWidth(width);
		dialog.setHeight(height);
		dialog.setPositiveButton(getString(R.string.commit));
		dialog.show();
	}
	
	/**
	 * Shared input-dialog setup: text capped at 100 characters, a hint showing that limit, and the
	 * negative button given null text with the requested visibility.
	 */
	private InputDialog buildeInputDialog(String inputText,String title,int negativeBtnVisibility,IDialog.OnClickListener listener){
		InputDialog inputDialog = new InputDialog(this,listener);
		inputDialog.setInputText(inputText);
		inputDialog.setTitle(title);
		inputDialog.setMaxLength(100);
		inputDialog.setHint(String.format(getString(R.string.maxlength_limit), 100));
		inputDialog.setNegativeButton(null, negativeBtnVisibility);
		return inputDialog;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_help;
	}

	@Override
	public void initBase() {
		blzMan = BluetoothDeviceManagerProxy.getInstance(getApplicationContext());
	}

	@Override
	public void initUI() {
		final TitleView titleView = (TitleView) findViewById(R.id.help_activity_titleview);
		titleView.setOnClickListener(this);
		connStateTv = (TextView) findViewById(R.id.tv_conn_state);
		connStateTv.setText(blzMan.isConnected()?R.string.connected : R.string.no_connected);
		loginButton = (Button) findViewById(R.id.btn_login_out);
		
		registerReceivers();
	}
	
	private void registerReceivers(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.ACTION);
		registerReceiver(receiver, filter);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		findViewById(R.id.layout_conn).setOnClickListener(this);
		findViewById(R.id.tv_clear_cache).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(IDialog dialog, int which) {
		// Only BUTTON_POSITIVE counts as confirmation, and each tagged action runs only on it; the
		// cache toast is shown before the clear starts.
		super.onClick(dialog, which);
		boolean positive = false;
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			positive = true;
			break;

		default:
			break;
		}
		final String tag = dialog.getTag();
		if("clear_cache".equals(tag) && positive){
			showToast(R.string.clear_cache_finished);
			WrapImageLoader.getInstance(getApplicationContext()).clearCache();
		}else if("feedback".equals(tag) && positive){
			final InputDialog d = (InputDialog) dialog;
			final String feedback = d.getInputText();
			addFeedback(feedback);
		}else if("disconntect".equals(tag) && positive){
			discconected();
		}
	}
	private void addFeedback(String feedback){
		// Without a network, only a toast appears and no request is made. Otherwise the request is
		// kept in the inherited requests list.
		if (checkNetwork(false)) {
			final HttpRequest request = HttpFactory.addFeedback(this, this, feedback);
			requests.add(request);
		}else {
			showToast(R.string.no_network);
		}
	}
	
	@Override
	public void onStart(String threadName) {
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type,String threadName) {
		boolean ret = false;
		if (type == HttpType.FEEDBACK) {
			final SimpleHttpResponse response = parse(respond, SimpleHttpResponse.class);
			if (response != null) {
				final SimpleHttpContent content = response.getContent();
				if (content != null) {
					if (content.getStatus() != null) {
						final Status status = content.getStatus();
						ret = status.getRet() == 1;
					}
				}
			}
		}
		showToast(ret?R.string.feedback_success:R.string.feedback_failed);
	}
	@Override
	public void onCancel(String threadName) {
	}
	
	@Override
	public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device,int state) {
		super.onBluetoothDeviceConnectionStateChanged(device, state);
		Log.d("", "----moreActivity  state = "+state);
		switch (state) {
		// Other states leave the text unchanged.
		case BluetoothDeviceManager.ConnectionState.CONNECTED:
			Log.i("connectionss", "yes");
			setText(R.string.connected);
			
			break;

		case BluetoothDeviceManager.ConnectionState.DISCONNECTED:
			Log.i("connectionss", "no");
			setText(R.string.no_connected);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the broadcast receiver and the connection callback to set the status text.
	 */
	public void setText(int id) {
		connStateTv.setText(id);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("connectionss", "onResume");
		
		connStateTv.setText(blzMan.isConnected()?R.string.connected : R.string.no_connected);
	
		if(MyApplication.mUser != null){
			loginButton.setText("退出登录");
		}else{
			loginButton.setText("登录");
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("connectionss", "onRestart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in initUI.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
