/*
 * Shows a tall help image and a button whose text says whether the reading pen is connected.
 * initView fixes the image size to the screen width and 4.26 times that height, capped at the GL
 * max texture size. The first time the fragment becomes visible with no bitmap held, the image is
 * loaded, scaled to that size and shown; onLowMemory and onDestroy release it. The fragment
 * registers for connection state changes in initBase and unregisters in onDestroy. Button clicks
 * are forwarded to the activity when it implements OnFramentListener.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.util.OpenGlUtil;
import com.zenvaria.app.readingpen.booyue.util.OpenGlUtil2;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.lib.bluetooth.managers.BluetoothDeviceManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class HelpFragment extends BaseFragment implements View.OnClickListener,
BluetoothDeviceManager.OnBluetoothDeviceConnectionStateChangedListener{
	private ImageView iv;
	private ProgressBar progressBar;
	private ScrollView scrollView;
	private TextView connTv;
	private BluetoothDeviceManagerProxy bluzMan;
    
    private int size,width,height;
    private Bitmap bitmap;

	@Override
	protected void initBase() {
		bluzMan = BluetoothDeviceManagerProxy.getInstance(getActivity().getApplicationContext());
		bluzMan.addOnBluetoothDeviceConnectionStateChangedListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_help;
	}

	@Override
	protected void initView() {
		int maxTextureSize = 0;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			maxTextureSize = OpenGlUtil.getMaxTextureSize();
		} else {
			maxTextureSize = OpenGlUtil2.getMaxTextureSize();
		}
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		width = dm.widthPixels;
		// The height is capped by the texture limit and the width is then recomputed to keep the
		// 4.26 ratio. For example, 720 px wide gives 3067; with a 2048 limit the height is 2048
		// and the width is 480.
		height = Math.min((int) (4.26f * width),  maxTextureSize);
		width = (int) (height / 4.26f);
		
		iv=(ImageView) findViewById(R.id.iv);
        
        // The loader is asked for a 60% width square, for example 288 for a 480 width; the result
        // is scaled to the full width×height afterwards.
        size = (int) (width * 0.6f);
        
        findViewById(R.id.tv_connect_readingpen).setOnClickListener(this);
        
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		
		connTv = (TextView) findViewById(R.id.tv_connect_readingpen);
		updateConnStateText();
	}
	
	private void updateConnStateText() {
		int resId = R.string.connect_reading_pen;
		if(bluzMan.isConnected()) {
			resId = R.string.connected;
		}
		connTv.setText(resId);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_connect_readingpen:
			if(getActivity() instanceof OnFramentListener) {
				OnFramentListener listener = (OnFramentListener) getActivity();
				listener.onFragmentViewClick(v);
			}
			break;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A null bitmap means the image has never been loaded or was released by onLowMemory, so
		// becoming visible again reloads it.
		if(isVisibleToUser && bitmap==null){
			WrapImageLoader.getInstance(getActivity()).loadImage("drawable://2130837574", size, size, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					scrollView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					bitmap=Bitmap.createScaledBitmap(loadedImage, width, height, true);
					// Only the scaled copy is kept; the loader's bitmap is recycled right after
					// the copy is made.
					loadedImage.recycle();
					iv.setImageBitmap(bitmap);
				};
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					scrollView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				};
				
			});
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(bitmap!=null){
			// The view is cleared before recycling so it no longer refers to the recycled bitmap.
			iv.setImageBitmap(null);
			bitmap.recycle();
			bitmap=null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		
		bluzMan.removeOnBluetoothDeviceConnectionStateChangedListener(this);
	}

	@Override
	public void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device,
			int state) {
		// The text is refreshed on any state change, whatever the device or state value.
		updateConnStateText();
	}
}
