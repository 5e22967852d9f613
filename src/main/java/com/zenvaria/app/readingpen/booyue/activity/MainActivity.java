/*
 * Runs the home screen: a three-page ViewPager of fragments kept in step with a bottom RadioGroup,
 * a top RadioGroup that drives the first fragment's inner pages, and a ViewSwitcher title bar.
 * initBase starts the update check and registers one receiver for logout and reading-listener
 * rebinding. initUI builds the views, and initListener wires the pager and both radio groups to
 * each other. onResume refreshes the avatar and the pen-connection icon. The bottom tab at
 * position 2 requires a logged-in user, and onDestroy tears down shared singletons and uploads
 * reading records.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.fragment.BabyGrowFragment;
import com.zenvaria.app.readingpen.booyue.fragment.BaseFragment;
import com.zenvaria.app.readingpen.booyue.fragment.EducationalParkFragment;
import com.zenvaria.app.readingpen.booyue.fragment.Magic3DFragment;
import com.zenvaria.app.readingpen.booyue.fragment.OnFramentListener;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;
import com.zenvaria.app.readingpen.booyue.net.HttpConfig;
import com.zenvaria.app.readingpen.booyue.reading.BookDownloadManager;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.widget.crouton.Crouton;
import com.zenvaria.app.readingpen.booyue.widget.supertoast.SuperToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sysazo.lib.update.bean.VersionEntity;
import com.sysazo.lib.update.core.UpdateAgent;
import com.sysazo.lib.update.listener.OnCheckUpdateListener;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BluetoothConnActivity implements View.OnClickListener,OnFramentListener,DialogInterface.OnClickListener,RadioGroup.OnCheckedChangeListener{
	
	private ViewPager viewPager;
	private RadioGroup bottomNavRg,topNavRg;
	private List<BaseFragment> frags;
	private EducationalParkFragment parkFrag;
	private DisplayImageOptions options;
	private ViewSwitcher viewSwitcher;
	private ImageView rightIv;
	/**
	 * The last bottom-nav position that onCheckedChanged accepted, used to restore the tab when
	 * position 2 is refused for lack of a user.
	 */
	private int prePosition;
	Context mContext = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			if (MyApplication.mUser == null) {
				startActivity(LoginActivity.class);
			}else {
				startActivity(UserCenterActivity.class);
			}
			break;
		case R.id.right_btn:
			startActivity(MoreActivity.class);
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void initBase() {
		checeNewVersion();
		registerFinishBroadcast();
		registerRebindBroadcast();
	}
	
	/**
	 * Both registration methods set this flag, and onDestroy unregisters the receiver only when it
	 * is true.
	 */
	private boolean register;
	private void registerFinishBroadcast(){
		register = true;
		// "finish" is the action MoreActivity broadcasts when the user logs out.
		IntentFilter filter = new IntentFilter("finish");
		registerReceiver(receiver, filter);
	}
	/**
	 * 注册重新绑定阅读监听器的广播
	 */
	private boolean registerRebind;
	private void registerRebindBroadcast(){
		register = true;
		IntentFilter filter = new IntentFilter("rebind_reading_listener");
		registerReceiver(receiver, filter);
	}

	/**
	 * 监听退出登录广播，用于修改头像；以及重新绑定阅读监听器的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On logout, the left button drops the loaded avatar and goes back to the default user
			// icon.
			if (TextUtils.equals("finish", action)) {
				final ImageView btn = (ImageView) findViewById(R.id.left_btn);
				btn.setImageResource(R.drawable.icon_user);
			}else if(TextUtils.equals("rebind_reading_listener", action)){
				// Re-registers this activity as the reading listener on the inherited readingMan.
				readingMan.setOnReadingListener(MainActivity.this);
			}
		}
	};

	@Override
	public void initUI() {
		// The list order fixes the page indices (0 park, 1 Magic3D, 2 BabyGrow), and both the
		// bottom-nav tags and the title logic in onPageSelected depend on it.
		frags = new ArrayList<BaseFragment>();
		parkFrag = new EducationalParkFragment();
		frags.add(parkFrag);
		frags.add(new Magic3DFragment());
		frags.add(new BabyGrowFragment());
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_mainact);
		// With three pages, a limit of 2 keeps every fragment alive whichever page is showing.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), frags));
		
		bottomNavRg = (RadioGroup) findViewById(R.id.rg_bottom_nav);
		
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		
		topNavRg = (RadioGroup) findViewById(R.id.rg_education_top_nav);
		topNavRg.check(R.id.rb_my_music);
		
		rightIv = (ImageView) findViewById(R.id.right_btn);
		mContext = this;
		
	}

	/**
	 * Shows the connected icon while the inherited blzMan reports a connection, and the plain
	 * more-button selector otherwise.
	 */
	private void updateConnectedIv() {
		int resId = R.drawable.selector_btn_more;
		if (blzMan.isConnected()) {
			resId = R.drawable.connect;
		}
		rightIv.setImageResource(resId);
	}
	

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Bottom buttons are tagged "0" to "2". Checking one fires onCheckedChanged, so
				// swiping to page 2 without a user opens login and sends the pager back to
				// prePosition.
				final RadioButton rb = (RadioButton) bottomNavRg.findViewWithTag(position+"");
				rb.setChecked(true);
				// The ViewSwitcher has two children: child 0 serves page 0, and child 1 is shared
				// by pages 1 and 2 with different titles. For example, page 2 sets the BabyGrow
				// title and remaps position to 1 before setDisplayedChild.
				if (position == 1 || position == 2) {
					final TextView titleTv = (TextView) viewSwitcher.findViewById(R.id.tv_title);
					if (position == 1) {
						titleTv.setText(R.string.magic_3d);
					}else if(position == 2){
						position = 1;
						titleTv.setText(R.string.babygrow);
					}
				}
				viewSwitcher.setDisplayedChild(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		parkFrag.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Inner park pages map to top radio buttons by child index, so the button order in the
			// layout must match the page order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton)topNavRg.getChildAt(position)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		bottomNavRg.setOnCheckedChangeListener(this);
		topNavRg.setOnCheckedChangeListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
	
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every radio button's tag holds its position as a decimal string; a missing or
		// non-numeric tag throws here.
		View view = group.findViewById(checkedId);
		int position = Integer.parseInt(view.getTag().toString());
		
		switch (group.getId()) {
		case R.id.rg_bottom_nav:
			// Without a user, position 2 opens LoginActivity and re-checks the child at
			// prePosition. That re-enters this method, which keeps the pager on the previous page.
			// This relies on each child's index equalling its tag.
			if (MyApplication.mUser == null && position == 2) {
				startActivity(LoginActivity.class);
				((RadioButton)group.getChildAt(prePosition)).setChecked(true);
			}else {
				prePosition = position;
				// Passing false switches pages without the scroll animation.
				viewPager.setCurrentItem(prePosition,false);
			}
			break;
		case R.id.rg_education_top_nav:
			// A tap on the top nav moves the park fragment's inner page, and that in turn calls
			// back the listener set above.
			parkFrag.setCurrentPage(position);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		dismissConnnectedFailedAlertDialog();
		dismissConnectSuccessDialog();
		updateAvatar();
		updateConnectedIv();
	}
	/**
	 * Builds the display options once, with the default icon as placeholder. It then loads the
	 * login user's avatar URL into the left button and stores that URL as the view's tag. Without
	 * a user, the button is left as it is.
	 */
	private void updateAvatar(){
		if (options == null) {
			options = WrapImageLoader.buildDisplayImageOptions(R.drawable.icon_user);
		}
		final MyApplication app = (MyApplication) getApplication();
		final User user = app.getLoginUser();
		if (user != null) {
			final String avatar = user.getAvatar();
			final ImageView iv =(ImageView) findViewById(R.id.left_btn);
			Object obj = iv.getTag();
			if (obj != null) {
				String preAvatar = (String) obj;
				TextUtils.equals(preAvatar, avatar);
			}
			iv.setTag(avatar);
			WrapImageLoader.getInstance(getApplicationContext()).displayImage(options, avatar, iv, 1,null);

		}
	}
	@Override
	protected void onDestroy() {
		// Tears down the update agent, players, croutons, toasts and book downloads, and uploads
		// every reading record for the current login user.
		super.onDestroy();
		Log.i("", "走到这里");
		UpdateAgent.destory();
		PlayerManager.getInstance(getApplicationContext()).destoryAll();
		if (register)
			unregisterReceiver(receiver);
		User user = ((MyApplication) getApplication()).getLoginUser();
		readingMan.uploadAllRecords(user,true);
		Crouton.cancelAllCroutons();
		SuperToast.cancelAllSuperToasts();
		BookDownloadManager.getInstance(MainActivity.this).destroy();
	}

	/**
	 * Serves the prebuilt fragments by index. It keeps the caller's list reference rather than its
	 * own copy.
	 */
	private static class MyPagerAdapter extends FragmentPagerAdapter{
		private List<BaseFragment> list = new ArrayList<BaseFragment>();
		
		public MyPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int location) {
			return list.get(location);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
	}

	@Override
	public void onFragmentViewClick(View v) {
		switch (v.getId()) {
		case R.id.tv_connect_readingpen:
			connect();
			break;
		case R.id.right_btn:
			startActivity(new Intent(this,MoreActivity.class));
			break;
		case R.id.left_btn:
			startActivity(new Intent(this,UserCenterActivity.class));
			break;
		default:
			break;
		}
		
	}
	/**
	 * 检查是否有新版本
	 */
	private void checeNewVersion(){
		// Configures the update agent before the check: results go to checkUpdateListener, and
		// dialog button presses come back to onClick(DialogInterface, int).
		UpdateAgent.setHost(HttpConfig.HOST_VERSION_UPDATE);
		UpdateAgent.setOnCheckUpdateListener(checkUpdateListener);
		UpdateAgent.setDialogButtonClickListener(this);
		UpdateAgent.setNotifycationVisibility(true);
		UpdateAgent.checkUpdate("YOUR_PRODUCT_ID",this);
	}
	/**
	 * 用于设置是否强制更新
	 */
	private boolean forceUpdate;
	/**
	 * Records whether the found update is forced, and returns false for every state code.
	 */
	private OnCheckUpdateListener checkUpdateListener = new OnCheckUpdateListener() {
		
		@Override
		public boolean onCheckResult(int stateCode, boolean hasUpdate,
				VersionEntity entity) {
			switch (stateCode) {
			// Only UpdateStatus.YES sets forceUpdate. Other codes leave it unchanged.
			case OnCheckUpdateListener.UpdateStatus.YES:
				forceUpdate = hasUpdate;
				break;

			}
			return false;
		}
	};
	  
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Buttons other than the negative one do nothing here.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			if (forceUpdate) {//如果是强制更新，则点击取消的时候结束掉Activity
				finish();
			}
			break;
			default :
		}
	}
	
	@Override
	public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device,int state) {
		super.onBluetoothDeviceConnectionStateChanged(device,state);
		switch (state) {
		// CONNECTED resets parkFrag to its first item. The icon is refreshed for every state.
		case BluetoothDeviceManager.ConnectionState.CONNECTED:
			parkFrag.setCurrentItem(0);
			break;

		default:
			break;
		}
		updateConnectedIv();
	}
	
	
	private Toast exitToast;
	@Override
	public void onBackPressed() {
		if (exitToast == null) {
			exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
		}
		if (exitToast.getView().getWindowToken() == null) {
			exitToast.show();
		}else {
			finish();
			exitToast.cancel();
		}
		
	}
	
	
}
